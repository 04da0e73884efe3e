package com.android.billingclient.api;

/** Stand-in for Play Billing's config query (Google's repository only); it carries nothing. */
public final class GetBillingConfigParams {
    private GetBillingConfigParams() {
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        public GetBillingConfigParams build() { return new GetBillingConfigParams(); }
    }
}
