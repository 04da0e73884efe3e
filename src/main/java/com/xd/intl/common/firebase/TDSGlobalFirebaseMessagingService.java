/*
 * Receives Firebase Cloud Messaging events and turns incoming pushes into system notifications.
 * onMessageReceived drops AppsFlyer uninstall-tracking messages, keeps xdg_notify_url only when
 * the push's xdg_uid matches the signed-in user, then checks the per-user push switch and the
 * notification permission before calling showNotification. showNotification picks the tap target,
 * ensures the channel exists and posts under the static counter nId. onNewToken hands refreshed
 * tokens to AppsFlyer.
 */
package com.xd.intl.common.firebase;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.xd.intl.common.firebase.view.NotificationActivity;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.util.Calendar;

public class TDSGlobalFirebaseMessagingService extends FirebaseMessagingService {

    private final static String TAG = TDSGlobalFirebaseMessagingService.class.getSimpleName();

    boolean isForeground = false;
    String channelId = "txwy_channel";
    String channelName = "TXWY";
    /**
     * Static, so it keeps counting across service instances in the process; it serves as both
     * PendingIntent request code and notification id, so the first push posts as 0 and the next as
     * 1 instead of replacing it.
     */
    private static int nId = 0;



    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices always pass.
     */
    private boolean checkPermissionGranted() {
        return (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /** Prefers the default notification icon from the manifest meta-data */
    private int getIconResource(PackageManager pm, Intent intent) {
        // -1 is also the meta-data default, so a missing key and a missing meta-data bundle both
        // fall through to the launcher-icon lookup below.
        int id = -1;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if  (ai != null && ai.metaData != null){
                id = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon",-1);
            }
        }  catch (PackageManager.NameNotFoundException e){
            TDSLogger.e(e.getMessage());
        }
        // No icon configured in the meta-data, use the app icon
        if (id == -1) {
            TDSLogger.i("获得icon失败");
            id = pm.resolveActivity(intent, 0x10000).getIconResource();
            TDSLogger.i("AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return id;
    }


    /**
     * An empty openUrl reopens the app's launch activity; otherwise NotificationActivity receives
     * the url. Nothing is posted when the package has no launch intent.
     */
    public void showNotification(String title, String body, String openUrl) {

        TDSLogger.i("---notify---title: " + title);
        TDSLogger.i("---notify---body: " + body);
        //1.Obtain Notification Management
        PackageManager pm = getPackageManager();
        Intent intent;
        if(TextUtils.isEmpty(openUrl)){
            TDSLogger.i("---notify---openUrl is empty");
            intent = pm.getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
        }else{
            TDSLogger.i("---notify---openUrl not empty");
            intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("url", openUrl);
            // CLEAR_TASK works only together with NEW_TASK; the pair clears the app's existing
            // task before NotificationActivity starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (intent == null) {
            return;
        }
        NotificationManager  notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_IMMUTABLE exists only from API 23; ONE_SHOT lets the PendingIntent fire a single
        // time.
        int notifyFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT
                : PendingIntent.FLAG_ONE_SHOT;
        // PendingIntents differing only in extras are treated as the same, so the changing request
        // code keeps each notification's own url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, nId,
                intent, notifyFlags);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            TDSLogger.i("---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            // Recreating an existing channel id leaves its importance, lights and vibration
            // unchanged, so these settings take effect only on first creation.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 600});
            channel.setBypassDnd(true);

            notificationManager.createNotificationChannel(channel);
        }


        // The same id is the small icon and, decoded to a bitmap, the large icon.
        int icon = getIconResource(pm, intent);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), icon);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId);
        notification.setSmallIcon(icon);
        notification.setLargeIcon(bitmap);
        notification.setContentTitle(title); //Title
        notification.setContentText(body); //Body
        notification.setAutoCancel(true); //Click it to automatically cancel it
        notification.setContentIntent(pendingIntent); //Click to execute Intent operation
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            TDSLogger.i("---notify--- Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP");
            // Lock screen visibility, priority and category
            notification.setVisibility(-1).setPriority(0).setCategory("msg");
        }
        //2.Pass the builder object's build() method to generate Notification object

        //3.Use the notify() method of NotificationManager to display Notification
        notificationManager.notify(nId, notification.build());
        nId++;

        TDSLogger.i("---notify--- end");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TDSLogger.i(" 推送服务：MyFirebaseMessagingService onCreate");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            TDSLogger.i("接收到推送消息--remoteMessage is null !");
            return;
        }
        String openUrl = "";
        if (remoteMessage.getData() != null) {
            TDSLogger.i("remoteMessage.getData():" + remoteMessage.getData().toString());
            // These data messages end here, before any switch or permission check, so they never
            // show a notification.
            if(remoteMessage.getData().containsKey("af-uinstall-tracking"))
                return;
            openUrl = remoteMessage.getData().get("xdg_notify_url");
            if (!TextUtils.isEmpty(openUrl)) {
                String uid = remoteMessage.getData().get("xdg_uid");
                String myselfUid = "";
                try {
                    myselfUid = String.valueOf(GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
                } catch (Exception e) {
                    TDSLogger.i(e.getMessage());
                }
                // Only open the url when the push targets the current user
                if (uid != null && (uid == null || !TextUtils.equals(uid, myselfUid))) {
                    openUrl = "";
                }
            } else {
                openUrl = "";
            }
        }
        TDSLogger.i("openUrl: " + openUrl);

        isForeground = true;
        boolean canPush = false;
        // 8:00 to 20:59 counts as day: 20:59 checks the day switch, while 21:00 and 7:59 check the
        // night switch.
        if(EnvHelper.isIsSpecialKRAgreementUI()){
            Calendar calendar=Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if(hour >= 8 && hour < 21)
                canPush = XDGCommon.isCurrentUserDayPushServiceEnable();
            else
                canPush = XDGCommon.isCurrentUserNightPushServiceEnable();
        }else{
            canPush = XDGCommon.isCurrentUserPushServiceEnable();
        }
        TDSLogger.i("是否显示推送："+ canPush);
        if(!canPush){
            return;
        }
        String title = "";
        String content = "";
        // Data-only messages carry no notification payload, leaving title and body empty.
        if (remoteMessage != null && remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            content = remoteMessage.getNotification().getBody();
        }
        if (checkPermissionGranted()) {
            showNotification(title, content, openUrl);
        } else{
            TDSLogger.w("Notifications cannot be displayed because 'android.permission.POST_NOTIFICATIONS' permission is denied");
        }
    }


    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Register the token with AppsFlyer for uninstall tracking
        try {
            // Any Throwable from AppsFlyer is swallowed so the token is still logged, which
            // happens only in debuggable builds.
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        } catch (Throwable e) {
        }
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d(TAG + " refreshed firebase fcm token: " + token);
        }
    }


}
