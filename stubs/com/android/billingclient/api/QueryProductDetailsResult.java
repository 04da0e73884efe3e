package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's product query result (Google's repository only). */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;
    private final List<UnfetchedProduct> unfetchedProductList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<UnfetchedProduct> unfetchedProductList) {
        this.productDetailsList = productDetailsList;
        this.unfetchedProductList = unfetchedProductList;
    }

    public List<ProductDetails> getProductDetailsList() { return productDetailsList; }
    public List<UnfetchedProduct> getUnfetchedProductList() { return unfetchedProductList; }

    public static final class UnfetchedProduct {
        private final String productId;
        private final int statusCode;

        UnfetchedProduct(String productId, int statusCode) {
            this.productId = productId;
            this.statusCode = statusCode;
        }

        public String getProductId() { return productId; }
        public int getStatusCode() { return statusCode; }
    }
}
