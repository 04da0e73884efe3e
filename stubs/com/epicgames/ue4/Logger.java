package com.epicgames.ue4;

/**
 * Stands in for the Unreal engine's logger, reached as {@code GameActivity.Log}: c = debug,
 * d = error, j = warning, to Android's log under the engine's tag.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void c(String message) {
        android.util.Log.d(tag, message);
    }

    public void d(String message) {
        android.util.Log.e(tag, message);
    }

    public void j(String message) {
        android.util.Log.w(tag, message);
    }
}
