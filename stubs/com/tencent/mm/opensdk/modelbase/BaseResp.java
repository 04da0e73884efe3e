package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat open SDK's response base: its kind, result code and message. */
public abstract class BaseResp {
    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
