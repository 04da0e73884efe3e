package com.android.billingclient.api;

/** Stand-in for Play Billing's connection listener (Google's repository only). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
