/*
 * Checks the connected-time limit of ServiceCheckerThread against SockState, with the Robolectric
 * clock moved by hand instead of waited on. The first test reads the remaining seconds before
 * connecting, partway through, past the limit and with the check turned off. The second starts the
 * thread and expects its callback once the limit passes and the thread to end.
 */
package com.sydeto.process;

import android.os.SystemClock;

import com.sydeto.state.SockState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowSystemClock.advanceBy;

@RunWith(RobolectricTestRunner.class)
public class ServiceCheckerThreadTest {

    @Test
    public void remainingSecondsCountDownOnlyWhileConnectedAndChecked() {
        SockState state = new SockState();
        ServiceCheckerThread checker = new ServiceCheckerThread(state, null);
        checker.setMaxConnectedDuration(60000, true);
        // The state is not yet connected here, so the remaining time reads -1 even though a 60 s
        // limit is set.
        assertEquals(-1, checker.getRemainConnectedDurationInSecondsWithCheck());

        state.notifyStateChange(SockState.STATE_CONNECTED, false, null, null);
        advanceBy(20500, TimeUnit.MILLISECONDS);
        // 60000 - 20500 = 39500 ms left, which reads as 39, so partial seconds are dropped.
        assertEquals(39, checker.getRemainConnectedDurationInSecondsWithCheck());

        advanceBy(60, TimeUnit.SECONDS);
        // 80500 ms have now passed against a 60000 ms limit; once over, the value is -1 rather
        // than a negative count.
        assertEquals(-1, checker.getRemainConnectedDurationInSecondsWithCheck());

        checker.setMaxConnectedDuration(600000, false);
        // With the check flag false the value is -1 even though 600 s has not run out.
        assertEquals(-1, checker.getRemainConnectedDurationInSecondsWithCheck());
    }

    @Test
    public void atTheLimitTheCallbackRunsOnceAndTheThreadEnds() throws Exception {
        SockState state = new SockState();
        final CountDownLatch called = new CountDownLatch(1);
        // The callback counts down the latch, so await below returns true only once it has run.
        ServiceCheckerThread checker = new ServiceCheckerThread(state, called::countDown);
        checker.setMaxConnectedDuration(2000, true);
        state.notifyStateChange(SockState.STATE_CONNECTED, false, null, null);
        long connectedAt = SystemClock.elapsedRealtime();
        checker.start();

        // Moving the clock by 2 s reaches the 2000 ms limit set above.
        advanceBy(2, TimeUnit.SECONDS);
        assertTrue(called.await(5, TimeUnit.SECONDS));
        checker.join(5000);
        assertTrue(!checker.isAlive());
        assertTrue(SystemClock.elapsedRealtime() - connectedAt >= 2000);
    }
}
