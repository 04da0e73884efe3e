/*
 * Turns a share task into Facebook share content and shows it through the Facebook SDK share
 * dialog, relaying the dialog's outcome to an XDGShareCallback. The constructor creates the
 * CallbackManager at once but builds and registers the ShareDialog in a Runnable posted to a
 * Handler, so the dialog is null until that Runnable runs. Results come back only when the host
 * forwards onActivityResult here, which passes them to the CallbackManager and on to the
 * registered FacebookCallback. share picks the content kind from the holder's share type, and
 * release drops both SDK objects so later shows and results are ignored.
 */
package com.xd.share.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.ArrayList;
import java.util.List;

public class FacebookShareTaskImpl implements IShareTask {

    /**
     * Receives forwarded activity results and dispatches them to the callback registered on
     * mShareDialog; set to null by release.
     */
    private CallbackManager mCallbackManager;

    /**
     * Assigned only inside the posted Runnable, so it stays null between construction and that
     * Runnable running.
     */
    private ShareDialog mShareDialog;

    private XDGShareCallback shareCallback;

    public FacebookShareTaskImpl(final ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {

        mCallbackManager = CallbackManager.Factory.create();

        this.shareCallback = xdgShareCallback;

        // A no-argument Handler binds to the calling thread's Looper, so the constructor must run
        // on a thread that has one; the dialog is created on that thread's next loop pass.
        final Handler mainHandler = new Handler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                mShareDialog = new ShareDialog(shareFragment);

                // Each SDK outcome maps to one XDGShareCallback method; every call checks for null
                // because the constructor accepts a null callback.
                mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (null != shareCallback)
                            shareCallback.shareSuccess();
                    }

                    @Override
                    public void onCancel() {
                        if (null != shareCallback)
                            shareCallback.shareCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.printStackTrace();
                        if (null != shareCallback)
                            shareCallback.shareFailed(error.getMessage());
                    }
                });
            }
        });
    }

    /**
     * The guard covers both a dialog not yet created by the posted Runnable and a released task;
     * in either case the content is dropped with no callback. AUTOMATIC mode leaves the choice of
     * share UI to the SDK.
     */
    private void show(ShareContent shareContent) {

        if (null != mShareDialog)
            mShareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * The host must forward its results here, otherwise the FacebookCallback never fires and the
     * caller never hears the outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mCallbackManager)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        // After release both show and onActivityResult become no-ops; shareCallback itself is
        // kept.
        mCallbackManager = null;
        mShareDialog = null;
    }

    /**
     * 创建一个分享任务
     */
    @Override
    public void share(ShareTask shareTask) {

        // Stays null when a branch reports failure without returning, so the final null check then
        // skips show.
        ShareContent shareContent = null;

        final ShareHolder shareHolder = shareTask.holder();

        // Types: 1 is a bare link, 3 a link with the message as quote, 2 in-memory bitmaps, 4 an
        // image Uri; any other value fails.
        switch (shareHolder.getShareType()) {
            // link only
            case 1: {
                shareContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareHolder.getLinkUrlString()))
                        .build();
                break;
            }
            // link with message as quote
            case 3: {
                shareContent = new ShareLinkContent.Builder()
                        .setQuote(shareHolder.getMessage())
                        .setContentUrl(Uri.parse(shareHolder.getLinkUrlString()))
                        .build();
                break;
            }
            // bitmaps
            case 2: {

                // Null bitmaps are skipped, so the photo list may be shorter than the input or
                // empty.
                final List<SharePhoto> photos = new ArrayList<>();
                for (Bitmap bitmap : shareHolder.getBitmap()) {

                    if (null == bitmap)
                        continue;

                    final SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();
                    photos.add(photo);
                }

                final SharePhotoContent.Builder builder = new SharePhotoContent.Builder()
                        .addPhotos(photos);

                shareContent = builder.build();
                break;
            }
            // image uri
            case 4: {

                final Uri imageUri = shareHolder.getImageUri();
                if (null == imageUri) {
                    if (null != shareCallback)
                        shareCallback.shareFailed("facebook share error, imageUri is null.");
                    return;
                }

                final SharePhotoContent.Builder builder;
                if (FileUtils.isContentScheme(imageUri) || FileUtils.isFileScheme(imageUri)) {
                    final SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(imageUri)
                            .build();

                    builder = new SharePhotoContent.Builder()
                            .addPhoto(photo);
                    shareContent = builder.build();

                } else {

                    // Other schemes are treated as a plain path: first looked up as a content Uri
                    // for that path, then decoded directly as a file.
                    try {

                        final String imagePath = imageUri.getPath();

                        // A non-null result means a content Uri was found for the path; null falls
                        // through to decoding the file itself.
                        final Uri newImageContentUri = FileUtils.getImageContentUriByFilePath(LifeUtil.getApp(), imagePath);
                        if (newImageContentUri != null) {
                            final SharePhoto photo = new SharePhoto.Builder()
                                    .setImageUrl(newImageContentUri)
                                    .build();

                            builder = new SharePhotoContent.Builder()
                                    .addPhoto(photo);
                            shareContent = builder.build();

                        } else {
                            // decodeFile returns null when the file is missing or not a decodable
                            // image; that case reports failure without returning, leaving
                            // shareContent null so show is skipped.
                            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            if (null != bitmap) {
                                final SharePhoto photo = new SharePhoto.Builder()
                                        .setBitmap(bitmap)
                                        .build();

                                builder = new SharePhotoContent.Builder()
                                        .addPhoto(photo);

                                shareContent = builder.build();
                            } else if (null != shareCallback) {
                                shareCallback.shareFailed("facebook share error, image cannot be resolved.");
                            }
                        }

                    } catch (Throwable e) {
                        // Catching Throwable also covers Errors such as OutOfMemoryError while
                        // decoding; the message is logged and reported before returning.
                        e.printStackTrace();
                        final String msg = "facebook share error: " + e.getMessage();
                        TDSLogger.e(msg);
                        if (null != shareCallback)
                            shareCallback.shareFailed(msg);

                        return;
                    }
                }

                break;
            }

            default:
            {
                if (null != shareCallback)
                    shareCallback.shareFailed("unsupported share type:" + shareHolder.getShareType());
                return;
            }
        }

        // Every failure branch either returned or left shareContent null, so show is reached only
        // with built content.
        if (shareContent != null)
            show(shareContent);
    }
}
