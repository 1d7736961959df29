/*
 * Checks MainActivity's log view and receipts list. It covers the status line written when the
 * screen is set up, LogSender messages appended once the main looper runs, the log starting over
 * when it reaches its maximum lines, and auto-scroll following new lines only while its checkbox
 * is checked.
 */
package ru.dratavo.droidcashcore;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    @Test
    public void startShowsLogAndReceiptsWithStatusLine() {
        TestHost.start("generic");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView log = activity.findViewById(R.id.tvLog);
        assertNotNull(activity.findViewById(R.id.recyclerView));
        // With no running service reported by ActivityManager, the log holds only the status line.
        assertEquals("Service not running\n", log.getText().toString());
    }

    @Test
    public void statusLineSaysRunningWhileTheServiceRuns() {
        final MainApplication app = TestHost.start("generic");
        final ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CashcoreService.class);
        // CashcoreService is reported as running through the shadow ActivityManager before the
        // activity is set up, so the status written at setup sees it.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Service running\n", ((TextView) activity.findViewById(R.id.tvLog)).getText().toString());
    }

    @Test
    public void logMessagesAppearAndTheViewRestartsAtItsMaxLines() {
        TestHost.start("generic");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView log = activity.findViewById(R.id.tvLog);

        LogSender.sendMessage("first\n");
        // Messages arrive as broadcasts, so the looper must run before the text changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.getText().toString().endsWith("first\n"));

        // getMaxLines new lines plus the status line and "first" exceed the limit, so the view
        // must have restarted and dropped "first". The last line sent must still end the text.
        for (int i = 0; i < log.getMaxLines(); i++) {
            LogSender.sendMessage("line " + i + "\n");
        }
        shadowOf(Looper.getMainLooper()).idle();
        final String text = log.getText().toString();
        assertFalse(text.contains("first"));
        assertTrue(text.endsWith("line " + (log.getMaxLines() - 1) + "\n"));
    }

    @Test
    public void autoScrollFollowsTheLogWhileChecked() {
        TestHost.start("generic");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ScrollView scroll = activity.findViewById(R.id.svLog);
        // The host draws no frames, so the scroll is made at once rather than animated.
        scroll.setSmoothScrollingEnabled(false);
        // 100 lines overflow the visible area, so a scroll that follows them moves scrollY above
        // 0. 250 ms of looper time lets the posted scrolls run.
        for (int i = 0; i < 100; i++) LogSender.sendMessage("line " + i + "\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(scroll.getScrollY() > 0);

        ((CheckBox) activity.findViewById(R.id.cbAutoScroll)).setChecked(false);
        // After the box is unchecked, the view is put back at the top, and one more message must
        // leave it there.
        scroll.scrollTo(0, 0);
        LogSender.sendMessage("more\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(0, scroll.getScrollY());
    }
}
