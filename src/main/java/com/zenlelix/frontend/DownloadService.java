/*
 * Starts a file download described by intent extras and shows its progress in a notification. Each
 * start request passes its intent to startDownload, which reads the package, patch info, URL,
 * folder, file and prompt text. It creates a DownloadNotifyUtil, initializes its notification and
 * starts the tracked download with callbacks that only call GameActivity.Log.c. Bound clients get
 * the service itself through DownloadBinder and can call isDownloadComplete or
 * clearDownloadNotify, both of which act on the most recently created task. On API 28 and above,
 * the service runs in the foreground under a placeholder notification.
 */
package com.zenlelix.frontend;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.epicgames.ue4.GameActivity;

import java.io.File;

public class DownloadService extends Service {
    /**
     * This is the same key startDownload reads the package name with, although that method writes
     * the literal out.
     */
    public static final String extraPackage = "download_package";
    private final IBinder binder = new DownloadBinder();
    /**
     * Replaced on every start request and null until the first one, which isDownloadComplete
     * treats as finished.
     */
    private DownloadNotifyUtil downloadTask = null;

    /**
     * Hands a bound client a direct reference to this instance, which only works for a client in
     * the same process.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }   //DownloadBinder

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created before startForeground because the notification is built on that
        // channel id.
        if (Build.VERSION.SDK_INT >= 28) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("").setContentText("").setColor(ContextCompat.getColor(this, android.R.color.transparent)).
            setSmallIcon(ContextCompat.getColor(this, android.R.color.transparent)).
                                                           build();
            // Notification id 1 ties this notification to the foreground state that onTimeout
            // later drops with stopForeground(true).
            startForeground(1, notification);
        }
        GameActivity.Log.c("DownloadService onCreate");
    }   //onCreate

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        GameActivity.Log.c("DownloadService onStartCommand: " + startId);
        startDownload(intent);
        // The super call's return value sets the restart policy; the null check in startDownload
        // covers the null intent the system can deliver when it restarts a sticky service.
        return super.onStartCommand(intent, flags, startId);
    }   //onStartCommand

    public void clearDownloadNotify() {
        GameActivity.Log.c("Java Clear DonwloadNotifyService ");

        // Does nothing before the first download has been started.
        if (downloadTask != null) {
            downloadTask.clearNotification();
        }
    }

    public void startDownload(Intent intent) {
        if (intent != null) {
            // Any extra may be null if the sender omitted it; the values are passed on to
            // DownloadNotifyUtil unchecked.
            String download_package = intent.getStringExtra("download_package");
            String download_patchInfo = intent.getStringExtra("download_patchinfo");
            String download_url = intent.getStringExtra("download_url");
            String download_folder = intent.getStringExtra("download_folder");
            String download_file = intent.getStringExtra("download_file");
            String download_promptinfo = intent.getStringExtra("download_promptinfo");

            GameActivity.Log.c("DownloadService download_package: " + download_package);
            GameActivity.Log.c("DownloadService download_patchInfo: " + download_patchInfo);
            GameActivity.Log.c("DownloadService download_url: " + download_url);
            GameActivity.Log.c("DownloadService download_folder: " + download_folder);
            GameActivity.Log.c("DownloadService download_file: " + download_file);
            GameActivity.Log.c("DownloadService download_promptinfo: " + download_promptinfo);

            // Each call builds a new task and drops the reference to any earlier one, so later
            // status queries see only this download.
            downloadTask = new DownloadNotifyUtil(7);
            // The download starts only if the notification could be set up; otherwise only the
            // failure line below runs.
            if (downloadTask.initNotification(this, download_package, "TorchlightHotUpdate", "Downloading...", "Downloading...", false, false, false)) {

                downloadTask.startNotifyProgress(download_patchInfo, download_url, download_folder, download_file, download_promptinfo, new DownloadNotifyUtil.DownloadCallback() {
                    @Override
                    public void onFailure(Throwable error, int errorNo, String message) {
                        GameActivity.Log.c("DownloadService Failed: " + errorNo + " " + message);
                    }

                    @Override
                    public void onSuccess(File file) {
                        GameActivity.Log.c("DownloadService Finished");
                    }
                });

                GameActivity.Log.c("DownloadService StartDownload currentNotify.NotifyProgress");
            } else {
                GameActivity.Log.c("DownloadService Failed: init failed");
            }
        }
    }   //startDownload

    public boolean isDownloadComplete() {
        // Also true when no download has ever been started.
        return downloadTask != null ? downloadTask.isDownloadFinished() : true;
    }

    /**
     * Called by the system when the foreground service runs past its time limit. The service
     * leaves the foreground and removes its notification, stops itself, and passes the event to
     * GameActivity.Get().nativeReportException.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        GameActivity.Log.c("DownloadService onTimeout");
        // Mirrors onCreate, which entered the foreground only on API 28 and above.
        if (Build.VERSION.SDK_INT >= 28) {
            stopForeground(true);
        }
        stopSelf();
        GameActivity.Get().nativeReportException("DownloadService onTimeout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameActivity.Log.c("DownloadService onDestroy");
    }   //onDestroy
}   //DownloadService
