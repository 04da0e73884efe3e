/*
 * Wraps a native window object with the same ownership rule as the other wrappers, and also
 * exposes static foreground and background notifications that need no instance.
 */
package com.taptap.tapsdk.bindings.java;

public class Window2 {
    private transient long cPtr;
    private transient boolean ownsMemory;

    protected Window2(long cPtr, boolean ownsMemory) {
        this.ownsMemory = ownsMemory;
        this.cPtr = cPtr;
    }

    public static void onBackground() {
        PlatformJNI.Window_OnBackground();
    }

    public static void onForeground() {
        PlatformJNI.Window_OnForeground();
    }

    protected static long getCPtr(Window2 obj) {
        return (obj == null) ? 0 : obj.cPtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
        delete();
    }

    /**
     * Only an owning wrapper frees the native window; either way the address becomes 0, so repeat
     * calls do nothing.
     */
    public synchronized void delete() {
        if (cPtr != 0) {
            if (ownsMemory) {
                ownsMemory = false;
                PlatformJNI.delete_Window(cPtr);
            }
            cPtr = 0;
        }
    }

    protected void setMemOwn(boolean memOwn) {
        ownsMemory = memOwn;
    }

    public Window2() {
        this(PlatformJNI.new_Window(), true);
    }
}
