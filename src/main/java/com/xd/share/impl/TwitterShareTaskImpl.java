/*
 * Shares to Twitter by launching TwitterShareActivity with the holder's message, link and image
 * Uri as string extras, then waits for the outcome on the local broadcast channel
 * TWITTER_SHARE_BROADCAST. The receiver is registered before the activity starts; it maps code 0
 * to success, 1 to cancel and anything else to failure carrying the broadcast's "reason" entry,
 * then unregisters itself. If launching throws, failure is reported and the receiver is removed at
 * once. release unregisters the channel's receiver for teardown when no result arrived.
 */
package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.share.bridge.TwitterShareActivity;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.Map;

public class TwitterShareTaskImpl implements IShareTask {

    public static final String TWITTER_SHARE_BROADCAST = "twitter_share_broadcast";

    /**
     * Codes a result broadcast is expected to carry; only SUCCESS and CANCEL are compared, so any
     * other value counts as failure.
     */
    public static final int TWITTER_SHARE_SUCCESS = 0;
    public static final int TWITTER_SHARE_CANCEL = 1;
    public static final int TWITTER_SHARE_FAIL = -1;

    private XDGShareCallback xdgShareCallback;

    private ShareFragment shareFragment;

    public TwitterShareTaskImpl(ShareFragment fragment, XDGShareCallback shareCallback) {
        this.shareFragment = fragment;
        this.xdgShareCallback = shareCallback;
    }

    /**
     * Empty: the activity is launched with startActivity, so no result comes back this way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 解绑广播
     */
    @Override
    public void release() {

        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST)
                .unRegisterReceiver();
    }

    /**
     * 创建一个分享任务
     */
    @Override
    public void share(ShareTask shareTask) {

        final Activity activity = shareFragment.getActivity();
        // Checked before registering, so a dead activity leaves no receiver behind.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            if (xdgShareCallback != null)
                xdgShareCallback.shareFailed("activity is finishing.");
            return;
        }

        final SimpleLocalBroadcastManager.BroadcastReceiver receiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> data) {
                if (xdgShareCallback != null) {
                    if (resultCode == TwitterShareTaskImpl.TWITTER_SHARE_SUCCESS)
                        xdgShareCallback.shareSuccess();
                    else if (resultCode == TwitterShareTaskImpl.TWITTER_SHARE_CANCEL)
                        xdgShareCallback.shareCancel();
                    else {
                        // The fallback applies only when the broadcast has no data map; a map
                        // without "reason" yields a null message.
                        String failMsg = "Unknown error.";
                        if (data != null)
                            failMsg = (String) data.get("reason");
                        xdgShareCallback.shareFailed(failMsg);
                    }
                }

                SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST)
                        .unRegisterReceiver();
            }
        };

        // Must precede startActivity so a result broadcast sent soon after launch is not lost.
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST)
                .registerReceiver(receiver);

        try {
            final ShareHolder shareHolder = shareTask.holder();
            final Intent shareIntent = new Intent(activity, TwitterShareActivity.class);
            // Each extra is added only when present, so the activity sees a missing key rather
            // than an empty or null value.
            if (!TextUtils.isEmpty(shareHolder.getMessage()))
                shareIntent.putExtra(TwitterShareActivity.MESSAGE_EXTRA_STR_PARAMS, shareHolder.getMessage());

            if (!TextUtils.isEmpty(shareHolder.getLinkUrlString()))
                shareIntent.putExtra(TwitterShareActivity.URI_EXTRA_STR_PARAMS, shareHolder.getLinkUrlString());

            if (shareHolder.getImageUri() != null) {
                shareIntent.putExtra(TwitterShareActivity.IMAGE_URI_EXTRA_STR_PARAMS, shareHolder.getImageUri().toString());
            }

            activity.startActivity(shareIntent);

        } catch (Exception e) {
            // The activity never started, so the receiver is removed here rather than left waiting
            // for a broadcast or release.
            Log.e("TDSLogger", "[ TDSLogger ]" + e.getMessage());
            if (xdgShareCallback != null)
                xdgShareCallback.shareFailed("");
            SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST)
                    .unRegisterReceiver();
        }
    }
}
