/*
 * Runs a download of several files, one after another, while showing its progress in a
 * notification, with the work driven from a background HandlerThread. startNotifyProgress splits
 * space-separated URL, file and prompt lists, loads the JSON download record and posts a tick
 * runnable. Once a second the tick verifies any finished file, watches connectivity and
 * Wi-Fi/mobile switches, restarts stalled transfers and starts the file at the current index
 * through HttpDownloader. The HTTP callbacks update the shared DownloadInfo and DownloadState
 * fields, write byte counts back into the record and hand each completed file to the tick through
 * fileReady; verifyFile then checks size and MD5 before moving to the next index. initNotification
 * must run before startNotifyProgress, because it sets the context, managers and builder that
 * every notification update uses.
 */
package com.zenlelix.frontend;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;
import com.zenlelix.frontend.http.HttpCallback;
import com.zenlelix.frontend.http.HttpHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint checks are suppressed for the whole class; calls to newer platform APIs are guarded
 * by the explicit SDK_INT checks in initNotification and showNotification.
 */
@SuppressLint({"NewApi"})
public class DownloadNotifyUtil {

    // Used for both notify and startForeground, so every progress update replaces the same
    // notification entry.
    private int notificationId;
    //错误关键字
    private final String errorMd5Key = "Error_Md5";
    // Reported when a failed transfer leaves a file on disk larger than the size in the record.
    private final String errorAnomalKey = "Error_Download_Anomal";
    // Reported when onLoading sees more bytes than the record's size for the current file.
    private final String errorRepeatKey = "Error_Repeat_Download";
    // Reported, together with nativeReportStorage, when a transfer fails because storage is full.
    private final String errorSpaceKey = "Error_Space_Not_Enough";

    //下载状态
    private final int stateIdle = 0;
    private final int stateRunning = 1;
    private final int stateWaiting = 2;
    private final int stateError = 3;
    private final int statePaused = 4;

    // Delay between ticks; the tick reposts itself with this delay until isDownloadFinished
    // returns true.
    private final long tickIntervalMs = 1000;
    //超过5s未收到下载数据则重建HTTP连接
    private final long timeoutMs = 5000;
    //通知渠道ID
    private String channelId = "torchlightChannelId";
    //通知渠道名
    private String channelName = "Torchlight:Infinite";

    // Set by initNotification; on API 28 and above showNotification casts it to Service, so it
    // must then be a Service instance.
    private Context context = null;
    private ConnectivityManager connectivityManager = null;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private NotificationCompat.Builder notificationBuilder = null;
    private DownloadCallback callback = null;
    //轮询线程
    private HandlerThread handlerThread = null;
    // Bound to handlerThread's looper; clearNotification sets it to null under the shared monitor,
    // which stops a running tick from reposting itself.
    private Handler handler = null;
    // Created once and reused across later startNotifyProgress calls, because the runnable only
    // reads the shared fields.
    private Runnable tickRunnable = null;
    //HTTP下载器
    private HttpDownloader downloader = new HttpDownloader();
    // Non-null while a transfer is active; startDownloading only starts a transfer when this is
    // null, and stopDownloadHttp cancels it and clears it.
    private HttpHandler downloadHandler = null;
    //下载状态
    private DownloadState state = new DownloadState();
    //下载文件信息
    private DownloadInfo info = new DownloadInfo();
    //线程锁
    private DownloadNotifyUtil lock = null;

    public DownloadNotifyUtil(int nNotifyId) {
        this.notificationId = nNotifyId;
        this.lock = this;
    }

    // onFailure is forwarded from every HTTP failure; onSuccess is called with null once after the
    // last file passes verification.
    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure(Throwable t, int errorNo, String strMsg);
    }

    // urls and files are index-parallel. promptInfos is read at positions 0 to 4 as notification
    // titles: 0 while downloading, 1 while verifying, 2 when all files pass, 3 after a failed
    // check and 4 when paused. The prompt string therefore needs at least five space-separated
    // tokens.
    private class DownloadInfo {
        //Patch 数组，包含Patch名，大小，MD5等
        public JSONArray patchesArray = new JSONArray();
        /**
         * Same length as files; startNotifyProgress only starts the tick when the two lengths
         * match.
         */
        public String[] urls = {};
        public String[] files = {};
        public String[] promptInfos = {};
        //当前下载文件下标
        public int index = 0;
        //下载速度（字节/秒）
        public long speed = 0;
        //当前文件大小
        public long fileSize = 0;
        //当前文件已下载大小
        public long downloadedSize = 0;
        //上次收到下载数据的时间
        public long startTime = 0;
        //累计下载耗时（秒）
        public float progress = 0;
        //是否按全部文件的总进度显示
        public boolean supportsResume = true;
        //下载记录文件路径
        public String patchInfoPath;
        //下载文件保存目录
        public String downloadFolder;
        //当前下标之前已下载完的文件大小之和
        public long totalDownloadedBefore = 0;
        //所有文件的总大小
        public long totalSize = 0;

        /**
         * Drives every "is there still work" decision; with 3 URLs, index 3 gives false, which
         * ends the tick loop and the callbacks' updates.
         */
        public Boolean hasMoreFiles() {
            return index < urls.length;
        }
    }

    // Flags shared by the tick and the HTTP callbacks. fileReady and downloadedFile are volatile
    // because the callbacks set them for the tick to read.
    private class DownloadState {
        //是否首次检测网络类型
        public Boolean firstNetworkCheck = false;
        //网络类型是否变化
        public Boolean networkChanged = true;
        /**
         * The prepare flags mark a native prompt that was deferred while the app was in the
         * background, and the tick retries them each second. The waiting flags mark a prompt that
         * has already been sent to the native side.
         */
        public Boolean prepareNativeReconnect = false;
        public Boolean waitingNativeReconnect = false;
        public Boolean prepareNativeReportException = false;
        public Boolean waitingNativeReportException = false;
        /**
         * lastMobile holds the network type that was taken as the baseline, and currentMobile
         * holds the type seen on the previous tick; the tick compares them to detect a switch.
         */
        public Boolean lastMobile = false;
        public Boolean currentMobile = false;
        public Boolean downloading = false;
        /**
         * A request that the next tick start the file at the current index.
         */
        public Boolean resumeDownload = false;
        /**
         * Passed to startDownloading as isResume; verifyFile sets it to false after a failed
         * check.
         */
        public Boolean resumeFlag = true;
        public volatile Boolean fileReady = false;
        public volatile File downloadedFile = null;
        /**
         * Holds the last stack trace stored by recordException, which is what
         * nativeReportException sends.
         */
        public String errorMessage = "N/A";
    }

    //校验下载完成的文件并上报
    private void verifyFile(File file) {
        // Clearing this first means the timeout check later in the same tick skips this file while
        // it is being verified.
        state.downloading = false;

        // A title with an indeterminate bar is shown while the checksum is computed.
        notificationBuilder.setContentTitle(info.promptInfos[1]).setProgress(0, 0, true);
        notificationBuilder.setContentText("");
        showNotification();

        String TargetMD5 = null;
        String CurrentMD5 = null;
        // The expected size comes from the record's PakFileSize entry for the current file.
        long DesiredFileSize = getFileSize(info.files[info.index]);
        long ActualFileSize = file.length();

        //先校验文件大小
        Boolean bPassed = (info.downloadedSize == DesiredFileSize) && (info.downloadedSize == ActualFileSize);
        // Example: record 1000, counted 1000 and on disk 998 gives a failure, and the MD5 step is
        // skipped.
        if (!bPassed) {
            GameActivity.Log.j("Java CheckFileIntegrity: Size Error, mDownloadInfo.DownloadLastSize: " + info.downloadedSize +
                    ", DesiredFileSize: " + DesiredFileSize + ", ActualFileSize: " + ActualFileSize);
        }

        //大小正确后再校验MD5
        if (bPassed) {
            TargetMD5 = getMd5(info.files[info.index]);
            // The path is built by plain concatenation, so downloadFolder must end with a path
            // separator.
            CurrentMD5 = Md5Util.getFileMd5(info.downloadFolder + info.files[info.index]);
            GameActivity.Log.c("Java CheckFileIntegrity  TargetMD5: " + TargetMD5);
            GameActivity.Log.c("Java CheckFileIntegrity CurrentMD5: " + CurrentMD5);
            bPassed = TargetMD5.equals(CurrentMD5);
            if (!bPassed) {
                GameActivity.Log.j("Java CheckFileIntegrity MD5 failed");
            }
        }

        if (bPassed) {
            // The next file then starts in resume mode.
            state.resumeFlag = true;

            //将该文件下载完成的信息写入下载记录
            writeDownloadRecord(info.files[info.index], info.downloadedSize);
            GameActivity.Log.c("Java CheckFileIntegrity success");
            GameActivity gameActivity=GameActivity.Get();
            // Zero sizes and speed tell the native side that this file is done; the last argument
            // names the file.
            gameActivity.nativeUpdateDownloadProcess(0,0, 0, info.progress, info.files[info.index]);
            // Advancing the index moves the whole state machine on to the next entry in urls and
            // files.
            info.index++;
            GameActivity.Log.c("Java CheckFileIntegrity Download file finished: " + info.index + " <= " + info.urls.length);
            if (info.hasMoreFiles()) {
                // Completed sizes add up here for the overall percentage: with files of 100 and
                // 200 bytes, after the first passes this is 100, so 50 bytes into the second shows
                // 150/300 = 50%.
                info.totalDownloadedBefore = info.totalDownloadedBefore + info.downloadedSize;
            } else {
                // Fills the bar to the full value; the sizes are cast to int for the progress API.
                notificationBuilder.setContentTitle(info.promptInfos[2]).setProgress((int) info.fileSize, (int) info.fileSize, false);

                notificationBuilder.setContentText("100%");
                showNotification();
                GameActivity.Log.c("Java CheckFileIntegrity Download all files finished!");
                // Called with null rather than a file, because it signals that all files are
                // complete.
                callback.onSuccess(null);

                //所有文件下载完成，通知ue
                gameActivity.nativeUpdateDownloadProcess(0,0,0,info.progress,"");
            }
        } else {
            GameActivity.Log.j("Java CheckFileIntegrity failed");
            // The retry of this file then starts without resume, and the index stays the same.
            state.resumeFlag = false;

            // The file on disk and its recorded byte count are both cleared, so the next transfer
            // starts from byte zero.
            file.delete();
            info.downloadedSize = 0;
            //清除该文件的下载记录，以便重新下载
            writeDownloadRecord(info.files[info.index], 0);
            notificationBuilder.setContentTitle(info.promptInfos[3]).setProgress(0, 0, false);
            notificationBuilder.setContentText("");
            showNotification();

            // Reloads fileSize for the same index; the block below then sets resumeDownload so the
            // next tick downloads this file again.
            resetDownloadHttp(true);
            GameActivity.Get().nativeReportError(errorMd5Key);
        }

        //还有文件未下载时，准备下载下一个文件
        if (info.hasMoreFiles()) {
            info.downloadedSize = 0;
            info.fileSize = getFileSize(info.files[info.index]);
            state.resumeDownload = true;
        }
    }

    // Uses binary units with strict thresholds: 1536 gives "1.50KB", and exactly 1024 gives
    // "1024B".
    private String formatBytes(Long bytes) {
        if (bytes > 1073741824L) {
            return String.format("%.2fGB", bytes / 1024.0 / 1024.0 / 1024.0);
        } else if (bytes > 1048576L) {
            return String.format("%.2fMB", bytes / 1024.0 / 1024.0);
        } else if (bytes > 1024) {
            return String.format("%.2fKB", bytes / 1024.0);
        }
        return bytes + "B";
    }

    // Linear search of the record by PatchPak; returns 0 when the name is missing or the JSON is
    // malformed, in which case the stack trace is stored in errorMessage.
    private long getDownloadedSize(String strPatchPakName) {
        GameActivity.Log.c("Java GetPatchInfoDownloadedSize: " + info.patchesArray.length() + " " + strPatchPakName);
        long DownloadedSize = 0;
        try {
            for (int i = 0; i < info.patchesArray.length(); i++) {
                JSONObject jObject = info.patchesArray.getJSONObject(i);
                if (strPatchPakName.equals(jObject.getString("PatchPak"))) {
                    DownloadedSize = jObject.getLong("DownloadedSize");
                    break;
                }
            }
        } catch (JSONException e) {
            recordException(e);
        }
        return DownloadedSize;
    }

    // Same lookup as getDownloadedSize, but returns PakFileSize, or 0 when the name is not found.
    private long getFileSize(String strPatchPakName) {
        GameActivity.Log.c("Java GetPatchInfoFileSize: " + info.patchesArray.length() + " " + strPatchPakName);
        long FileSize = 0;
        try {
            for (int i = 0; i < info.patchesArray.length(); i++) {
                JSONObject jObject = info.patchesArray.getJSONObject(i);
                if (strPatchPakName.equals(jObject.getString("PatchPak"))) {
                    FileSize = jObject.getLong("PakFileSize");
                    break;
                }
            }
        } catch (JSONException e) {
            recordException(e);
        }
        return FileSize;
    }

    // Same lookup, but returns the PatchHash string, or an empty string when the name is not
    // found.
    private String getMd5(String strPatchPakName) {
        GameActivity.Log.c("Java GetPatchInfoMD5: " + info.patchesArray.length() + " " + strPatchPakName);
        String MD5 = "";
        try {
            for (int i = 0; i < info.patchesArray.length(); i++) {
                JSONObject jObject = info.patchesArray.getJSONObject(i);
                if (strPatchPakName.equals(jObject.getString("PatchPak"))) {
                    MD5 = jObject.getString("PatchHash");
                    break;
                }
            }
        } catch (JSONException e) {
            recordException(e);
        }
        return MD5;
    }

    // Entry point for a download session. It resets all counters and flags, cancels any earlier
    // transfer, loads the record and sums the total size, then starts a fresh looper thread
    // running the tick. Nothing downloads here directly: the first tick with an active network
    // starts the transfer.
    public void startNotifyProgress(String PatchInfoPath, String DownloadURL, String DownloadFolder, String DownloadFile, String DownLoadPrompt, DownloadCallback downloadCallback) {
        GameActivity.Log.c("DownloadNotifyUtil PatchInfoPath: " + PatchInfoPath);
        GameActivity.Log.c("DownloadNotifyUtil DownloadURL: " + DownloadURL);
        GameActivity.Log.c("DownloadNotifyUtil mDownloadInfo.DownloadFolder: " + DownloadFolder);
        GameActivity.Log.c("DownloadNotifyUtil DownloadFile: " + DownloadFile);
        GameActivity.Log.c("DownloadNotifyUtil download_promptinfo: " + DownLoadPrompt);
        this.callback = downloadCallback;
        info.index = 0;
        info.downloadFolder = DownloadFolder;
        info.patchInfoPath = PatchInfoPath;
        //以空格分隔多个文件
        info.urls = DownloadURL.split(" ");
        info.files = DownloadFile.split(" ");
        // Each prompt title must itself contain no spaces, because the whole prompt string is
        // split on spaces.
        info.promptInfos = DownLoadPrompt.split(" ");
        info.downloadedSize = 0;
        info.fileSize = 0;
        info.speed = 0;
        info.totalDownloadedBefore = 0;
        info.totalSize = 0;

        // firstNetworkCheck makes the first connected tick take its network type as the baseline;
        // networkChanged makes that tick go through the start/resume branch.
        state.networkChanged = state.firstNetworkCheck = true;
        state.prepareNativeReconnect = false;
        state.waitingNativeReconnect = false;
        state.prepareNativeReportException = false;
        state.waitingNativeReportException = false;
        state.lastMobile = false;
        state.currentMobile = false;
        state.downloading = false;
        state.fileReady = false;
        state.downloadedFile = null;

        // Cancels any transfer left over from an earlier session and replaces the downloader
        // before the new lists are used.
        resetDownloadHttp(true);

        //判断数据是否正确
        if (info.urls.length > 0 && info.urls.length == info.files.length) {
            if (info.hasMoreFiles()) {
                // If reading or parsing fails, patchesArray keeps its previous contents and the
                // size lookups then return 0.
                readDownloadRecord();

                //计算所有文件的总大小
                if (info.supportsResume) {
                    // Example: three files recorded at 10, 20 and 30 MB give a totalSize of 60 MB
                    // for the overall bar.
                    for (int i = 0; i < info.files.length; i++) {
                        info.totalSize += getFileSize(info.files[i]);
                    }
                }

                //每秒执行一次的轮询任务：校验文件、检测网络状态、启动或暂停下载
                if (tickRunnable == null) {
                    tickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //文件已下载完，进行校验
                                if (state.fileReady) {
                                    verifyFile(state.downloadedFile);
                                    // Cleared after verification so that the same file is not
                                    // verified again on the next tick.
                                    state.fileReady = false;
                                }

                                if (!state.fileReady) {
                                    // With no active network, control goes to the else branch at
                                    // the end, which pauses the transfer.
                                    Boolean bIsNetworkConnected = NetworkUtils.hasActiveNetwork(connectivityManager);

                                    GameActivity.Log.c("Java Tick checking network state, isNetworkConnected: " + bIsNetworkConnected +
                                            ", mDownloadState.bIsDownLoading: " + state.downloading + ", mDownloadState.bIsWaitingNativeReconnect: " +
                                            state.waitingNativeReconnect + ", mDownloadState.bIsWaitingNativeReportException: " + state.waitingNativeReportException);

                                    if (bIsNetworkConnected) {
                                        Boolean bIsMobile = NetworkUtils.isCellularNetwork(connectivityManager, true);

                                        //首次检测时记录初始网络类型
                                        if (state.firstNetworkCheck) {
                                            state.lastMobile = bIsMobile;
                                            state.firstNetworkCheck = false;
                                        }

                                        //网络类型变化时标记
                                        if (state.currentMobile != bIsMobile) {
                                            GameActivity.Log.c("Java Tick detect network type changed, isMobile: " + bIsMobile);

                                            state.networkChanged = true;
                                        }

                                        //后台时延迟的nativeReconnect
                                        if (state.prepareNativeReconnect) {
                                            // If Wi-Fi returns while a reconnect prompt is
                                            // deferred, the prompt is dropped and networkChanged
                                            // makes the normal resume path run.
                                            if (!bIsMobile) {
                                                GameActivity.Log.c("Java nativeReconnect canceled due to wifi turn on in background");
                                                state.prepareNativeReconnect = false;
                                                state.networkChanged = true;
                                            } else {
                                                GameActivity.Log.c("Java Pause downloading on mDownloadState.bPrepareNativeReconnect");
                                                // Still on mobile data, so the transfer stays paused
                                                // and the prompt is tried again; it only goes out
                                                // once the app is in the foreground.
                                                pauseDownload();

                                                if (tryForegroundReconnect()) {
                                                    GameActivity.Get().nativeReconnect();
                                                }
                                            }
                                        }

                                        //后台时延迟的nativeReportException
                                        if (state.prepareNativeReportException) {
                                            GameActivity.Log.c("Java Pause downloading on mDownloadState.bPrepareNativeReportException");

                                            // A deferred exception report also keeps the transfer
                                            // paused until it can be sent in the foreground.
                                            pauseDownload();

                                            if (tryForegroundReportException()) {
                                                GameActivity.Get().nativeReportException(state.errorMessage);
                                            }
                                        }

                                        state.currentMobile = bIsMobile;

                                        // Network changes are acted on only when no native prompt
                                        // is pending or awaiting a reply, so one prompt cannot
                                        // trigger another pause cycle.
                                        if (state.networkChanged
                                                && !state.waitingNativeReconnect
                                                && !state.prepareNativeReconnect
                                                && !state.waitingNativeReportException
                                                && !state.prepareNativeReportException) {
                                            //切换到移动网络时暂停下载，等待ue确认
                                            if (!state.lastMobile && state.currentMobile) {
                                                GameActivity.Log.c("Java Pause downloading on switching to mobile");
                                                pauseDownload();

                                                if (tryForegroundReconnect()) {
                                                    GameActivity.Get().nativeReconnect();
                                                }
                                            }
                                            else {
                                                if (info.hasMoreFiles()) {
                                                    GameActivity.Log.c("Java Resume downloading on switching to wifi or allow mobile");

                                                    state.resumeDownload = true;
                                                    state.resumeFlag = true;
                                                }
                                                // Resetting the baseline to non-mobile means that a
                                                // later move onto mobile data counts as a switch
                                                // again.
                                                state.lastMobile = false;
                                            }
                                            state.networkChanged = false;
                                        }

                                        //超时未收到下载数据时重建连接
                                        if (state.downloading && info.hasMoreFiles()) {
                                            if (new Date().getTime() - info.startTime > timeoutMs) {
                                                GameActivity.Log.c("Java mDownloadState.bPrepareDownloading on timeout");
                                                resetDownloadHttp(false);

                                                state.resumeDownload = true;
                                                state.resumeFlag = true;
                                            }
                                        }

                                        //开始下载当前下标的文件
                                        if (state.resumeDownload) {
                                            state.resumeDownload = false;
                                            GameActivity.Log.c("Java StartDownloading : current index " + info.index + ", total index " + info.urls.length);

                                            if (info.hasMoreFiles()) {
                                                // The full path is built from downloadFolder and the
                                                // file name, and resumeFlag is passed on as
                                                // isResume.
                                                startDownloading(
                                                        info.urls[info.index],
                                                        info.downloadFolder + info.files[info.index],
                                                        state.resumeFlag);
                                            }
                                        }
                                    }
                                    //网络断开时暂停下载
                                    else {
                                        GameActivity.Log.j("Java Pause by disconnected");
                                        // pauseDownload sets networkChanged, so the first tick
                                        // after the network returns goes through the resume
                                        // branch.
                                        pauseDownload();
                                    }

                                }
                            } catch (Exception e) {
                                // Any exception in the tick pauses the transfer and sends the
                                // stored stack trace, or defers it while the app is in the
                                // background.
                                recordException(e);
                                pauseDownload();

                                if (tryForegroundReportException()) {
                                    GameActivity.Get().nativeReportException(state.errorMessage);
                                }
                            }
                            //未下载完成时继续轮询
                            if (!isDownloadFinished()) {
                                synchronized (lock) {
                                    if (handler != null) {
                                        handler.postDelayed(tickRunnable, tickIntervalMs);
                                    }
                                }
                            }
                        }
                    };
                }

                //启动轮询线程
                synchronized (this) {
                    // A new background-priority looper thread is created for each session, and the
                    // first tick is posted to run immediately.
                    handlerThread = new HandlerThread("DownloadUtilThread", Process.THREAD_PRIORITY_BACKGROUND);
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                    handler.post(tickRunnable);
                }
            }
        } else {
            GameActivity.Log.d("Java StartNotifyProgress Error: URLArray invalid " + info.urls.length + " " + info.files.length);
        }
    }

    // Reads the whole record as UTF-8, joining lines without separators. It expects an object
    // whose DownloadingPatches array holds entries with PatchPak, PakFileSize, DownloadedSize,
    // PatchHash and PatchVersion. IO and JSON errors are only logged.
    private void readDownloadRecord() {
        try {
            GameActivity.Log.c("Java ReadDownloadedRecord: " + info.patchInfoPath);

            String line = "";
            String Result = "";
            try (FileInputStream fin = new FileInputStream(info.patchInfoPath);
                 InputStreamReader reader = new InputStreamReader(fin, "UTF-8");
                 BufferedReader bufReader = new BufferedReader(reader)) {
                while ((line = bufReader.readLine()) != null)
                    Result += line;
            }
            GameActivity.Log.c("Java ReadDownloadedRecord Str: " + Result);

            JSONObject jObject = new JSONObject(Result);
            info.patchesArray = jObject.getJSONArray("DownloadingPatches");
            GameActivity.Log.c("Java mDownloadInfo.PatchesArray: " + info.patchesArray.toString());
        } catch (IOException e) {
            GameActivity.Log.c("ReadDownloadedRecord IOException: " + e.toString());
        } catch (JSONException e) {
            GameActivity.Log.c("ReadDownloadedRecord JSONException: " + e.toString());
        }
    }

    // Updates DownloadedSize for the named entry in memory, then rewrites the whole record.
    // PatchedVersion is taken from that entry's PatchVersion. Nothing is written when the name is
    // missing or its version is not positive. onLoading calls this on every progress update, so
    // the record tracks how many bytes a resumed transfer can skip.
    private void writeDownloadRecord(String strPatchPakName, long lDownloadedSize) {
        try {
            GameActivity.Log.c("Java WriteDownloadedRecord: " + strPatchPakName);

            Integer PatchedVersion = -1;
            for (int i = 0; i < info.patchesArray.length(); i++) {

                JSONObject jObject = info.patchesArray.getJSONObject(i);
                if (strPatchPakName.equals(jObject.getString("PatchPak"))) {
                    PatchedVersion = jObject.getInt("PatchVersion");
                    long lFileSize = jObject.getLong("PakFileSize");
                    jObject.put("DownloadedSize", lDownloadedSize);
                    GameActivity.Log.c("Java DownloadedSize: " + lDownloadedSize + " <= " + lFileSize);
                    break;
                }
            }
            if (PatchedVersion > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PatchedVersion", PatchedVersion);
                jsonObject.put("DownloadingPatches", info.patchesArray);
                String str = jsonObject.toString();

                try (FileOutputStream fout = new FileOutputStream(info.patchInfoPath);
                     OutputStreamWriter writer = new OutputStreamWriter(fout);
                     BufferedWriter bufWriter = new BufferedWriter(writer)) {
                    bufWriter.write(str);
                }
            }
        } catch (IOException | JSONException e) {
            recordException(e);
        }
    }

    // Cancels the transfer and swaps in a new downloader. With false, the counters are kept so a
    // restart continues the same file; with true, they are cleared and fileSize is reloaded from
    // the record for the current index.
    private void resetDownloadHttp(boolean bResetFileSize) {
        GameActivity.Log.c("Java ResetDownloadHttp");
        stopDownloadHttp();
        //重新创建一个下载器
        downloader = new HttpDownloader();
        if (bResetFileSize) {
            info.downloadedSize = 0;
            info.fileSize = 0;

            if (info.hasMoreFiles()) {
                info.fileSize = getFileSize(info.files[info.index]);
            }
        }
    }

    //暂停下载
    private void pauseDownload() {
        GameActivity.Log.c("Java SetDownloadPaused");

        resetDownloadHttp(false);
        state.resumeDownload = state.downloading = false;
        state.networkChanged = true;
        info.speed = 0;

        if (info.hasMoreFiles()) {
            updateNotification(info.promptInfos[4]);
            if (info.downloadedSize <= 0 && info.fileSize <= 0){
                GameActivity.Log.c("Java SetDownloadPaused: "+info.downloadedSize+" "+info.fileSize);
            }

            GameActivity gameActivity=GameActivity.Get();
            gameActivity.nativeUpdateDownloadProcess(info.downloadedSize,info.fileSize, 0,info.progress, info.files[info.index]);
        }
    }

    //应用在前台时才允许调用nativeReconnect，否则延后
    private Boolean tryForegroundReconnect() {
        GameActivity.Log.c("Java ShouldTryRequestForegroundNativeReconnect");

        if (!state.waitingNativeReconnect) {
            if (NetworkUtils.isAppInBackground(context)) {
                state.prepareNativeReconnect = true;
                GameActivity.Log.c("Java nativeReconnect called on background");
            } else {
                state.prepareNativeReconnect = false;
                state.waitingNativeReconnect = true;
                GameActivity.Log.c("Java nativeReconnect launch on foreground");
                return true;
            }
        } else {
            GameActivity.Log.c("Java nativeReconnect already waiting on native reconnect");
        }
        return false;
    }

    //应用在前台时才允许调用nativeReportException，否则延后
    private Boolean tryForegroundReportException() {
        GameActivity.Log.c("Java ShouldTryRequestForegroundNativeReportException");

        if (!state.waitingNativeReportException) {
            if (NetworkUtils.isAppInBackground(context)) {
                state.prepareNativeReportException = true;
                GameActivity.Log.c("Java nativeReportError called on background");
            } else {
                state.prepareNativeReportException = false;
                state.waitingNativeReportException = true;
                GameActivity.Log.c("Java nativeReportError launch on foreground");
                return true;
            }
        } else {
            GameActivity.Log.c("Java nativeReportError already waiting on native ReportError");
        }
        return false;
    }

    // Cancels the active handler and clears it, so the next startDownloading can create a new
    // transfer; speed drops to zero straight away.
    private void stopDownloadHttp() {
        GameActivity.Log.c("Java StopDownloadHttp");

        info.speed = 0;
        if (downloadHandler != null) {
            //中断下载
            downloadHandler.cancel(true);
            downloadHandler.stop();

            if (downloadHandler != null) {
                GameActivity.Log.c("Java StopDownloadHttp : mDownloadHttpHandler canceled: " + downloadHandler.isCancelled());
            } else {
                GameActivity.Log.c("Java StopDownloadHttp : mDownloadHttpHandler canceled: true");
            }
            downloadHandler = null;
        } else {
            GameActivity.Log.c("Java StopDownloadHttp : mDownloadHttpHandler is null");
        }
    }

    // Also returns true when urls is null, so a tick with no file list stops rescheduling.
    public boolean isDownloadFinished() {
        boolean bRet = true;
        if (info.urls != null) {
            bRet = !info.hasMoreFiles();
            GameActivity.Log.c("Java isDownloadFinished: " + bRet);
        } else {
            GameActivity.Log.c("Java isDownloadFinished: URLArray null, return true");
        }
        return bRet;
    }

    // Removes pending ticks and quits the looper under the monitor that the tick uses to repost.
    // It then pauses the transfer and cancels every notification posted through
    // notificationManager.
    public void clearNotification() {
        GameActivity.Log.c("Java Clear DownloadNotifyUtil");
        synchronized (this) {
            //销毁轮询线程
            if (handler != null) {
                GameActivity.Log.c("Java Clear DownloadNotifyUtil: destroy mHandler");
                handler.removeCallbacks(tickRunnable);
                handler = null;
            }
            if (handlerThread != null) {
                GameActivity.Log.c("Java Clear DownloadNotifyUtil: destroy mHandlerThread");
                handlerThread.quit();
                handlerThread = null;
            }
        }
        pauseDownload();
        notificationManager.cancelAll();
    }

    // Must run before any other method that touches the notification. It stores the context and
    // system managers, builds a low-importance silent channel and sets the click action. On any
    // exception it sends the stack trace to the native side and returns false.
    public boolean initNotification(Context context, String strPackageName, String strTicker, String strTitle, String strText, boolean bEnableSound, boolean bEnableVibration, boolean bEnableLights) {
        try {
            this.context = context;
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context);

            //通知未开启时申请通知权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.areNotificationsEnabled()) {
                // The GameActivity instance serves as the requesting activity, with request code
                // 1, for the runtime notification permission.
                ActivityCompat.requestPermissions(GameActivity.Get(), new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
            }

            // getIdentifier returns 0 when the drawable does not exist, which is logged here.
            int icoId = GameActivity.Get().getApplicationContext().getResources().getIdentifier("icon", "drawable", GameActivity.Get().getApplicationContext().getPackageName());
            if (icoId <= 0) {
                GameActivity.Log.d("Java setSmallIcon failed: " + icoId);
            }
            //设置通知小图标
            try {
                // Lollipop and later use the separate notification drawable; if an invalid id is
                // rejected, the exception is caught so setup continues.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int notifyIcoId = GameActivity.Get().getApplicationContext().getResources().getIdentifier("tl_notify_icon", "drawable", GameActivity.Get().getApplicationContext().getPackageName());
                    notificationBuilder.setSmallIcon(notifyIcoId);
                } else {
                    notificationBuilder.setSmallIcon(icoId);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            PendingIntent pendingIntent = null;
            // Channels exist from API 26; IMPORTANCE_LOW plus the settings below keep progress
            // updates quiet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //静默的通知渠道
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                //不显示角标
                notificationChannel.setShowBadge(false);
                //不闪光
                notificationChannel.enableLights(false);
                //不震动
                notificationChannel.enableVibration(false);
                //不要声音
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setChannelId(channelId);
            }

            // 1 is NotificationCompat.VISIBILITY_PUBLIC, and the 2 passed to setPriority below is
            // PRIORITY_MAX.
            notificationBuilder.setVisibility(1);
            notificationBuilder.setTicker(strTicker);
            // 通知标题
            notificationBuilder.setContentTitle(strTitle);
            notificationBuilder.setContentText(strText);
            // Set the notification time stamp.
            notificationBuilder.setWhen(System.currentTimeMillis());

            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setPriority(2);
            // Apply the notification defaults.
            int nDefaults = 0;
            if (bEnableSound) {
                nDefaults |= Notification.DEFAULT_SOUND;
            }
            if (bEnableVibration) {
                nDefaults |= Notification.DEFAULT_VIBRATE;
            }
            if (bEnableLights) {
                nDefaults |= Notification.DEFAULT_LIGHTS;
            }
            notificationBuilder.setDefaults(nDefaults);
            notificationBuilder.setSound(null);
            //点击通知拉起应用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(strPackageName);
                if (launchIntent != null) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pendingIntent = PendingIntent.getActivity(this.context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
            } else {
                //低版本通过广播拉起应用
                Intent intent = new Intent(this.context, DownloadClickReceiver.class);
                intent.setAction("notification_clicked");
                intent.putExtra("download_package", strPackageName);

                // FLAG_IMMUTABLE only exists from API 23, so older versions pass
                // FLAG_UPDATE_CURRENT alone.
                int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                // The uptime-based request code gives each initNotification call its own broadcast
                // PendingIntent.
                pendingIntent = PendingIntent.getBroadcast(this.context, (int) SystemClock.uptimeMillis(), intent, flags);
            }
            if (pendingIntent != null) {
                notificationBuilder.setContentIntent(pendingIntent);
            }

            showNotification();
            return true;
        } catch (Exception e) {
            recordException(e);
            GameActivity.Get().nativeReportException(state.errorMessage);
            return false;
        }
    }

    // Rebuilds the notification from the builder and posts it under notificationId. On API 28 and
    // above it also promotes the context Service to the foreground with the same notification.
    // Above API 33, the data-sync foreground service type is passed, as those versions require a
    // declared type.
    public void showNotification() {
        notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT > 33) {
                ((Service) context).startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                ((Service) context).startForeground(notificationId, notification);
            }
        }
    }

    // Computes a percentage across all files or for the current file. Example: 30 bytes into the
    // current file, with 70 done before and a total of 200, gives (30 + 70) / 200 × 100 = 50.
    private void updateNotification(String promptInfo) {
        if (info.supportsResume) {
            double progress = (double) (info.downloadedSize + info.totalDownloadedBefore) / info.totalSize * 100;
            notificationBuilder.setProgress(100, (int) progress, false);
            notificationBuilder.setContentTitle(promptInfo);
            //进度文字刷新
            notificationBuilder.setContentText(formatBytes(info.downloadedSize + info.totalDownloadedBefore) + "/" + formatBytes(info.totalSize) + "(" + formatBytes(info.speed) + "/S)");
        } else {
            double progress = (double) info.downloadedSize / info.fileSize * 100;
            notificationBuilder.setProgress(100, (int) progress, false);
            notificationBuilder.setContentTitle(promptInfo);
            //进度文字刷新
            notificationBuilder.setContentText(formatBytes(info.downloadedSize) + "/" + formatBytes(info.fileSize) + "(" + formatBytes(info.speed) + "/S)");
        }
        showNotification();
    }

    // Only stores and prints the trace; the tick and initNotification later send errorMessage
    // through nativeReportException.
    public void recordException(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String stackTraceString = sw.toString();
        System.out.println(stackTraceString);
        state.errorMessage = stackTraceString;
    }

    // Unlike recordException, this sends the trace to the native side at once and does not change
    // errorMessage.
    public void reportException(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String stackTraceString = sw.toString();
        System.out.println(stackTraceString);
        GameActivity.Get().nativeReportException(stackTraceString);
    }

    // Shows the downloading title, cancels any handler and starts a transfer for the current
    // index. The resume offset comes from the record's DownloadedSize, and the expected length
    // comes from PakFileSize. downloading and startTime are set first, so the tick's timeout check
    // also covers a transfer that never calls back.
    public void startDownloading(String urlString, String path, Boolean isResume) {
        GameActivity.Log.c("Java StartDownloading: " + urlString + ", isResume: " + isResume);

        state.downloading = true;
        state.fileReady = false;
        info.startTime = new Date().getTime();
        info.speed = 0;
        // progress counts seconds of transfer time (see onLoading), and it restarts from zero for
        // each start.
        info.progress = 0;
        updateNotification(info.promptInfos[0]);

        GameActivity.Log.c("Java StartDownloading: invoke StopDownloadHttp");
        stopDownloadHttp();

        if (!info.hasMoreFiles()) {
            GameActivity.Log.c("Java StartDownloading: early return on download finished");
            return;
        }
        if (downloadHandler == null) {
            long fileSize = getFileSize(info.files[info.index]);
            long downloadedSize = getDownloadedSize(info.files[info.index]);
            downloadHandler = downloader.download(urlString, path, true, fileSize, downloadedSize,
                    new HttpCallback<File>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            GameActivity.Log.j("Java Download onFailure: " + strMsg);
                            super.onFailure(t, errorNo, strMsg);

                            state.downloading = true;
                            info.startTime = new Date().getTime();

                            //根据已存在文件的大小判断是否已下载完成或异常
                            if (info.hasMoreFiles()) {
                                File file = new File(info.downloadFolder + info.files[info.index]);
                                if (file.exists() && file.isFile()) {
                                    long DownloadedSize = getDownloadedSize(info.files[info.index]);
                                    long FileSize = getFileSize(info.files[info.index]);
                                    // A file on disk larger than the recorded size cannot be
                                    // resumed, so it is deleted and its record is reset to zero.
                                    if (file.length() > FileSize) {
                                        GameActivity.Log.j("Java Download onFailure: actual file size " + file.length() +
                                                " > Desired file size " + FileSize);
                                        file.delete();
                                        info.downloadedSize = 0;
                                        writeDownloadRecord(info.files[info.index], info.downloadedSize);

                                        GameActivity gameActivity = GameActivity.Get();
                                        gameActivity.nativeReportError(errorAnomalKey);
                                    } else {
                                        // The record already shows the full size, so the file goes
                                        // straight to verification on the next tick.
                                        if (DownloadedSize >= FileSize) {
                                            GameActivity.Log.c("Java Download onFailure: download finished check");

                                            info.downloadedSize = FileSize;
                                            info.fileSize = info.downloadedSize;
                                            state.downloadedFile = file;
                                            state.fileReady = true;
                                        } else if (DownloadedSize < FileSize) {
                                            GameActivity.Log.c("Java Download onFailure: download on going, DownloadedSize: " + DownloadedSize
                                                    + ", FileSize " + FileSize);
                                        }
                                    }
                                }
                            }

                            callback.onFailure(t, errorNo, strMsg);

                            //存储空间不足
                            if (t instanceof IOException && strMsg == "zenlelix: storage space is full") {
                                GameActivity.Log.j("Java storage space is full");
                                pauseDownload();
                                state.downloading = false;
                                state.networkChanged = false;

                                GameActivity gameActivity = GameActivity.Get();
                                gameActivity.nativeReportStorage();
                                gameActivity.nativeReportError(errorSpaceKey);
                            }
                        }

                        //下载进度回调
                        @Override
                        public void onLoading(long max, long current) {
                            super.onLoading(max, current);
                            // Callbacks with no known length are ignored.
                            if (max <= 0) return;

                            state.downloading = true;
                            // A count lower than the bytes already seen stops the transfer, and
                            // the tick's timeout then restarts it.
                            if (current >= info.downloadedSize && info.hasMoreFiles()) {
                                //根据两次回调的时间差计算速度
                                long timeNowStamp = new Date().getTime();
                                info.progress += (timeNowStamp - info.startTime) * 0.001;
                                // Speed is the byte delta over the time between callbacks: 500,000
                                // new bytes over 250 ms gives 500,000 × 1000 / 250 = 2,000,000
                                // bytes per second.
                                info.speed = (timeNowStamp - info.startTime) > 0 ? (current - info.downloadedSize) * 1000 / (timeNowStamp - info.startTime) : 0;
                                info.startTime = timeNowStamp;
                                info.downloadedSize = current;
                                info.fileSize = max;
                                if (info.hasMoreFiles()) {
                                    // The record's size replaces the server-reported max, so the
                                    // bar and verification use the same expected length.
                                    info.fileSize = getFileSize(info.files[info.index]);
                                    if (info.downloadedSize > info.fileSize) {
                                        GameActivity.Log.c("Java onLoading: " + info.downloadedSize + " > " + info.fileSize);
                                        // The count is clamped to the record's size so that the
                                        // percentage cannot go past 100.
                                        info.downloadedSize = info.fileSize;
                                        GameActivity.Get().nativeReportError(errorRepeatKey);
                                    }
                                    //更新通知栏
                                    updateNotification(info.promptInfos[0]);

                                    if (info.downloadedSize <= 0 && info.fileSize <= 0){
                                        GameActivity.Log.c("Java StartDownloading onLoading: "+info.downloadedSize+" "+info.fileSize+" "+info.speed);
                                    }

                                    GameActivity.Get().nativeUpdateDownloadProcess(info.downloadedSize, info.fileSize, (int) info.speed, info.progress, info.files[info.index]);
                                    //将当前文件的下载进度写入下载记录
                                    writeDownloadRecord(info.files[info.index], info.downloadedSize);
                                }
                            } else {
                                stopDownloadHttp();
                            }
                        }

                        //下载完成后交给轮询任务校验文件
                        @Override
                        public void onSuccess(File file) {
                            GameActivity.Log.c("Java Download onSuccess: " + file);
                            super.onSuccess(file);

                            if (info.hasMoreFiles()) {
                                // Only a file whose counted bytes reach the record's size is
                                // handed to the tick; otherwise the timeout path restarts the
                                // transfer.
                                if (info.downloadedSize >= getFileSize(info.files[info.index])) {
                                    state.downloadedFile = file;
                                    state.fileReady = true;
                                }
                            }
                        }
                    });
            if (downloadHandler == null) {
                GameActivity.Log.j("Java StartDownload : mDownloadHttpHandler fails to create");
            }
        } else {
            GameActivity.Log.c("Java StartDownloading: early return on existing mDownloadHttpHandler");
        }
    }
}
