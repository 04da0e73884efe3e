package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK's activity-result relay; the stand-in's dialogs answer at once, so no result waits here. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
