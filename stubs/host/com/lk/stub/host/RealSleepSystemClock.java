// Stand-in for the device's SystemClock.sleep under Robolectric: the sleep lets real time pass as
// well as the looper's clock, as on a device, so code that sleeps and then compares
// System.currentTimeMillis() (BasSDK.checkAllowRequest after logout) sees the time go by.
package com.lk.stub.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early here; Android's SystemClock.sleep waits the full
            // time.
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
