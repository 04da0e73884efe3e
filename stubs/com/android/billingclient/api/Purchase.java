/*
 * Holds a purchase's fields exactly as passed, with no JSON or signature behind them, unlike Play
 * Billing's Purchase, which parses both.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's purchase record (Google's repository only). Only the members the
 * tree reads. The billing stand-in never pays, so it never makes one.
 */
public class Purchase {
    private final List<String> products;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;
    private final AccountIdentifiers accountIdentifiers;
    private final int quantity;

    public Purchase(List<String> products, String orderId, String purchaseToken, int purchaseState,
                    boolean acknowledged, AccountIdentifiers accountIdentifiers, int quantity) {
        this.products = products;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.accountIdentifiers = accountIdentifiers;
        this.quantity = quantity;
    }

    public List<String> getProducts() { return products; }
    public String getOrderId() { return orderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    public boolean isAcknowledged() { return acknowledged; }
    public AccountIdentifiers getAccountIdentifiers() { return accountIdentifiers; }
    public int getQuantity() { return quantity; }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
