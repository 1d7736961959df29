/*
 * Sets up a device-specific SDK by matching Build.PRODUCT against three fixed values. It also
 * keeps a static reference to itself for code that has no Context, registers a USB helper and
 * creates the bitmap_printer directory read by the receipt-image list. onTerminate undoes the
 * device setup and unregisters the helper.
 */
package ru.dratavo.droidcashcore;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.calsadex.sdk.device.DeviceManager;

import java.io.File;

import ru.dratavo.droidcashcore.hal.vendor.apos_a8.DeviceHelper;

public class MainApplication extends Application {
    public static final String LOG_MESSAGE_ACTION = "ru.dratavo.droidcashcore.logmessage";
    public static final String PACKAGE_NAME = "ru.dratavo.droidcashcore";
    /**
     * Set in onCreate; getMainApplication returns null before then.
     */
    private static MainApplication me;

    private static boolean isAZUR() {
        return Build.PRODUCT.equals("KS8223");
    }

    private static boolean isAPOS_A8() {
        return Build.PRODUCT.equals("APOS A8");
    }

    private static boolean isDorvoVan(){
        return Build.PRODUCT.equals("msm8909");
    }

    private UsbCdcAcmHelper m_usbHelper = null;

    public DeviceEngine deviceEngine = null;
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    DeviceManager deviceManager = null;
    SZZTAppWrapper mSZZTWrapper = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The checks are exclusive and tried in this order, so at most one SDK is initialised and
        // any other device skips them all.
        if(isDorvoVan()) {
            deviceEngine = APIProxy.getDeviceEngine(this);
        } else if(isAZUR()) {
            mSZZTWrapper = new SZZTAppWrapper(this);
            mSZZTWrapper.onCreate();

            deviceManager = DeviceManager.getInstance();
        } else if(isAPOS_A8()){
            DeviceHelper.me().init(this);
            DeviceHelper.me().bindService();
        }

        // Assigned after the device setup, so getMainApplication is null during those calls; it
        // must come before the mkdirs below, which calls getMainApplication.
        me = this;
        Log.d("CASHCORE APP", "running on " + Build.PRODUCT);
        m_usbHelper = new UsbCdcAcmHelper(this);
        m_usbHelper.register();
        try {
            final File f = new File(getMainApplication().getFilesDir()
                    + File.separator
                    + "bitmap_printer");
            // mkdirs returns false without throwing when the directory exists, so later starts are
            // harmless.
            f.mkdirs();
        } catch (Exception e){ e.printStackTrace(); }
    }

    public static MainApplication getMainApplication() {
        return me;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if(isAZUR())
            mSZZTWrapper.onTerminate();
        else if(isAPOS_A8())
            DeviceHelper.me().unbindService();
        m_usbHelper.unregister();
        m_usbHelper = null;
    }
}
