/*
 * Holds agreement settings parsed by Gson (region, version, page URL, KR push switch, the
 * agreement list, and the user agreement and privacy policy pages) and carries them between
 * Android components as a Parcelable. writeToParcel produces the parcel, and it is read back
 * either by the protected constructor, reached through CREATOR, or by readFromParcel on an
 * existing instance. All three walk the same eight fields in the same order, which is what keeps
 * the byte stream aligned.
 */
package com.xd.intl.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.bean.XDGAgreement;

import java.util.List;

/**
 * 协议实体类
 */
public class AgreementConfig implements Parcelable {

    /**
     * 协议所属地区：
     * ZH-国内
     * KR-韩国
     */
    @SerializedName("agreementRegion")
    public String agreementRegion;

    /**
     * 协议版本号
     */
    @SerializedName("agreementVersion")
    public String agreementVersion;

    /**
     * 协议地址，用于将用户协议和隐私政策用网页形式加载出来
     */
    @SerializedName("agreementUrl")
    public String agreementUrl;

    /**
     * 是否支持 KR 的推送服务
     */
    @SerializedName("isKRPushServiceSwitchEnable")
    public boolean isKRPushServiceSwitchEnable;

    /**
     * Each element is parcelled through XDGAgreement.CREATOR; a null list is written as a null
     * marker and read back as null.
     */
    @SerializedName("agreements")
    public List<XDGAgreement> agreements;

    /**
     * 是否已上传SDK本地用户协议，初始默认未上传
     */
    public boolean isUserAgreementUploaded = false;

    /**
     * 用户协议向用户展示的页面地址
     */
    @SerializedName("userAgreement")
    public String userAgreement;

    /**
     * 个人信息收集和隐私通知
     */
    @SerializedName("privacyPolicy")
    public String privacyPolicy;

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * parcelable相关
     */
    protected AgreementConfig(Parcel in) {
        // Reads must mirror writeToParcel exactly: inserting, removing or reordering one field
        // shifts every later read and corrupts the rebuilt object.
        agreementRegion = in.readString();
        agreementVersion = in.readString();
        agreementUrl = in.readString();
        // Booleans travel as one byte, 1 or 0; any nonzero byte reads back as true.
        isKRPushServiceSwitchEnable = in.readByte() != 0;
        agreements = in.createTypedArrayList(XDGAgreement.CREATOR);
        isUserAgreementUploaded = in.readByte() != 0;
        userAgreement = in.readString();
        privacyPolicy = in.readString();
    }

    /**
     * Same sequence as the constructor, but it refills an existing instance; any change to field
     * order has to be made here, in the constructor and in writeToParcel together.
     */
    public void readFromParcel(Parcel in) {
        agreementRegion = in.readString();
        agreementVersion = in.readString();
        agreementUrl = in.readString();
        isKRPushServiceSwitchEnable = in.readByte() != 0;
        agreements = in.createTypedArrayList(XDGAgreement.CREATOR);
        isUserAgreementUploaded = in.readByte() != 0;
        userAgreement = in.readString();
        privacyPolicy = in.readString();
    }


    /**
     * Android uses CREATOR to rebuild instances and arrays from a parcel; newArray returns an
     * array of the given size filled with nulls.
     */
    public static final Creator<AgreementConfig> CREATOR = new Creator<AgreementConfig>() {
        @Override
        public AgreementConfig createFromParcel(Parcel in) {
            return new AgreementConfig(in);
        }

        @Override
        public AgreementConfig[] newArray(int size) {
            return new AgreementConfig[size];
        }
    };

    /**
     * Leaves every field at its default: null references and false flags.
     */
    public AgreementConfig() {
    }

    @Override
    public String toString() {
        return "AgreementConfig{" +
                "agreementRegion='" + agreementRegion + '\'' +
                ", agreementVersion='" + agreementVersion + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", isKRPushServiceSwitchEnable=" + isKRPushServiceSwitchEnable +
                ", agreements=" + agreements +
                ", isUserAgreementUploaded=" + isUserAgreementUploaded +
                ", userAgreement=" + userAgreement +
                ", dataCollectionAgreementUrl=" + privacyPolicy +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agreementRegion);
        dest.writeString(agreementVersion);
        dest.writeString(agreementUrl);
        dest.writeByte((byte) (isKRPushServiceSwitchEnable ? 1 : 0));
        dest.writeTypedList(agreements);
        dest.writeByte((byte) (isUserAgreementUploaded ? 1 : 0));
        dest.writeString(userAgreement);
        dest.writeString(privacyPolicy);
    }
}
