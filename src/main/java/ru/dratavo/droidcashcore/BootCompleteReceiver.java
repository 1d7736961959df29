/*
 * Starts CashcoreService by explicit component name when the system broadcasts boot completion;
 * any other action is only logged.
 */
package ru.dratavo.droidcashcore;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {
    public BootCompleteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("droidcashcore", "BootCompleteReceiver onReceive");
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(
                    new ComponentName(MainApplication.PACKAGE_NAME,
                            MainApplication.PACKAGE_NAME + "." + CashcoreService.class.getSimpleName()));
            context.startService(serviceIntent);
        }
    }
}
