/*
 * Broadcasts a log line as the "msg" extra of a LOG_MESSAGE_ACTION intent, which
 * MainActivityFragment's receiver appends to its log view.
 */
package ru.dratavo.droidcashcore;

import android.content.Intent;

public class LogSender {
    private static MainApplication ma = null;

    public static void sendMessage(String msg){
        if(ma == null)
            ma = MainApplication.getMainApplication();
        Intent i = new Intent(MainApplication.LOG_MESSAGE_ACTION);

        i.putExtra("msg", msg);
        ma.sendBroadcast(i);
    }
}
