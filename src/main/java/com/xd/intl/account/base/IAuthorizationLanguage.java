package com.xd.intl.account.base;

/**
 * The interface for taptap sdk language setting.
 */
public interface IAuthorizationLanguage {

    /**
     * set taptap-sdk language
     */
    @Deprecated
    void setLanguage(int language);
}
