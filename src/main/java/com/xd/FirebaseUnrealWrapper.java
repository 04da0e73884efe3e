/*
 * Connects Firebase Cloud Messaging to the game through a static context, topic subscription by
 * device language, local notifications for incoming messages, and token forwarding to AppsFlyer.
 * firebase_init must run first: it stores the context that GetContext, GetLanguageCode and
 * subscribe_topic read, then fetches the FCM token. On success that fetch calls subscribe_topic,
 * which moves the device from the topic saved in shared preferences to the current language topic.
 * As a FirebaseMessagingService, the same class receives messages and token refreshes from the
 * platform, independent of that static setup.
 */
package com.xd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.epicgames.ue4.GameActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public class FirebaseUnrealWrapper extends FirebaseMessagingService {
    private static FirebaseUnrealWrapper instance;

    public static final String NOTIFY_FCM_TOKEN_KEY = "FCM_TOKEN_KEY";
    /**
     * Weak so the stored context can still be collected; it stays null until firebase_init runs,
     * so the static helpers need that call first.
     */
    private static WeakReference<Context> myContext;

    public static Context GetContext() {
        return myContext.get();
    }

    /**
     * Maps the device locale to a topic name; for example zh_TW gives "zh-TW", which matches "TW"
     * and returns "zhTw".
     */
    public static String GetLanguageCode() {
        Locale current = null;

        // Android N and later expose a list of locales, and the first is the user's top
        // preference; older releases offer only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            current = GetContext().getResources().getConfiguration().getLocales().get(0);
        else
            current = GetContext().getResources().getConfiguration().locale;

        // Holds language and region such as "ko-KR", so the TW and HK tests below look at the
        // region and the lower-case tests at the language.
        String country = current.getLanguage() + "-" + current.getCountry();

        String languageCode = "en"; // Default

        // Region tests come first, so "zh-HK" yields "zhTw" and never reaches the plain "zh"
        // branch; a locale matching nothing, such as "en-US", keeps "en".
        if (country.contains("TW") || country.contains("HK"))
            languageCode = "zhTw";
        else if (country.contains("zh"))
            languageCode = "zh";
        else if (country.contains("ko"))
            languageCode = "ko";
        else if (country.contains("ja"))
            languageCode = "ja";
        else if (country.contains("pt"))
            languageCode = "pt";
        else if (country.contains("fr"))
            languageCode = "fr";
        else if (country.contains("es"))
            languageCode = "es";
        else if (country.contains("id") || country.startsWith("in-"))
            languageCode = "id";
        else if (country.contains("de"))
            languageCode = "de";
        else if (country.contains("ru"))
            languageCode = "ru";
        else if (country.contains("vi"))
            languageCode = "vi";
        else if (country.contains("th"))
            languageCode = "th";


        return languageCode;
    }

    public static void fetchFcmToken() {
        Log.d("Firebase", "fetchFcmToken");

        try {
            // The token arrives asynchronously; only a successful fetch leads on to the topic
            // subscription.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w("FireBase", "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // The token is only logged here; AppsFlyer receives tokens through onNewToken.
                    Log.d("FireBase", token);

                    FirebaseUnrealWrapper.getInstance().subscribe_topic();
                }
            });
        } catch (IllegalStateException e) {
            // An IllegalStateException from the Firebase calls is handled by initializing the
            // default FirebaseApp with the stored context.
            FirebaseApp.initializeApp(GetContext());
        }
    }
    // Stores the Android context and fetches the FCM token.
    public static void firebase_init(Context context) {
        myContext = new WeakReference<Context>(context);

        Log.d("Firebase", "firebase_init");

        fetchFcmToken();
    }

    /**
     * Lazily creates one shared instance on first call, which fetchFcmToken's callback uses to
     * reach subscribe_topic.
     */
    public static FirebaseUnrealWrapper getInstance(){
        if (instance == null)
            instance = new FirebaseUnrealWrapper();
        return instance;

    }

    /**
     * Swaps the device's topic subscription to the current language, for example unsubscribing
     * "ja" and subscribing "ko" after the language changes.
     */
    public static void subscribe_topic() {

       try
        {
            // File and key are both named "lastTopic"; the value persists across launches so the
            // old topic can be dropped on the next run.
            SharedPreferences pref = GetContext().getSharedPreferences("lastTopic", Context.MODE_PRIVATE);

            // Returns the given default when no topic has been saved yet.
            String lastTopic = pref.getString("lastTopic", "");

            if (lastTopic != "") {
                Log.d("Firebase", "firebase_unsubscribeFromTopic " + lastTopic);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(lastTopic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                String msg = "unSubscribed";

                                if (!task.isSuccessful()) {
                                    msg = "unSubscribed failed";
                                }

                                Log.d("Firebase", msg);
                            }
                        });
            }

            String languageCode = GetLanguageCode();

            Log.d("Firebase", "firebase_subscribeToTopic " + languageCode);

            // Subscribe and unsubscribe are both asynchronous and not chained, so their results
            // arrive only in these log callbacks.
            FirebaseMessaging.getInstance().subscribeToTopic(languageCode)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "Subscribed";

                            if (!task.isSuccessful()) {
                                msg = "Subscribe failed";
                            }

                            Log.d("Firebase", msg);
                        }
                    });

            // The new topic is saved right away, without waiting for the subscribe result.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("lastTopic", languageCode);
            // commit writes synchronously, so the saved topic is on disk before the method
            // returns.
            editor.commit();
        }
        catch (IllegalStateException e){
            Log.e("FireBaseTL", Log.getStackTraceString(e));
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Only messages whose notification payload has both a title and a body produce a
            // notification; any other message is ignored.
            if (remoteMessage != null && remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null && remoteMessage.getNotification().getTitle() != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // The channel has high importance, and setSound with nulls below makes it
                    // silent while badge, lights and vibration stay on.
                    NotificationChannel channel = new NotificationChannel("TorchLightPushChannelId", "TorchLightInfinite:Push", NotificationManager.IMPORTANCE_HIGH);

                    channel.setShowBadge(true);
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    channel.setSound(null, null);

                    notificationManager.createNotificationChannel(channel);

                    builder.setChannelId("TorchLightPushChannelId");
                }

                // Resolves the icon by name at runtime through the game activity; getIdentifier
                // returns 0 when no such drawable exists, and the value is used either way.
                int small_icon = GameActivity.Get().getApplicationContext().getResources().getIdentifier("tl_notify_icon", "drawable", GameActivity.Get().getApplicationContext().getPackageName());
                if (small_icon <= 0)
                    GameActivity.Log.c("Java setSmallIcon failed1: " + small_icon);
                GameActivity.Log.c("firebase setSmallIcon: " + small_icon);

                builder.setSmallIcon(small_icon);
                GameActivity.Log.c("firebase title: " + remoteMessage.getNotification().getTitle());
                builder.setContentTitle(remoteMessage.getNotification().getTitle());
                builder.setContentText(remoteMessage.getNotification().getBody());
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setPriority(2);
                builder.setVisibility(1);

                Notification noti = builder.build();
                // Assignment replaces whatever flag bits the builder set, leaving auto-cancel as
                // the only one, so a tap dismisses the notification.
                noti.flags = Notification.FLAG_AUTO_CANCEL;

                // A fixed id means each new message replaces the previous notification instead of
                // stacking.
                notificationManager.notify(0, noti);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    startForeground(0, noti);
                }
            }
        }
        catch (IllegalStateException e){
            Log.e("FireBaseTL", Log.getStackTraceString(e));
        }
    }

    /**
     * Called by the platform whenever the registration token changes, whether or not firebase_init
     * has run.
     */
    @Override
    public void onNewToken(final String token) {
        try {
            Log.i("==FireBase Token==", token);

            Log.d("FirebaseUnrealWrapper onNewToken1", token);

            HashMap<String, Object> map = new HashMap<>();

            map.put(NOTIFY_FCM_TOKEN_KEY, token);

            // This check on the static context only decides whether the second log line is
            // written.
            if (myContext != null)
                Log.d("FirebaseUnrealWrapper onNewToken2", token);

            // Uses the service's own application context, so forwarding does not depend on the
            // context stored by firebase_init.
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);

        }
        catch (IllegalStateException e){
            Log.e("FireBaseTL", Log.getStackTraceString(e));
        }
    }
}
