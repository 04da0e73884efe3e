/*
 * Defines the actions the user dashboard page can send; LoadData is a single shared instance.
 */
package com.xd.sdk.account.v2.ui.userdashboard;

/**
 * 用户仪表盘页面Action
 *
 */
public interface UserDashboardAction {

    final class LoadData implements UserDashboardAction {

        public static final LoadData INSTANCE = new LoadData();

        private LoadData() {}
    }
}
