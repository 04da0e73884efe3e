/*
 * Declares presenter and view interfaces for two screens, sign-in and account safety, split into
 * presenter and view. Each presenter is bound to its view with attachView and released with
 * unAttachView. It pushes results to the view through the view's show and update methods.
 */
package com.xd.sdk.account.base;

import com.xd.sdk.account.bean.AccountBindBean;
import com.xd.sdk.account.entity.LoginEntriesConfig;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;

import java.util.List;

public interface AccountContract {

    interface AccountSignInPresenter {

        void filterLoginEntries(LoginEntriesConfig config);

        void login(LoginEntryType type);

        void resetLoginStatus();

        void attachView(AccountSignInView view);

        void unAttachView();
    }

    /**
     * The view side only displays: it takes ready lists and messages and exposes no method that
     * starts a login itself.
     */
    interface AccountSignInView {

        void showSignIn(List<LoginEntryType> loginEntries);

        void dismissSignIn();

        void showToast(String msg);

        void showDistributionLogo();
    }

    interface AccountSafePresenter {

        void load();

        void handlerBindAccount(AccountBindBean accountBind);

        void deleteAccount();

        void attachView(AccountSafeView view);

        void unAttachView();
    }

    interface AccountSafeView {

        void returnSignIn();

        void showCurrentAccountInfo(XDGUser account);

        void showBindAccount(List<AccountBindBean> account);

        void showUnBindAccountDialog(AccountBindBean bean, boolean isBind);


        void showConfirmUnBindAccountDialog(AccountBindBean bean, boolean isBind);

        void updateBindAccountStatus(AccountBindBean accountBind);

        void showConfirmDeleteDialog();

        void showConfirmLogoutDialog();

        void showDeleteAccountDialog();

        void showToast(String msg);

        void showError(String msg);

    }

}
