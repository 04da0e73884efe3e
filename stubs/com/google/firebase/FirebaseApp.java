package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object: only the members the tree calls. Initializing keeps the
 * application context and answers the one default app.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }
}
