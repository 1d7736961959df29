/*
 * Checks UsbCdcAcmHelper as the application registers it. An attached communications-class device
 * gets a permission request, a printer-class device is only logged, and once the application
 * terminates, an attach is not logged at all.
 */
package ru.dratavo.droidcashcore;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UsbCdcAcmHelperTest {

    /**
     * Builds a device with one configuration holding a single interface of the given class, which
     * is all isCdcAcm inspects.
     */
    private static UsbDevice device(String name, int interfaceClass) {
        final UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "if0", interfaceClass, 0, 0)});
        return new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[]{configuration}, "serial", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    private static void attach(Context context, UsbDevice device) {
        // The device is added to the shadow UsbManager without permission, so hasPermission is
        // false and a request follows.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, false);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        // Broadcasts are delivered through the main looper, which must run for the receiver to see
        // the attach.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksPermissionForAttachedCdcAcmDevicesUntilUnregistered() {
        final MainApplication app = TestHost.start("generic");
        attach(app, device("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_COMM));
        assertTrue(TestHost.logMessages().contains("USB permission requested: /dev/bus/usb/001/002\n"));

        attach(app, device("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_PRINTER));
        assertTrue(TestHost.logMessages().contains("USB attached: /dev/bus/usb/001/003\n"));
        assertFalse(TestHost.logMessages().contains("USB permission requested: /dev/bus/usb/001/003\n"));

        // The message count taken before termination must not change while terminated, because the
        // unregistered receiver logs nothing for the third device.
        final int logged = TestHost.logMessages().size();
        // TestHost.terminate registers a helper again after the checks, because Robolectric
        // terminates the application once more when the test ends.
        TestHost.terminate(app, () -> {
            attach(app, device("/dev/bus/usb/001/004", UsbConstants.USB_CLASS_COMM));
            assertEquals(logged, TestHost.logMessages().size());
        });
    }
}
