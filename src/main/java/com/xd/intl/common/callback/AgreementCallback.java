package com.xd.intl.common.callback;

import androidx.annotation.Nullable;

/**
 * The user's answer in an agreement dialog: agreed, with a tag for the optional items ticked, or
 * declined and then confirmed the decline.
 */
public interface AgreementCallback {
    void onAgree(@Nullable String agreePrivacyPartList);

    void onDisagreeConfirm();
}
