/*
 * Exercises the vendor package's fiscal and printer proxies against UsdkDeviceService, registered
 * with Robolectric as the USDK service. One test checks buffered writes and reads, the
 * IllegalStateException texts and the NAME[code] descriptions; the other prints an image, waits
 * for its callback and checks that the proxy recovers after a disconnect.
 */
package ru.dratavo.droidcashcore.hal.vendor.apos_a8;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.usdk.apiservice.aidl.printer.OnPrintListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.dratavo.droidcashcore.TestHost;
import standin.UsdkDeviceService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AposA8Test {
    @Rule
    public TemporaryFolder printed = new TemporaryFolder();

    /**
     * The binder is registered before start, and the looper is idled so any service connection
     * posted during start is delivered before a proxy is used.
     */
    private static void startTerminal() {
        TestHost.installService(DeviceHelper.USDK_SERVICE, new UsdkDeviceService());
        TestHost.start("APOS A8");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the message of the IllegalStateException the call throws; other exceptions pass
     * through, and a call that throws nothing fails the test, so return null is never reached.
     */
    private static String failure(Runnable call) {
        try {
            call.run();
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
        fail("no IllegalStateException");
        return null;
    }

    @Test
    public void fiscalModuleRoundTripAndErrorDescriptions() {
        startTerminal();
        final FiscalProxy fiscal = FiscalProxy.me();
        assertEquals("ERROR_DEVICE_DISABLE[141]", failure(() -> fiscal.writeData(new byte[]{1})));
        fiscal.open();
        // The two writes are expected to come back as one read of all three bytes, after which the
        // next read finds nothing and fails.
        fiscal.writeData(new byte[]{0x02, 0x10});
        fiscal.writeData(new byte[]{0x03});
        assertArrayEquals(new byte[]{0x02, 0x10, 0x03}, fiscal.readData(100));
        assertEquals("ERROR_FAIL[1]", failure(() -> fiscal.readData(10)));
        fiscal.close();
        assertEquals("close fail:ERROR_DEVICE_DISABLE[141]", failure(fiscal::close));
        assertEquals("SERVICE CRASH[99]", fiscal.getErrorDescription(99));
        // Descriptions take the form NAME[code], with a generic text for codes that have no name;
        // PrinterProxy is expected to use the same form.
        assertEquals("Unknow error[7]", fiscal.getErrorDescription(7));
        assertEquals("ERROR_BUSY[247]", PrinterProxy.me().getErrorDescription(247));
    }

    @Test
    public void printerPrintsAPageAndRebindsAfterADisconnect() throws Exception {
        startTerminal();
        System.setProperty("standin.printer.dir", printed.getRoot().getPath());
        final PrinterProxy printer = PrinterProxy.me();
        assertEquals(0, printer.getIntStatus());
        final Bitmap image = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        printer.addImage(1, png.toByteArray());
        // onFinish may come on another thread, so the test waits on a latch; onError does nothing,
        // so a print error shows up as the 5-second wait timing out.
        final CountDownLatch finished = new CountDownLatch(1);
        printer.startPrint(new OnPrintListener.Stub() {
            @Override
            public void onFinish() {
                finished.countDown();
            }

            @Override
            public void onError(int error) {
            }
        });
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        final File[] pages = printed.getRoot().listFiles();
        assertEquals(1, pages.length);
        final Bitmap page = BitmapFactory.decodeFile(pages[0].getPath());
        // These two pixels match the 100-dot image centred with align 1 on a 384-dot line: (384 -
        // 100) / 2 = 142.
        assertEquals(Color.WHITE, page.getPixel(141, 5));
        assertEquals(Color.BLACK, page.getPixel(142, 5));

        DeviceHelper.me().onServiceDisconnected(DeviceHelper.USDK_SERVICE);
        assertEquals("Service disconnected, try again", failure(printer::getIntStatus));
        // Idling lets the service binding come back, after which the same proxy answers again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, printer.getIntStatus());
    }
}
