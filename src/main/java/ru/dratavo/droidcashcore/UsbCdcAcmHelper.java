/*
 * Watches USB attach, detach and permission-answer broadcasts, and asks for permission on devices
 * that have a communications-class interface. register installs the receiver and then sweeps the
 * devices already attached, so both the startup list and later attach events go through
 * requestPermission. unregister removes the receiver. Each event is logged as one line through
 * LogSender, and the user's answer comes back to the same receiver as an ACTION_USB_PERMISSION
 * broadcast.
 */
package ru.dratavo.droidcashcore;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Asks for permission to use attached USB CDC-ACM devices and logs their attach, detach and the
 * permission answer.
 */
public class UsbCdcAcmHelper {
    /**
     * Action of the broadcast the system sends after a permission request. The receiver's filter
     * must include it, or the answer never reaches onReceive.
     */
    private static final String ACTION_USB_PERMISSION = "ru.dratavo.droidcashcore.USB_PERMISSION";
    private final Context m_context;
    private final UsbManager m_usbManager;

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Broadcasts without a device extra are ignored, so every branch below can read the
            // device name.
            if (device == null) return;
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    LogSender.sendMessage("USB attached: " + device.getDeviceName() + "\n");
                    // A newly attached device goes through the same class and permission checks as
                    // the devices found by register.
                    requestPermission(device);
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    LogSender.sendMessage("USB detached: " + device.getDeviceName() + "\n");
                    break;
                case ACTION_USB_PERMISSION:
                    // A missing extra counts as denied.
                    final boolean granted =
                            intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    LogSender.sendMessage("USB permission " + (granted ? "granted" : "denied")
                            + ": " + device.getDeviceName() + "\n");
                    break;
            }
        }
    };

    public UsbCdcAcmHelper(Context context) {
        m_context = context;
        m_usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void register() {
        final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver is registered before the sweep so that answers to the requests made below
        // can reach it.
        m_context.registerReceiver(m_receiver, filter);
        // Devices attached before register sent their attach broadcast earlier, so they are asked
        // for here.
        for (UsbDevice device : m_usbManager.getDeviceList().values()) {
            requestPermission(device);
        }
    }

    public void unregister() {
        m_context.unregisterReceiver(m_receiver);
    }

    private void requestPermission(UsbDevice device) {
        // Devices with no communications interface, and devices already permitted, return here
        // with no request and no log line; for example, a device whose only interface is
        // printer-class.
        if (!isCdcAcm(device) || m_usbManager.hasPermission(device)) return;
        m_usbManager.requestPermission(device,
                PendingIntent.getBroadcast(m_context, 0, new Intent(ACTION_USB_PERMISSION), 0));
        LogSender.sendMessage("USB permission requested: " + device.getDeviceName() + "\n");
    }

    /**
     * A device counts as CDC-ACM as soon as any one interface reports USB_CLASS_COMM. A device
     * with no interfaces returns false.
     */
    private static boolean isCdcAcm(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                return true;
            }
        }
        return false;
    }
}
