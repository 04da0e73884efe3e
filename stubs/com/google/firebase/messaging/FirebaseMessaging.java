package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Firebase Cloud Messaging: only the members the tree calls. The service is present:
 * the registration token is made once and kept, and topic subscriptions are kept in {@link #TOPICS}.
 */
public class FirebaseMessaging {
    /** The topics this device is subscribed to. */
    public static final Set<String> TOPICS = new CopyOnWriteArraySet<>();
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static final String token = "fcm-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(token, null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        TOPICS.add(topic);
        return new Task<>(null, null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        TOPICS.remove(topic);
        return new Task<>(null, null);
    }
}
