/*
 * Checks that BootCompleteReceiver starts CashcoreService on the boot-completed broadcast and on
 * no other action.
 */
package ru.dratavo.droidcashcore;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BootCompleteReceiverTest {

    @Test
    public void startsTheServiceOnBootCompletedOnly() {
        final MainApplication app = TestHost.start("generic");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the looper must run before the started
        // service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CashcoreService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Calls the receiver directly with another action. The first start was already taken from
        // the queue, so a null next start shows this call started nothing.
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
