/*
 * One agreement document: its type and the url it is shown from.
 */
package com.xd.intl.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each field is public and mutable, and both are written to and read from the parcel as strings,
 * so either may be null.
 */
public class XDGAgreement implements Parcelable {

    public String type;
    public String url;

    public XDGAgreement(String type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Reads type, then url: the order writeToParcel writes them. Changing one order without the
     * other swaps the two values.
     */
    protected XDGAgreement(Parcel in) {
        type = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only two strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling. It rebuilds each agreement through the
     * protected Parcel constructor.
     */
    public static final Creator<XDGAgreement> CREATOR = new Creator<XDGAgreement>() {
        @Override
        public XDGAgreement createFromParcel(Parcel in) {
            return new XDGAgreement(in);
        }

        @Override
        public XDGAgreement[] newArray(int size) {
            return new XDGAgreement[size];
        }
    };
}
