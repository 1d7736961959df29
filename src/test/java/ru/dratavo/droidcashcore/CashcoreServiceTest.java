/*
 * Drives CashcoreService through a start, a destroy, a restart without an intent and a repeated
 * start. The first start saves its args under last_args as a JSON array, runs in the foreground
 * with a notification channel, and holds a wake lock while its worker thread runs. The restart
 * with a null intent must reuse the saved args, which a second copy of the worker's log line for
 * the second argument proves.
 */
package ru.dratavo.droidcashcore;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CashcoreServiceTest {

    /**
     * Counts exact copies of a message among all LogSender broadcasts of the test, so the later
     * count of 2 means one line from each run.
     */
    private static int count(String message) {
        return Collections.frequency(TestHost.logMessages(), message);
    }

    @Test
    public void runsTheCoreInTheForegroundAndRestartsWithTheLastArgs() throws Exception {
        final MainApplication app = TestHost.start("generic");
        final Intent start = new Intent(app, CashcoreService.class)
                .putExtra("args", new String[]{"--port", "9100"});
        final ServiceController<CashcoreService> first =
                Robolectric.buildService(CashcoreService.class, start).create().startCommand(0, 1);

        assertEquals("[\"--port\",\"9100\"]", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("last_args", null));
        assertNotNull(shadowOf(first.get()).getLastForegroundNotification());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("cashcore_notification"));
        // The worker logs from its own thread, so the looper is polled until the line appears
        // instead of asserting at once.
        assertTrue(TestHost.idleUntil(() -> count("cashcore arg[1]: 9100\n") == 1));
        final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        final Thread worker = first.get().m_cashcoreThread;
        first.destroy();
        // Destroy must stop the worker and release the wake lock before it returns.
        assertFalse(worker.isAlive());
        assertFalse(wakeLock.isHeld());

        final ServiceController<CashcoreService> restarted =
                Robolectric.buildService(CashcoreService.class).create();
        // Called with a null intent, as on a restart by the system, so the args can only come from
        // last_args. The count rising to 2 shows that "9100" was read back.
        restarted.get().onStartCommand(null, 0, 2);
        assertTrue(TestHost.idleUntil(() -> count("cashcore arg[1]: 9100\n") == 2));
        final PowerManager.WakeLock restartedWakeLock = ShadowPowerManager.getLatestWakeLock();
        final Thread restartedWorker = restarted.get().m_cashcoreThread;

        // A start command on the running service returns at once and starts no second worker.
        final Intent again = new Intent(app, CashcoreService.class)
                .putExtra("args", new String[]{"again"});
        // Runs on another thread joined with a 3-second limit, so a start command that blocks
        // fails the test instead of hanging it.
        final Thread secondStart = new Thread(() -> restarted.get().onStartCommand(again, 0, 3));
        secondStart.setDaemon(true);
        secondStart.start();
        secondStart.join(3000);
        assertFalse(secondStart.isAlive());
        // The same worker and the same latest wake lock show that the second start created neither
        // a thread nor a lock.
        assertSame(restartedWorker, restarted.get().m_cashcoreThread);
        assertSame(restartedWakeLock, ShadowPowerManager.getLatestWakeLock());

        restarted.destroy();
        assertFalse(restartedWorker.isAlive());
        assertFalse(restartedWakeLock.isHeld());
    }
}
