package com.xd.intl.common.firebase;

import com.xd.sdk.core.utils.SP;

/**
 * Stores the Firebase push message switches per user.
 */
public class FirebaseConfigManager {
    /**
     * All switches live in the one "firebase_config" store; per-user keys append "_" plus the user
     * id, e.g. user "42" daytime gives "firebase_kr_day_message_enabled_42". A null id is
     * concatenated as the text "null".
     */
    private final static String FIREBASE_CONFIG = "firebase_config";
    private final static String FIREBASE_MESSAGE_ENABLED = "firebase_message_enabled";
    private final static String FIREBASE_KR_DAY_MESSAGE_ENABLED = "firebase_kr_day_message_enabled";
    private final static String FIREBASE_KR_NIGHT_MESSAGE_ENABLED = "firebase_kr_night_message_enabled";
    SP mSp;

    private FirebaseConfigManager() {
        mSp = SP.getSP(FIREBASE_CONFIG);
    }

    /**
     * singleton
     *
     * @return the shared instance
     */
    public static FirebaseConfigManager getInstance() {
        return FirebaseConfigManager.SingletonHolder.INSTANCE;
    }

    /**
     * Holder class defers creating the instance until the first getInstance call; the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        static FirebaseConfigManager INSTANCE = new FirebaseConfigManager();
    }

    /**
     * Enables or disables Firebase KR daytime notifications for a user
     *
     * @param currentUserId user id
     * @param b             whether enabled
     */
    public void enableFirebaseKrDayMessage(String currentUserId, boolean b) {
        mSp.putBoolean(FIREBASE_KR_DAY_MESSAGE_ENABLED + "_" + currentUserId, b);
    }

    /**
     * Enables or disables Firebase KR nighttime notifications for a user
     *
     * @param currentUserId user id
     * @param b             whether enabled
     */
    public void enableFirebaseKrNightMessage(String currentUserId, boolean b) {
        mSp.putBoolean(FIREBASE_KR_NIGHT_MESSAGE_ENABLED + "_" + currentUserId, b);
    }

    /**
     * Enables or disables Firebase notifications for a user
     *
     * @param currentUserId user id
     * @param b             whether enabled
     */
    public void enableFirebaseMessage(String currentUserId, boolean b) {
        mSp.putBoolean(FIREBASE_MESSAGE_ENABLED + "_" + currentUserId, b);
    }

    /**
     * Whether Firebase KR daytime notifications are enabled for a user
     * Falls back to the global switch, which defaults to false
     *
     * @param currentUserId user id
     * @return whether enabled
     */
    public boolean isFirebaseKrDayMessageEnabled(String currentUserId) {
        // The fallback is the key without a user suffix, not the user's own general switch, so an
        // unset day switch ignores enableFirebaseMessage for that user.
        boolean default_enable = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        return mSp.getBoolean(FIREBASE_KR_DAY_MESSAGE_ENABLED + "_" + currentUserId, default_enable);
    }

    /**
     * Whether Firebase KR nighttime notifications are enabled for a user
     * Falls back to the global switch, which defaults to false
     *
     * @param currentUserId user id
     * @return whether enabled
     */
    public boolean isFirebaseKrNightMessageEnabled(String currentUserId) {
        // Same fallback as the daytime switch: the unsuffixed key, else false.
        boolean default_enable = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        return mSp.getBoolean(FIREBASE_KR_NIGHT_MESSAGE_ENABLED + "_" + currentUserId, default_enable);
    }


    /**
     * Whether Firebase notifications are enabled for a user
     * Falls back to the global switch, which defaults to false
     *
     * @param currentUserId user id
     * @return whether enabled
     */
    public boolean isFirebaseMessageEnabled(String currentUserId) {
        boolean default_enable = mSp.getBoolean(FIREBASE_MESSAGE_ENABLED, false);
        // Only enableFirebaseMessage writes this suffixed key.
        return mSp.getBoolean(FIREBASE_MESSAGE_ENABLED + "_" + currentUserId, default_enable);
    }

}
