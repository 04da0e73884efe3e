package com.xd.sharing.mix.impl.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.xd.sharing.mix.base.AbsShareParam;
import com.xd.sharing.mix.base.SharePlatformType;

import i.c3.k_2;
import i.c3.w.k0;
import i.c3.w.w;
import i.h0;

import j.c.a.d_2;
import j.c.a.e_2;

@h0(d1 = {"\u00004\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0007\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0005\u0018\0 \u00192\u000e\u0012\u0004\u0012\u00020\0\u0012\u0004\u0012\u00020\u00020\u0001:\u0002\u0018\u0019B\u000f\b\u0012\u0012\u0006\u0010\u0003\u001a\u00020\u0002\u00a2\u0006\u0002\u0010\u0004B\u000f\b\u0010\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\b\u0010\u0010\u001a\u00020\u0011H\u0016J\b\u0010\u0012\u001a\u00020\u0013H\u0016J\u0018\u0010\u0014\u001a\u00020\u00152\u0006\u0010\u0016\u001a\u00020\u00062\u0006\u0010\u0017\u001a\u00020\u0011H\u0016R\u0013\u0010\b\u001a\u0004\u0018\u00010\t\u00a2\u0006\b\n\0\u001a\u0004\b\n\u0010\u000bR\u0013\u0010\f\u001a\u0004\u0018\u00010\t\u00a2\u0006\b\n\0\u001a\u0004\b\r\u0010\u000bR\u0013\u0010\u000e\u001a\u0004\u0018\u00010\t\u00a2\u0006\b\n\0\u001a\u0004\b\u000f\u0010\u000b\u00a8\u0006\u001a"},
   d2 = {"Lcom/xd/sharing/mix/impl/facebook/FacebookShareParam;", "Lcom/xd/sharing/mix/base/AbsShareParam;", "Lcom/xd/sharing/mix/impl/facebook/FacebookShareParam$Builder;", "builder", "(Lcom/xd/sharing/mix/impl/facebook/FacebookShareParam$Builder;)V", "source", "Landroid/os/Parcel;", "(Landroid/os/Parcel;)V", "linkSummary", "", "getLinkSummary", "()Ljava/lang/String;", "linkUrl", "getLinkUrl", "videoUrl", "getVideoUrl", "describeContents", "", "getPlatform", "Lcom/xd/sharing/mix/base/SharePlatformType;", "writeToParcel", "", "dest", "flags", "Builder", "Companion", "lib-mix-share_release"},
   k = 1,
   mv = {1, 5, 1},
   xi = 48
)
public final class FacebookShareParam extends AbsShareParam<FacebookShareParam, FacebookShareParam.Builder> {
   @d_2
   public static final Companion Companion = new Companion((w)null);
   @i.c3.d_2
   @d_2
   public static final Parcelable.Creator<FacebookShareParam> CREATOR = new Parcelable.Creator<FacebookShareParam>() {
      @Override
      @d_2
      public FacebookShareParam createFromParcel(@d_2 Parcel parcel) {
         k0.p(parcel, "parcel");
         return new FacebookShareParam(parcel);
      }

      @Override
      @d_2
      public FacebookShareParam[] newArray(int size) {
         return new FacebookShareParam[size];
      }
   };
   @e_2
   private final String videoUrl;
   @e_2
   private final String linkUrl;
   @e_2
   private final String linkSummary;

   public FacebookShareParam(@d_2 Parcel source) {
      super(source);
      k0.p(source, "source");
      this.videoUrl = source.readString();
      this.linkUrl = source.readString();
      this.linkSummary = source.readString();
   }

   private FacebookShareParam(Builder builder) {
      super(builder);
      this.videoUrl = builder.getVideoUrl$lib_mix_share_release();
      this.linkUrl = builder.getLinkUrl$lib_mix_share_release();
      this.linkSummary = builder.getLinkSummary$lib_mix_share_release();
   }

   public FacebookShareParam(Builder builder, w marker) {
      this(builder);
   }

   @k_2
   @d_2
   public static final Builder newBuilder() {
      return Companion.newBuilder();
   }

   public int describeContents() {
      return 0;
   }

   @e_2
   public final String getLinkSummary() {
      return this.linkSummary;
   }

   @e_2
   public final String getLinkUrl() {
      return this.linkUrl;
   }

   @d_2
   public SharePlatformType getPlatform() {
      return SharePlatformType.Facebook;
   }

   @e_2
   public final String getVideoUrl() {
      return this.videoUrl;
   }

   public void writeToParcel(@d_2 Parcel dest, int flags) {
      k0.p(dest, "dest");
      super.writeToParcel(dest, flags);
      dest.writeString(this.videoUrl);
      dest.writeString(this.linkUrl);
      dest.writeString(this.linkSummary);
   }

   @h0(
      d1 = {"\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002J\b\u0010\u0006\u001a\u00020\u0007H\u0007R\u0016\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u00048\u0006X\u0087\u0004¢\u0006\u0002\n\0¨\u0006\b"},
      d2 = {"Lcom/xd/sharing/mix/impl/facebook/FacebookShareParam$Companion;", "", "()V", "CREATOR", "Landroid/os/Parcelable$Creator;", "Lcom/xd/sharing/mix/impl/facebook/FacebookShareParam;", "newBuilder", "Lcom/xd/sharing/mix/impl/facebook/FacebookShareParam$Builder;", "lib-mix-share_release"},
      k = 1,
      mv = {1, 5, 1},
      xi = 48
   )
   public static final class Companion {
      private Companion() {
      }

      @k_2
      @d_2
      public final Builder newBuilder() {
         return new Builder();
      }

      public Companion(w marker) {
         this();
      }
   }

   @h0(
      d1 = {"\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0012\u0018\u00002\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00000\u0001B\u0005¢\u0006\u0002\u0010\u0003J\b\u0010\u0010\u001a\u00020\u0002H\u0016J\u0012\u0010\u0011\u001a\u00020\u00002\b\u0010\u0012\u001a\u0004\u0018\u00010\u0002H\u0016J\u0010\u0010\u0013\u001a\u00020\u00002\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005J\u0010\u0010\u0014\u001a\u00020\u00002\b\u0010\n\u001a\u0004\u0018\u00010\u0005J\u0010\u0010\u0015\u001a\u00020\u00002\b\u0010\u0016\u001a\u0004\u0018\u00010\u0005R\u001c\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0080\u000e¢\u0006\u000e\n\0\u001a\u0004\b\u0006\u0010\u0007\"\u0004\b\b\u0010\tR\u001c\u0010\n\u001a\u0004\u0018\u00010\u0005X\u0080\u000e¢\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\u0007\"\u0004\b\f\u0010\tR\u001c\u0010\r\u001a\u0004\u0018\u00010\u0005X\u0080\u000e¢\u0006\u000e\n\0\u001a\u0004\b\u000e\u0010\u0007\"\u0004\b\u000f\u0010\t¨\u0006\u0017"},
      d2 = {"Lcom/xd/sharing/mix/impl/facebook/FacebookShareParam$Builder;", "Lcom/xd/sharing/mix/base/AbsShareParam$Builder;", "Lcom/xd/sharing/mix/impl/facebook/FacebookShareParam;", "()V", "linkSummary", "", "getLinkSummary$lib_mix_share_release", "()Ljava/lang/String;", "setLinkSummary$lib_mix_share_release", "(Ljava/lang/String;)V", "linkUrl", "getLinkUrl$lib_mix_share_release", "setLinkUrl$lib_mix_share_release", "videoUrl", "getVideoUrl$lib_mix_share_release", "setVideoUrl$lib_mix_share_release", "build", "readFrom", "model", "setLinkSummary", "setLinkUrl", "setVideoUrl", "videoPath", "lib-mix-share_release"},
      k = 1,
      mv = {1, 5, 1},
      xi = 48
   )
   public static final class Builder extends com.xd.sharing.mix.base.AbsShareParam.Builder<FacebookShareParam, Builder> {
      @e_2
      private String videoUrl;
      @e_2
      private String linkUrl;
      @e_2
      private String linkSummary;

      @d_2
      public FacebookShareParam build() {
         return new FacebookShareParam(this, (w)null);
      }

      @d_2
      public Builder readFrom(@e_2 FacebookShareParam model) {
         if (model == null) {
            return this;
         } else {
            return super.readFrom(model).setVideoUrl(model.getVideoUrl()).setLinkUrl(model.getLinkUrl())
                  .setLinkSummary(model.getLinkSummary());
         }
      }

      @e_2
      public final String getVideoUrl$lib_mix_share_release() {
         return this.videoUrl;
      }

      public final void setVideoUrl$lib_mix_share_release(@e_2 String videoUrl) {
         this.videoUrl = videoUrl;
      }

      @e_2
      public final String getLinkUrl$lib_mix_share_release() {
         return this.linkUrl;
      }

      public final void setLinkUrl$lib_mix_share_release(@e_2 String linkUrl) {
         this.linkUrl = linkUrl;
      }

      @e_2
      public final String getLinkSummary$lib_mix_share_release() {
         return this.linkSummary;
      }

      public final void setLinkSummary$lib_mix_share_release(@e_2 String linkSummary) {
         this.linkSummary = linkSummary;
      }

      @d_2
      public final Builder setVideoUrl(@e_2 String videoPath) {
         this.videoUrl = videoPath;
         return this;
      }

      @d_2
      public final Builder setLinkUrl(@e_2 String linkUrl) {
         this.linkUrl = linkUrl;
         return this;
      }

      @d_2
      public final Builder setLinkSummary(@e_2 String linkSummary) {
         this.linkSummary = linkSummary;
         return this;
      }
   }
}
