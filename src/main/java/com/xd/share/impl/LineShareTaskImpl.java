package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.sdk.core.utils.ActivityUtils;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.Map;

public class LineShareTaskImpl implements IShareTask {

    /**
     * Result codes for broadcasts on LINE_SHARE_BROADCAST; any code other than LINE_SHARE_SUCCESS
     * is treated as failure, so LINE_SHARE_FAIL is never compared by value here.
     */
    public static final int LINE_SHARE_SUCCESS = 0;
    public static final int LINE_SHARE_FAIL = 1;

    /**
     * Channel key passed to SimpleLocalBroadcastManager.getBroadCastManager; share, the receiver
     * and release all use it.
     */
    public static final String LINE_SHARE_BROADCAST = "line_share_broadcast";

    private ShareFragment shareFragment;

    private XDGShareCallback xdgShareCallback;

    public LineShareTaskImpl(ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = xdgShareCallback;
    }

    /**
     * Empty: this flow takes its outcome from the broadcast receiver and direct callbacks rather
     * than activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {

        // Clears the receiver on the LINE channel, covering the case where no broadcast arrived to
        // unregister it.
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST)
                .unRegisterReceiver();
    }

    @Override
    public void share(ShareTask shareTask) {

        final Activity activity = shareFragment.getActivity();
        // Reports failure and returns before registering the receiver.
        if (!ActivityUtils.isActivityAlive(activity)) {
            if (xdgShareCallback != null)
                xdgShareCallback.shareFailed("activity is not alive");
            return;
        }

        // One-shot: it unregisters itself after delivering a single result.
        final SimpleLocalBroadcastManager.BroadcastReceiver receiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int resultCode, Map<String, Object> data) {
                if (xdgShareCallback != null) {
                    if (resultCode == LINE_SHARE_SUCCESS)
                        xdgShareCallback.shareSuccess();
                    else
                        xdgShareCallback.shareFailed("");
                }

                SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST)
                        .unRegisterReceiver();
            }
        };

        // Registered before any launch so a broadcast sent during the LINE flow is not missed; it
        // stays until a broadcast arrives or release is called.
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST)
                .registerReceiver(receiver);
        try {
            final ShareHolder shareHolder = shareTask.holder();

            // The inner catch handles everything from building and launching the intent; the outer
            // one sees only exceptions from shareTask.holder() or from the inner catch block
            // itself.
            try {
                int shareType = shareHolder.getShareType();

                // 3 and 1 are the link types, 4 is an image uri
                if (shareType == 3 || shareHolder.getShareType() == 1) {
                    // Example: message "Hi" and URL "u" give the text "Hi u"; with only one of
                    // them there is no space, and with neither the text is empty.
                    StringBuilder text = new StringBuilder();

                    final String shareMessage = shareHolder.getMessage();
                    if (!TextUtils.isEmpty(shareMessage)) {
                        text.append(shareMessage);
                    }

                    final String shareUrl = shareHolder.getLinkUrlString();
                    if (!TextUtils.isEmpty(shareUrl)) {
                        if (text.length() > 0)
                            text.append(' ');
                        text.append(shareUrl);
                    }

                    // The text is concatenated onto the prefix without URL-encoding before
                    // Uri.parse.
                    Uri uri = Uri.parse("line://msg/text/" + text);
                    // Request code 0 is not consumed anywhere, since onActivityResult is empty.
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 0);

                    // Success is reported as soon as the activity starts, not when LINE confirms
                    // the send.
                    if (xdgShareCallback != null)
                        xdgShareCallback.shareSuccess();

                } else if (shareHolder.getShareType() == 4) {

                    final Uri shareUri = shareHolder.getImageUri();
                    if (shareUri == null) {
                        // Thrown so the inner catch reports it, giving the message "LINE share
                        // failed: share image uri is null.".
                        throw new IllegalArgumentException("share image uri is null.");
                    }

                    final String shareImgPath = createLINEShareImage(activity, shareUri);
                    String shareImgUrl = "line://msg/image" + shareImgPath;

                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareImgUrl)));

                    if (xdgShareCallback != null)
                        xdgShareCallback.shareSuccess();

                } else {

                    // Type 2 and any unknown value end here and are reported through the inner
                    // catch.
                    throw new IllegalArgumentException("Unsupported share type: " + shareHolder.getShareType());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (xdgShareCallback != null)
                    xdgShareCallback.shareFailed("LINE share failed: " + e.getMessage());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            if (xdgShareCallback != null)
                xdgShareCallback.shareFailed(e.getMessage());
        }
    }

    private String createLINEShareImage(Activity activity, Uri shareUri) {

        if (shareUri == null) {
            TDSLogger.w("your share uri is null.");
            return null;
        }

        // Null from getMatchedPath means no match, so the Uri's own path component is used
        // instead; getPath itself can be null for opaque Uris.
        final String matchedPath = FileUtils.getMatchedPath(activity, shareUri);
        if (matchedPath != null)
            return matchedPath;

        return shareUri.getPath();
    }
}
