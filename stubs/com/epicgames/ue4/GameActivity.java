package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands in for the Unreal engine's GameActivity: the running instance, the engine's logger, and
 * the download natives that com.zenlelix calls (implemented by stubs/native/ue4stub.c, which hands
 * them to {@link NativeCalls}).
 */
public class GameActivity extends Activity {
    public static Logger Log = new Logger("UE4");

    private static GameActivity instance;

    static {
        NativeCalls.load();
    }

    public static GameActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public native void nativeUpdateDownloadProcess(long downloadedSize, long fileSize, int speed, float progress, String file);

    public native void nativeReportError(String key);

    public native void nativeReportException(String trace);

    public native void nativeReconnect();

    public native void nativeReportStorage();

    /** The download is finished once the latest progress report names no file. */
    public boolean isDownloadFinished() {
        Object[] last = NativeCalls.last("GameActivity", "nativeUpdateDownloadProcess");
        return last != null && "".equals(last[4]);
    }

    /** Forgets the download's progress. */
    public void Clear() {
        NativeCalls.clear("GameActivity", "nativeUpdateDownloadProcess");
    }
}
