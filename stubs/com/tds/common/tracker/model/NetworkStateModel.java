/*
 * Stand-in for the maker's common library's network-probe record (not in the tree): the fields a
 * probe result carries to the tracker.
 */
package com.tds.common.tracker.model;

public class NetworkStateModel {

    private int httpCode;
    private String sessionId;
    private long delay;
    private String host;

    public NetworkStateModel withHttpCode(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    public NetworkStateModel withSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public NetworkStateModel withDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public NetworkStateModel withHost(String host) {
        this.host = host;
        return this;
    }

    @Override
    public String toString() {
        return "{host=" + host + ", httpCode=" + httpCode + ", delay=" + delay + ", sessionId=" + sessionId + "}";
    }
}
