package com.xd.sdk.payment.entities;

import com.xd.sdk.core.utils.SP;

/**
 * Keeps what the user last chose in the in-page web pay (the page's order JSON), so that it
 * outlives the pay page that is closed for the third-party one.
 */
public class InlineWebPayConfig {
    private static final String SP_NAME = "inline_web_pay_config";
    private static final String KEY_USER_SELECTED_PARAMS = "user_selected_params";
    private static final InlineWebPayConfig INSTANCE = new InlineWebPayConfig();

    public static InlineWebPayConfig getInstance() {
        return INSTANCE;
    }

    public void saveUserSelectedParams(String params) {
        SP.getSP(SP_NAME).putString(KEY_USER_SELECTED_PARAMS, params);
    }
}
