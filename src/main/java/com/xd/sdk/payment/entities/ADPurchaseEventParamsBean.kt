/*
 * Carries a purchase event's base fields plus a product name and payment channel, and moves them
 * across Android Parcels. The parent writes and reads its own fields first, and the two extra
 * strings follow in that order, so writing and reading must stay in step.
 */
package com.xd.sdk.payment.entities

import android.os.Parcel
import android.os.Parcelable

class ADPurchaseEventParamsBean : XDGPurchaseEventParametersBean {

    /**
     * 商品名称
     * **/
    var productName: String = ""

    /**
     * 支付渠道
     * **/
    var paymentChannel: String = ""


    constructor(
        orderId: String?,
        productId: String?,
        amount: Double,
        currency: String?,
        extra: String?,
        productName: String,
        paymentChannel: String
    ) : super(orderId, productId, amount, currency, extra) {
        this.productName = productName
        this.paymentChannel = paymentChannel
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads in the same order that writeToParcel wrote. A null string becomes empty, so the
        // non-null properties always hold a value.
        productName = parcel.readString() ?: ""
        paymentChannel = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(productName)
        parcel.writeString(paymentChannel)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android Parcelable framework can find it when rebuilding this type from
     * a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ADPurchaseEventParamsBean> {

        override fun createFromParcel(parcel: Parcel): ADPurchaseEventParamsBean {
            return ADPurchaseEventParamsBean(parcel)
        }

        override fun newArray(size: Int): Array<ADPurchaseEventParamsBean?> {
            return arrayOfNulls(size)
        }
    }

}
