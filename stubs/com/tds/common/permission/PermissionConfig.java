package com.tds.common.permission;

/**
 * Stand-in for the maker's common library's permission texts (not in the tree): the "intent"
 * dialog explains the request before it is made; the "tip" dialog, after a refusal, offers the
 * app's settings.
 */
public class PermissionConfig {
    final String intentTitle, intentReason, intentConfirm, tipTitle, tipReason, cancel, tipConfirm;

    public PermissionConfig(String intentTitle, String intentReason, String intentConfirm, String tipTitle,
                            String tipReason, String cancel, String tipConfirm) {
        this.intentTitle = intentTitle;
        this.intentReason = intentReason;
        this.intentConfirm = intentConfirm;
        this.tipTitle = tipTitle;
        this.tipReason = tipReason;
        this.cancel = cancel;
        this.tipConfirm = tipConfirm;
    }
}
