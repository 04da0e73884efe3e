package com.xd.sdk.payment.entities;

import java.io.Serializable;

/**
 * A product as the server sells it; salePrice is a decimal string.
 */
public class ProductSkuInfo implements Serializable {
    public String productSkuCode;
    public String productSkuName;
    public String salePrice;
    public String displayPrice;
    public String currency;
    public String desc;
}
