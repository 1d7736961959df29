/*
 * Runs the native cashcore engine as a foreground service on one worker thread. onStartCommand
 * picks the arguments: from the "args" extra, which is also saved as JSON under "last_args", or
 * from that saved copy when the intent is null. startCashcoreWithArgs then takes a partial wake
 * lock, shows the ongoing notification and starts the thread that hands the arguments to
 * runCashCore. onDestroy asks the native side to stop, waits for the thread, leaves the foreground
 * and releases the wake lock.
 */
package ru.dratavo.droidcashcore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;

public class CashcoreService extends Service {
    static {
        // Load cashcore native library
        System.loadLibrary("cashcore-lib");
    }

    public static final String SVC_NAME = "CashcoreService";
    /**
     * Non-null from start until onDestroy; startCashcoreWithArgs uses it as the guard against a
     * second worker.
     */
    Thread m_cashcoreThread = null;
    /**
     * Written by onStartCommand before startCashcoreWithArgs and read on the worker thread; a
     * later start command overwrites it but does not restart a running worker.
     */
    String[] m_args = null;
    private PowerManager.WakeLock wakeLock;

    public CashcoreService() {
    }

    public void onDestroy() {
        super.onDestroy();
        // The stop request comes before join, because join blocks until runCashCore returns on the
        // worker thread.
        stopCashCore();
        try {
            m_cashcoreThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        m_cashcoreThread = null;
        stopForeground(true);
        stopSelf();
        wakeLock.release();
    }

    private synchronized void startCashcoreWithArgs() {
        // A repeated start while the worker runs returns here, so the engine keeps its original
        // arguments.
        if (m_cashcoreThread != null) return;
        final String wakeLockTag = "cashcore:" + "CiontekUartWL";
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off for as long as the engine
        // runs.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, wakeLockTag);
        wakeLock.acquire();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Notification channels exist only from Android 8.0; the same channel id is passed to the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("cashcore_notification",
                            getText(R.string.notification_title), NotificationManager.IMPORTANCE_LOW));
        startForeground(1,
                new NotificationCompat.Builder(this, "cashcore_notification")
                        .setContentTitle(getText(R.string.notification_title))
                        .setContentText(getText(R.string.notification_message))
                        .setSmallIcon(R.drawable.ic_shtrih_notification)
                        .setContentIntent(pendingIntent)
                        .setTicker(getText(R.string.ticker_text)).build());
        m_cashcoreThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runCashcoreWithArgs();
            }
        });
        m_cashcoreThread.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String[] args = null;
        // For example an extra of {"-a", "b"} is stored as the string ["-a","b"].
        if (intent != null) {
            args = intent.getStringArrayExtra("args");
            if (args != null) {
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                final JSONArray jsonArray = new JSONArray();
                for (String arg : args) {
                    jsonArray.put(arg);
                }
                editor.putString("last_args", jsonArray.toString());
                editor.commit();
            }
        } else {
            // The "[]" default yields an empty array rather than null when nothing was saved;
            // malformed JSON leaves args null.
            final String lastNonNullArgs = sharedPreferences.getString("last_args", "[]");
            try {
                final JSONArray jsonArray = new JSONArray(lastNonNullArgs);
                final String[] strings = new String[jsonArray.length()];
                for (int i = 0; i < strings.length; ++i) {
                    strings[i] = jsonArray.getString(i);
                }
                args = strings;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        m_args = args;
        startCashcoreWithArgs();
        // The system does not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        // Binding is unsupported; clients must use startService and stopService.
        throw new UnsupportedOperationException("Not  implemented");
    }

    // Runs cashcore with the saved arguments on the worker thread
    private void runCashcoreWithArgs() {
        // Native method calls cashcore
        runCashCore(m_args);
    }

    // Run cashcore
    private native boolean runCashCore(String[] argv);

    // Stop cashcore
    private native boolean stopCashCore();
}
