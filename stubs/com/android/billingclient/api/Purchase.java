package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's purchase record (Google's repository only). SdkKeyMasker only
 * holds a list of them, so no member is called yet.
 */
public class Purchase {
}
