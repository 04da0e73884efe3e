/*
 * Builds a fresh cg object, sets its Application field from the context held by the scheduling
 * task's sdkCore when that context is non-null, and passes it to a second sdkCore call only when
 * the first call returns true. Every Throwable is caught and logged, so run never throws.
 */
package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class ContextResolveTask implements Runnable {
    private ScheduleContextTask scheduleContextTask;

    ContextResolveTask(ScheduleContextTask scheduleContextTask) {
        this.scheduleContextTask = scheduleContextTask;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            g_2 appInfo = new cg();
            Context context = ah.access$9600(this.scheduleContextTask.sdkCore);
            if (context != null) {
                // The cast needs getApplicationContext to return an Application instance.
                appInfo.AFInAppEventType = (Application) context.getApplicationContext();
            }
            // The context is fetched again rather than reusing the local, and valueOf receives it
            // even when it was null.
            if (ah.access$7700(this.scheduleContextTask.sdkCore, appInfo, ah.valueOf(ah.access$9600(this.scheduleContextTask.sdkCore)))) {
                ah.access$8300(this.scheduleContextTask.sdkCore, appInfo);
            }
        } catch (Throwable th) {
            AFLogger.AFKeystoreWrapper(th.getMessage(), th);
        }
    }
}
