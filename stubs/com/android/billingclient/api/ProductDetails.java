package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's product details (Google's repository only). The stand-in knows no
 * catalogue: a product carries its id as name and title, and no one-time offer (no price).
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public String getName() { return productId; }
    public String getTitle() { return productId; }
    public String getDescription() { return ""; }

    /** Null: no one-time offer is known. */
    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() { return null; }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private OneTimePurchaseOfferDetails() {
        }

        public String getFormattedPrice() { return ""; }
        public long getPriceAmountMicros() { return 0L; }
        public String getPriceCurrencyCode() { return ""; }
        public String getOfferToken() { return ""; }
        public String getOfferId() { return null; }
        public String getPurchaseOptionId() { return null; }
        public Long getFullPriceMicros() { return null; }
        public List<String> getOfferTags() { return null; }
    }
}
