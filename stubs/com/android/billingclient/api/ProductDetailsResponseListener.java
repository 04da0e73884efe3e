package com.android.billingclient.api;

/** Stand-in for Play Billing's ProductDetailsResponseListener (Google's repository only). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
