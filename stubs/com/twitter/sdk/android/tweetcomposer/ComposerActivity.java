package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/** Stand-in for Twitter Kit's in-app composer: its builder makes the intent that opens it. */
public class ComposerActivity extends Activity {
    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            intent.putExtra("user_id", session.getId());
            return this;
        }

        public Builder text(String text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            return this;
        }

        /**
         * The stub returns the intent even without a session, while Twitter Kit's builder throws
         * IllegalStateException when no session was set.
         */
        public Intent createIntent() {
            return intent;
        }
    }
}
