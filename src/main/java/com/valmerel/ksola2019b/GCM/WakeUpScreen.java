/*
 * Turns the screen on and keeps it on through one static wake lock that every instance and the
 * static release share.
 */
package com.valmerel.ksola2019b.GCM;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpScreen {
    private static PowerManager.WakeLock wakeLock;

    public WakeUpScreen(){}

    @SuppressWarnings("deprecation") public void acquire(Context ctx, long timeout) {
        release();
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, ctx.getClass().getName());
        // A positive timeout is in milliseconds and ends the hold on its own; zero or less holds
        // the lock until release is called.
        if (timeout > 0) {
            wakeLock.acquire(timeout);
        } else {
            wakeLock.acquire();
        }
    }
    public void acquire(Context ctx) {
        acquire(ctx, 0);
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
