/*
 * Creates the shared m instance on first run if it is unset, then hands a new ContextResolveTask
 * to ah with zero delay, along with the value m returns.
 */
package com.appsflyer.internal;

import java.util.concurrent.TimeUnit;

final class ScheduleContextTask implements Runnable {
    final ah sdkCore;

    ScheduleContextTask(ah sdkCore) {
        this.sdkCore = sdkCore;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (m.AFInAppEventType == null) {
            m.AFInAppEventType = new m();
        }
        ah.AFKeystoreWrapper(m.AFInAppEventType.values(), new ContextResolveTask(this), 0L, TimeUnit.MILLISECONDS);
    }
}
