/*
 * States the dashboard view model emits: spinner visibility, an auth code to open the page with,
 * or an error.
 */
package com.xd.sdk.account.v2.ui.userdashboard

sealed interface UserDashboardViewState {
  data class Loading(val isLoading: Boolean) : UserDashboardViewState
  data class LoadTokenSessionWeb(val authCode: String?) : UserDashboardViewState
  data class Error(val errorMsg: String?) : UserDashboardViewState
}
