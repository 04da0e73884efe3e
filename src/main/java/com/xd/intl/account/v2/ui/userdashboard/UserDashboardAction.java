package com.xd.intl.account.v2.ui.userdashboard;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@Metadata(
   mv = {1, 7, 1},
   k = 1,
   xi = 48,
   d1 = {"\u0000\u0010\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0018\u0002\n\u0000\bv\u0018\u00002\u00020\u0001:\u0001\u0002\u0082\u0001\u0001\u0003¨\u0006\u0004"},
   d2 = {"Lcom/xd/intl/account/v2/ui/userdashboard/UserDashboardAction;", "", "LoadData", "Lcom/xd/intl/account/v2/ui/userdashboard/UserDashboardAction$LoadData;", "account_release"}
)
public interface UserDashboardAction {
   @Metadata(
      mv = {1, 7, 1},
      k = 1,
      xi = 48,
      d1 = {"\u0000\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002¨\u0006\u0003"},
      d2 = {"Lcom/xd/intl/account/v2/ui/userdashboard/UserDashboardAction$LoadData;", "Lcom/xd/intl/account/v2/ui/userdashboard/UserDashboardAction;", "()V", "account_release"}
   )
   public static final class LoadData implements UserDashboardAction {
      @NotNull
      public static final UserDashboardAction.LoadData INSTANCE;

      private LoadData() {
      }

      static {
         UserDashboardAction.LoadData loadData = new UserDashboardAction.LoadData();
         INSTANCE = loadData;
      }
   }
}
