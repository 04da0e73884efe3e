/*
 * Runs one Twitter share and reports its outcome. onCreate reads the link, message and image Uri
 * extras, registers a receiver for the composer's upload and cancel broadcasts, then starts a
 * composer intent or, failing that, a direct-message intent for a result. The outcome leaves this
 * activity only through sendResult: 0 for success, 1 with reason "User Cancel", -1 with a failure
 * reason. isTwitterShareAuthorized decides which path reports: the receiver on the composer path,
 * onActivityResult on the DM path.
 */
package com.xd.share.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

public class TwitterShareActivity extends Activity {

    // 分享请求码
    private final static int TWITTER_SHARE_REQUEST_CODE = 1001;

    /**
     * Intent extra keys read in onCreate. All are string extras, and the image one is turned into
     * a Uri with Uri.parse.
     */
    public final static String URI_EXTRA_STR_PARAMS = "uri_extra_params";
    public final static String MESSAGE_EXTRA_STR_PARAMS = "message_extra_params";
    public final static String IMAGE_URI_EXTRA_STR_PARAMS = "image_uri_extra_params";

    /**
     * Channel name used by sendResult, alongside the fixed "twitter_share_broadcast" channel.
     */
    public final static String TWITTER_SHARE_BROADCAST_NAME = "broadcast_twitter_share";

    private BroadcastReceiver mTwitterShareResultReceiver;

    /**
     * Set only in createComposerIntent, once a non-null session object is found. While true,
     * onActivityResult ignores the result and the composer broadcasts decide the outcome.
     */
    private boolean isTwitterShareAuthorized = false;

    /**
     * Builds the composer intent only when the session manager and its active session are both non-null; that
     * object is passed to the builder as the session. The text is the message, then a space, then
     * the link normalized through URI.toURL. For example, message "hi" with an empty link gives
     * "hi", and with both empty no text is set. A link that cannot be converted is left out of the
     * text. Other exceptions make it return null.
     */
    private Intent createComposerIntent(String link, String message, Uri imageUri) {
        try {
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            if (sessionManager != null) {
                TwitterSession session = sessionManager.getActiveSession();
                if (session != null) {
                    isTwitterShareAuthorized = true;
                    ComposerActivity.Builder builder = new ComposerActivity.Builder(TwitterShareActivity.this).session(session);
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(message)) {
                        stringBuilder.append(message);
                    }
                    if (!TextUtils.isEmpty(link)) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(' ');
                        }
                        try {
                            stringBuilder.append(URI.create(link).toURL().toString());
                        } catch (MalformedURLException | IllegalArgumentException e) {
                            // A link that fails here is left out of the text, but the message is
                            // still shared.
                            e.printStackTrace();
                        }
                    }
                    if (stringBuilder.length() > 0) {
                        builder.text(stringBuilder.toString());
                    }
                    if (imageUri != null) {
                        builder.image(createTwitterComposerShareUri(imageUri));
                    }
                    return builder.createIntent();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Fallback when no composer intent could be built. Link, image and message go to separate
     * builder setters instead of one text. A link that cannot be converted to a URL is left out,
     * and the rest is still shared.
     */
    private Intent createDMIntent(String link, String message, Uri imageUri) {
        TweetComposer.Builder builder = new TweetComposer.Builder(TwitterShareActivity.this);
        if (!TextUtils.isEmpty(link)) {
            try {
                builder.url(URI.create(link).toURL());
            } catch (MalformedURLException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (imageUri != null) {
            builder.image(createTwitterDMFileProviderShareUri(imageUri));
        }
        if (!TextUtils.isEmpty(message)) {
            builder.text(message);
        }
        return builder.createIntent();
    }

    private Intent createShareIntent(String link, String message, Uri imageUri) {
        // Composer first; a null result covers both a missing session and a failure, and either
        // case switches to the DM intent.
        Intent shareIntent = createComposerIntent(link, message, imageUri);
        if (shareIntent == null) {
            shareIntent = createDMIntent(link, message, imageUri);
        }
        return shareIntent;
    }

    private void sendResult(int errorCode, Map<String, Object> extraData) {
        // The same code and map go out on both channel names, so listeners on either receive them,
        // and then the activity finishes.
        SimpleLocalBroadcastManager
                .getBroadCastManager("twitter_share_broadcast")
                .sendBroadcast(errorCode, extraData);
        SimpleLocalBroadcastManager
                .getBroadCastManager(TWITTER_SHARE_BROADCAST_NAME)
                .sendBroadcast(errorCode, extraData);
        finish();
    }

    /**
     * Content and file Uris pass through unchanged. Anything else is treated as a file path. For
     * example, Uri.parse("/sdcard/x.png") has no scheme, and its path is looked up. A media
     * content Uri from FileUtils is preferred, then a file Uri if the file exists, otherwise the
     * original Uri. Errors are logged and also fall back to the original Uri.
     */
    private Uri createTwitterComposerShareUri(Uri cacheImageUri) {
        if (cacheImageUri == null) {
            XDLogger.w("your share uri is null, we'll ignore it.");
            return null;
        }
        Uri targetUri = cacheImageUri;
        if (!FileUtils.isContentScheme(cacheImageUri) && !FileUtils.isFileScheme(cacheImageUri)) {
            try {
                Uri imageUri = FileUtils.getImageContentUriByFilePath(TwitterShareActivity.this, cacheImageUri.getPath());
                if (imageUri != null) {
                    targetUri = imageUri;
                } else {
                    File imageFile = new File(cacheImageUri.getPath());
                    if (imageFile.exists()) {
                        targetUri = Uri.fromFile(imageFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                XDLogger.e("createTwitterComposerShareUri error: " + e.getMessage());
            }
        }
        return targetUri;
    }

    /**
     * Same resolution as createTwitterComposerShareUri, except that an existing file is passed to
     * FileProvider.g with the authority getPackageName() + ".fileprovider" instead of
     * Uri.fromFile.
     */
    private Uri createTwitterDMFileProviderShareUri(Uri cacheImageUri) {
        if (cacheImageUri == null) {
            XDLogger.w("your share uri is null, we'll ignore it.");
            return null;
        }
        Uri targetUri = cacheImageUri;
        if (!FileUtils.isContentScheme(cacheImageUri) && !FileUtils.isFileScheme(cacheImageUri)) {
            try {
                Uri imageUri = FileUtils.getImageContentUriByFilePath(TwitterShareActivity.this, cacheImageUri.getPath());
                if (imageUri != null) {
                    targetUri = imageUri;
                } else {
                    File imageFile = new File(cacheImageUri.getPath());
                    if (imageFile.exists()) {
                        targetUri = FileProvider.getUriForFile(TwitterShareActivity.this, getPackageName() + ".fileprovider", imageFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                XDLogger.e("createTwitterDMShareUri error: " + e.getMessage());
            }
        }
        return targetUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the DM path reports here. RESULT_OK maps to 0, and any other result code maps to 1
        // with reason "User Cancel".
        if (TWITTER_SHARE_REQUEST_CODE == requestCode && !isTwitterShareAuthorized) {
            if (resultCode == Activity.RESULT_OK) {
                sendResult(0, Collections.<String, Object>emptyMap());
            } else {
                sendResult(1, Collections.<String, Object>singletonMap("reason", "User Cancel"));
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is created and registered at most once per instance and is unregistered in
        // onDestroy.
        if (mTwitterShareResultReceiver == null) {
            mTwitterShareResultReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(action)) {
                            XDLogger.i("onReceive upload success action");
                            sendResult(0, Collections.<String, Object>emptyMap());
                        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(action)) {
                            XDLogger.i("onReceive upload failure action");
                            Intent retryIntent = intent.getParcelableExtra("EXTRA_RETRY_INTENT");
                            sendResult(-1, Collections.<String, Object>singletonMap("reason", "Twitter share failed with a TwitterException"));
                        } else {
                            // The only other action in the filter is TWEET_COMPOSE_CANCEL, so this
                            // branch reports a user cancel.
                            XDLogger.i("onReceive other action: " + action);
                            sendResult(1, Collections.<String, Object>singletonMap("reason", "User Cancel"));
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
            filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
            filter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 及以上注册接收器需指定导出标志
                registerReceiver(mTwitterShareResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mTwitterShareResultReceiver, filter);
            }
        }
        try {
            Intent intent = getIntent();
            // Missing extras default to empty strings. TextUtils.isEmpty later treats empty and
            // null alike.
            String link = intent.hasExtra(URI_EXTRA_STR_PARAMS) ? intent.getStringExtra(URI_EXTRA_STR_PARAMS) : "";
            String message = intent.hasExtra(MESSAGE_EXTRA_STR_PARAMS) ? intent.getStringExtra(MESSAGE_EXTRA_STR_PARAMS) : "";
            Uri imageUri = intent.hasExtra(IMAGE_URI_EXTRA_STR_PARAMS) ? Uri.parse(intent.getStringExtra(IMAGE_URI_EXTRA_STR_PARAMS)) : null;
            Intent shareIntent = createShareIntent(link, message, imageUri);
            // Started for a result so that onActivityResult can match the DM outcome by
            // TWITTER_SHARE_REQUEST_CODE.
            startActivityForResult(shareIntent, TWITTER_SHARE_REQUEST_CODE);
        } catch (Exception e) {
            // Any failure while reading extras, building or starting the intent ends the share
            // with code -1 and the exception message as reason.
            XDLogger.e("Twitter share error: " + e.getMessage());
            sendResult(-1, Collections.<String, Object>singletonMap("reason", e.getMessage()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        if (mTwitterShareResultReceiver != null) {
            unregisterReceiver(mTwitterShareResultReceiver);
        }
    }
}
