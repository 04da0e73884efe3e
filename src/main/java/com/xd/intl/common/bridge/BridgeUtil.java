package com.xd.intl.common.bridge;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.xd.sdk.core.utils.GsonUtils;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Metadata;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

@Metadata(
   mv = {1, 7, 1},
   k = 1,
   xi = 48,
   d1 = {"\u0000 \n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002J\u001e\u0010\u0003\u001a\u0004\u0018\u00010\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0007J\u0014\u0010\t\u001a\u0004\u0018\u00010\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006H\u0007¨\u0006\n"},
   d2 = {"Lcom/xd/intl/common/bridge/BridgeUtil;", "", "()V", "constructorUserForBridge", "", "xdgUser", "Lcom/xd/intl/common/bean/XDGUser;", "xdgError", "Lcom/xd/intl/common/base/XDGError;", "convertUserJsonString4Bridge", "common_release"}
)
public final class BridgeUtil {
   @NotNull
   public static final BridgeUtil INSTANCE;

   private BridgeUtil() {
   }

   @Nullable
   public static final String constructorUserForBridge(@Nullable XDGUser xdgUser, @Nullable XDGError xdgError) {
      Map map = new HashMap(2);
      if (xdgUser != null) {
         Pair userId = TuplesKt.to("userId", xdgUser.getId());
         Pair name = TuplesKt.to("name", xdgUser.getName());
         Pair loginType = TuplesKt.to("loginType", xdgUser.getLoginTypeEntryName());
         Pair nickName = TuplesKt.to("nickName", xdgUser.getNickName());
         Pair avatar = TuplesKt.to("avatar", xdgUser.getAvatar());
         List<String> boundAccounts = xdgUser.getBoundAccounts();
         Pair boundAccountsPair = TuplesKt.to("boundAccounts", boundAccounts != null ? boundAccounts : CollectionsKt.emptyList());
         Pair kid = TuplesKt.to("kid", (Object)null);
         Pair accessTokenPair = TuplesKt.to("accessToken", (Object)null);
         Pair tokenType = TuplesKt.to("tokenType", (Object)null);
         Pair macKey = TuplesKt.to("macKey", (Object)null);
         Pair macAlgorithm = TuplesKt.to("macAlgorithm", (Object)null);
         XDAccessToken accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            kid = TuplesKt.to("kid", accessToken.getKid());
         }

         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            accessTokenPair = TuplesKt.to("accessToken", accessToken.getKid());
         }

         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            tokenType = TuplesKt.to("tokenType", accessToken.getTokenType());
         }

         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            macKey = TuplesKt.to("macKey", accessToken.getMacKey());
         }

         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            macAlgorithm = TuplesKt.to("macAlgorithm", accessToken.getMacAlgorithm());
         }

         map.put("user", MapsKt.mapOf(new Pair[]{userId, name, loginType, nickName, avatar, boundAccountsPair, TuplesKt.to("token", MapsKt.mapOf(new Pair[]{kid, accessTokenPair, tokenType, macKey, macAlgorithm}))}));
      }

      Pair code;
      if (xdgError != null) {
         code = TuplesKt.to("code", xdgError.getCode());
         Pair errorMsg = TuplesKt.to("error_msg", xdgError.getMessage());
         Pair extraData = TuplesKt.to("extra_data", xdgError.getErrorDataMap());
         map.put("error", MapsKt.mapOf(new Pair[]{code, errorMsg, extraData}));
      }

      return GsonUtils.obj2Json(map);
   }

   @Nullable
   public static final String convertUserJsonString4Bridge(@Nullable XDGUser xdgUser) {
      if (xdgUser == null) {
         return null;
      } else {
         Pair userId = TuplesKt.to("userId", xdgUser.getId());
         Pair name = TuplesKt.to("name", xdgUser.getName());
         Pair loginType = TuplesKt.to("loginType", xdgUser.getLoginTypeEntryName());
         Pair nickName = TuplesKt.to("nickName", xdgUser.getNickName());
         Pair avatar = TuplesKt.to("avatar", xdgUser.getAvatar());
         List<String> boundAccounts = xdgUser.getBoundAccounts();
         Pair boundAccountsPair = TuplesKt.to("boundAccounts", boundAccounts != null ? boundAccounts : CollectionsKt.emptyList());
         XDAccessToken accessToken = null;
         Pair kid = TuplesKt.to("kid", accessToken);
         Pair accessTokenPair = TuplesKt.to("accessToken", accessToken);
         Pair tokenType = TuplesKt.to("tokenType", accessToken);
         Pair macKey = TuplesKt.to("macKey", accessToken);
         Pair macAlgorithm = TuplesKt.to("macAlgorithm", accessToken);
         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            kid = TuplesKt.to("kid", accessToken.getKid());
         }

         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            accessTokenPair = TuplesKt.to("accessToken", accessToken.getKid());
         }

         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            tokenType = TuplesKt.to("tokenType", accessToken.getTokenType());
         }

         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            macKey = TuplesKt.to("macKey", accessToken.getMacKey());
         }

         accessToken = xdgUser.getAccessToken();
         if (accessToken != null) {
            macAlgorithm = TuplesKt.to("macAlgorithm", accessToken.getMacAlgorithm());
         }

         return GsonUtils.obj2Json(MapsKt.mapOf(new Pair[]{userId, name, loginType, nickName, avatar, boundAccountsPair, TuplesKt.to("token", MapsKt.mapOf(new Pair[]{kid, accessTokenPair, tokenType, macKey, macAlgorithm}))}));
      }
   }

   static {
      BridgeUtil bridgeUtil = new BridgeUtil();
      INSTANCE = bridgeUtil;
   }
}
