/*
 * Gson result of an agreement confirmation: whether it succeeded and the latest agreement version;
 * toString prints both fields.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class AgreementConfirmResult {
    @SerializedName("isSuccess")
    public boolean isSuccess;

    // 最新协议版本号
    @SerializedName("agreementVersion")
    public String agreementVersion;

    @Override
    public String toString() {
        return "AgreementConfirmResult{" +
                "isSuccess=" + isSuccess +
                ", agreementVersion='" + agreementVersion + '\'' +
                '}';
    }
}
