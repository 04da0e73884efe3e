/*
 * Callback reporting whether the user accepted the agreement.
 */
package com.xd.intl.common.callback;

public interface OnAgreementClickListener {
    void onResult(boolean isAgreeAgreement);
}
