/*
 * Carries the values sent when an agreement is confirmed: client id, device code, agreement region
 * and version, user id and an extra map. All fields are set once in the constructor and read
 * through getters; there are no setters.
 */
package com.xd.intl.common.entities;

import java.util.Map;

/**
 * 协议确认上传的参数封装实体类
 */
public class AgreementConfirmParam {
    private String clientId;

    private String deviceCode;

    private String agreementRegion;

    private String agreementVersion;

    private Map<String, Object> extra;

    private String userId;

    /**
     * userId comes before extra in the parameter list, unlike the field order, so callers must
     * pass arguments in this order.
     */
    public AgreementConfirmParam(String clientId, String deviceCode, String agreementRegion, String agreementVersion, String userId, Map<String, Object> extra) {
        this.clientId = clientId;
        this.deviceCode = deviceCode;
        this.agreementRegion = agreementRegion;
        this.agreementVersion = agreementVersion;
        this.userId = userId;
        this.extra = extra;
    }

    public String getAgreementRegion() {
        return agreementRegion;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }


    public String getUserId() {
        return userId;
    }
}
