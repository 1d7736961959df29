/*
 * Main screen with a scrolling log and start and stop buttons for CashcoreService. onCreateView
 * registers a receiver for LOG_MESSAGE_ACTION whose messages are appended to tvLog. It also starts
 * a loop that scrolls the log to the bottom every 200 ms while the auto-scroll box is checked. The
 * service's running state, found by scanning running services, becomes the first log line.
 */
package ru.dratavo.droidcashcore;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.dratavo.droidcashcore.hal.PrinterWrapper;

public class MainActivityFragment extends Fragment  {

    TextView tvLog = null;
    ScrollView svLog = null;
    CheckBox cbAutoScroll = null;
    /**
     * Set by the checkbox and read by the scroll loop; true at start, so the log follows new lines
     * by default.
     */
    boolean m_scrollActive = true;
    LocalBroadcastManager lbm = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mLogReceiver);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of each running service.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /* Receive messages from log
     */
    private final BroadcastReceiver mLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(MainApplication.LOG_MESSAGE_ACTION)) {
                final String msg = intent.getStringExtra("msg");
                if (msg != null) {
                    // Restart view for memory safe
                    if (tvLog.getLineCount() >= tvLog.getMaxLines()) {
                        tvLog.setText("");
                    }
                    // append adds no line break, so each message must carry its own.
                    tvLog.append(msg);
                }

            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        tvLog = rootView.findViewById(R.id.tvLog);
        tvLog.setMovementMethod(new ScrollingMovementMethod());
        svLog = rootView.findViewById(R.id.svLog);
        cbAutoScroll = rootView.findViewById(R.id.cbAutoScroll);
        cbAutoScroll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                m_scrollActive = isChecked;
            }
        });
        // Starts the self-rescheduling loop; it keeps running while unchecked, so checking the box
        // again resumes scrolling.
        svLog.postDelayed(m_ScrollRunnable, 200);

        EditText editText = rootView.findViewById(R.id.editText);
        final Button btnRun = rootView.findViewById(R.id.btnRun);
        btnRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent serviceIntent = new Intent();
                serviceIntent.setComponent(
                        new ComponentName(MainApplication.PACKAGE_NAME,
                                MainApplication.PACKAGE_NAME + "." + CashcoreService.class.getSimpleName()));
                // This intent has no "args" extra, so the service starts with a null argument
                // array.
                getActivity().startService(serviceIntent);
            }
        });
        final Button btnStop = rootView.findViewById(R.id.btnStop);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent serviceIntent = new Intent();
                serviceIntent.setComponent(
                        new ComponentName(MainApplication.PACKAGE_NAME,
                                MainApplication.PACKAGE_NAME + "." + CashcoreService.class.getSimpleName()));
                // Stopping the service runs its onDestroy, which stops the native engine and waits
                // for its thread.
                getActivity().stopService(serviceIntent);
            }
        });
        final Button btnDebug = rootView.findViewById(R.id.btnDebug);
        btnDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the printer, queues the same 4800-byte buffer four times and then starts
                // printing.
                PrinterWrapper.open();
                byte[] bytes = new byte[4800];
                java.util.Arrays.fill(bytes, 0, 2400, (byte) 0xAA);
                java.util.Arrays.fill(bytes, 2400, 4800, (byte) 0x55);
                PrinterWrapper.print(bytes);
                PrinterWrapper.print(bytes);
                PrinterWrapper.print(bytes);
                PrinterWrapper.print(bytes);
                PrinterWrapper.start();
            }
        });

        final LinearLayout lDebug = rootView.findViewById(R.id.mainFragmentButtonsLayout);
        // Hides the layout with id mainFragmentButtonsLayout, so whatever buttons it contains are
        // not shown.
        lDebug.setVisibility(View.GONE);
        IntentFilter filter = new IntentFilter(MainApplication.LOG_MESSAGE_ACTION);
        getActivity().registerReceiver(mLogReceiver, filter);

        // The status line reflects the service state only at the moment the view is created.
        if(isMyServiceRunning(CashcoreService.class))
            tvLog.setText(getString(R.string.service_running) + "\n");
        else
            tvLog.setText(getString(R.string.service_not_running) + "\n");
        return rootView;
    }

    final Runnable m_ScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_scrollActive) {
                svLog.fullScroll(ScrollView.FOCUS_DOWN);
            }
            // Reposts unconditionally, so the loop runs every 200 ms for as long as the view can
            // post.
            svLog.postDelayed(m_ScrollRunnable, 200);
        }
    };

}
