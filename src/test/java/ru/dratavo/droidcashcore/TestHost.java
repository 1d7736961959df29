package ru.dratavo.droidcashcore;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, for test classes annotated with
 * {@code @LazyApplication(LazyApplication.LazyLoad.ON)}.
 */
public final class TestHost {
    private TestHost() {
    }

    /** Creates MainApplication as the terminal whose Build.PRODUCT is given. */
    public static MainApplication start(String product) {
        ShadowBuild.setProduct(product);
        // One JVM runs many application lives: drop the one LogSender cached from an earlier test.
        ReflectionHelpers.setStaticField(LogSender.class, "ma", null);
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Installs a system service of another package, before the application binds it. */
    public static void installService(ComponentName name, IBinder binder) {
        ReflectionHelpers.callInstanceMethod(
                Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                "setComponentNameAndServiceForBindService",
                ClassParameter.from(ComponentName.class, name),
                ClassParameter.from(IBinder.class, binder));
    }

    /**
     * Terminates the application and runs the checks of its terminated state. Robolectric
     * terminates it once more when the test ends, which a device never does, so the application
     * then gets a registered USB helper back for that call.
     */
    public static void terminate(MainApplication app, Runnable whileTerminated) {
        app.onTerminate();
        whileTerminated.run();
        final UsbCdcAcmHelper helper = new UsbCdcAcmHelper(app);
        ReflectionHelpers.setField(app, "m_usbHelper", helper);
        helper.register();
    }

    /** The messages sent through LogSender so far. */
    public static List<String> logMessages() {
        final List<String> messages = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (MainApplication.LOG_MESSAGE_ACTION.equals(i.getAction())) {
                messages.add(i.getStringExtra("msg"));
            }
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
