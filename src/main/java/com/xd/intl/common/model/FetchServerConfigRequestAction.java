/*
 * An Action subclass with no fields; only its type distinguishes it.
 */
package com.xd.intl.common.model;

public class FetchServerConfigRequestAction extends Action{
    public FetchServerConfigRequestAction() {

    }
}
