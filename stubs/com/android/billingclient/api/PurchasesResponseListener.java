package com.android.billingclient.api;

/** Stand-in for Play Billing's PurchasesResponseListener (Google's repository only). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
