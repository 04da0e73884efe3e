/*
 * Checks the push path with the device locale set to Japanese. firebase_init subscribes the topic
 * for the language and remembers it in shared preferences, and the messaging service turns an
 * incoming message into a notification. The service class is found through the package manager, as
 * the system finds it. It is then built with Robolectric and handed a message whose extras carry
 * the notification title and body.
 */
package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.epicgames.ue4.GameActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Push through FCM: init subscribes the language topic; a message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class FirebaseUnrealWrapperTest {
    @Test
    public void init_subscribesTheLanguageTopic_andAMessageIsNotified() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        FirebaseUnrealWrapper.firebase_init(activity);
        assertTrue(FirebaseMessaging.TOPICS.contains("ja"));
        // The lastTopic preference stores the subscribed topic, here ja, taken from the ja-rJP
        // qualifier.
        assertEquals("ja", activity.getSharedPreferences("lastTopic", Context.MODE_PRIVATE).getString("lastTopic", ""));

        Bundle extras = new Bundle();
        extras.putString("gcm.notification.title", "Event");
        extras.putString("gcm.notification.body", "Starts now");
        // FCM hands the message to the service that the manifest declares for its action.
        ResolveInfo service = activity.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName()), 0);
        ((FirebaseMessagingService) Robolectric.buildService(Class.forName(service.serviceInfo.name)
                .asSubclass(Service.class)).create().get()).onMessageReceived(new RemoteMessage(extras));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts the notification with id 0; the title and body extras must come back
        // as the notification's title and text.
        Notification notification = Shadows.shadowOf(manager).getNotification(0);
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
