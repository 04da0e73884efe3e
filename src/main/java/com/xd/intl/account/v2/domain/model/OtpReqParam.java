package com.xd.intl.account.v2.domain.model;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@Metadata(
        d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\bv\u0018\0 \u00022\u00020\u0001:\u0001\u0002\u0082\u0001\u0002\u0003\u0004\u00a8\u0006\u0005",
        d2 = {"Lcom/xd/intl/account/v2/domain/model/OtpReqParam;", "", "Companion", "Lcom/xd/intl/account/v2/domain/model/EmailLoginReqParam;", "Lcom/xd/intl/account/v2/domain/model/PhoneLoginReqParam;", "account_release"},
        k = 1,
        mv = {1, 7, 1},
        xi = 48
)
public interface OtpReqParam {
    @NotNull
    public static final java.lang.String TYPE_PHONE = "SMS";
    @NotNull
    public static final java.lang.String TYPE_EMAIL = "EMAIL";
    @NotNull
    com.xd.intl.account.v2.domain.model.OtpReqParam.Companion Companion_2 = com.xd.intl.account.v2.domain.model.OtpReqParam.Companion.$$INSTANCE;

    @Metadata(
            d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006",
            d2 = {"Lcom/xd/intl/account/v2/domain/model/OtpReqParam$Companion;", "", "()V", "TYPE_EMAIL", "", "TYPE_PHONE", "account_release"},
            k = 1,
            mv = {1, 7, 1},
            xi = 48
    )
    public static final class Companion {
        @NotNull
        public static final java.lang.String TYPE_PHONE = "SMS";
        @NotNull
        public static final java.lang.String TYPE_EMAIL = "EMAIL";
        static final com.xd.intl.account.v2.domain.model.OtpReqParam.Companion $$INSTANCE;

        private Companion() {
        }

        static {
            com.xd.intl.account.v2.domain.model.OtpReqParam.Companion instance = new com.xd.intl.account.v2.domain.model.OtpReqParam.Companion();
            $$INSTANCE = instance;
        }
    }
}
