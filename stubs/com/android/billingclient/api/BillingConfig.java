package com.android.billingclient.api;

/** Stand-in for Play Billing's config (Google's repository only): the Play account's country. */
public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) { this.countryCode = countryCode; }

    public String getCountryCode() { return countryCode; }
}
