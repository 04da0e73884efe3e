/*
 * Holds one payment outcome as an immutable code and message pair, which Gson reads and writes
 * under the JSON keys "code" and "error_msg".
 */
package com.xd.intl.payment.wallet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDGPaymentResult implements Serializable {
    @SerializedName("code")
    public final int code;

    @SerializedName("error_msg")
    public final String debugMessage;

    /**
     * Gson can build instances through this no-argument constructor, so a field missing from the
     * JSON keeps Integer.MIN_VALUE or the empty string.
     */
    private XDGPaymentResult() {
        this.code = Integer.MIN_VALUE;
        this.debugMessage = "";
    }

    public XDGPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "XDGPaymentResult{" +
                "code=" + code +
                ", debugMessage='" + debugMessage + '\'' +
                '}';
    }
}
