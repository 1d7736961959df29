package ru.dratavo.droidcashcore;

import android.app.Application;

import com.calsadex.sdk.device.DeviceManager;

/**
 * Connects the SZZT SDK's DeviceManager to the terminal's device service for the application's
 * lifetime.
 */
public class SZZTAppWrapper {
    private final Application m_application;

    public SZZTAppWrapper(Application application) {
        m_application = application;
    }

    public void onCreate() {
        DeviceManager.getInstance().connect(m_application);
    }

    public void onTerminate() {
        DeviceManager.getInstance().disconnect();
    }
}
