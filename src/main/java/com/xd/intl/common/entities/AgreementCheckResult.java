package com.xd.intl.common.entities;

/**
 * 协议检测的结果封装
 */
public class AgreementCheckResult {

    /**
     * 是否需要弹出
     */
    public boolean needShow;

    /**
     * 是否第一次检测
     */
    public boolean firstCheck;
}
