package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeResponseListener (Google's repository only). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
