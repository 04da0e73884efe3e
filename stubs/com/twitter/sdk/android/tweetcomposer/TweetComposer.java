package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/** Stand-in for Twitter Kit's tweet composer: an intent that sends the text, link and image to the Twitter app. */
public class TweetComposer {
    public static class Builder {
        private String text = "";
        private URL url;
        private Uri image;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        /**
         * The stub always targets the Twitter app, while Twitter Kit's builder falls back to a web
         * tweet intent when that app is not installed.
         */
        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android")
                    .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
            if (image != null) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
