/*
 * Hosts the receipt-image list. onCreateView builds the adapter from the current screen metrics,
 * wires two floating buttons to zoomIn and zoomOut, and registers a receiver whose new-paper and
 * delete-papers broadcasts feed the adapter. After each adapter change the list scrolls smoothly
 * to its last item. The receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package ru.dratavo.droidcashcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dratavo.droidcashcore.hal.printer.BitmapPrinter;

public class BitmapPrinterFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private BitmapPrinterAdapter mAdapter;
    private final BroadcastReceiver mNewBitmapPrinted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String throws NullPointerException, so intents without an action
            // return here.
            if(intent.getAction() == null) return;
            switch (intent.getAction()){
                case BitmapPrinter.ACTION_NEW_BITMAP_PAPER:
                    // A missing "path" extra is ignored; the adapter itself rejects paths outside
                    // its directory.
                    final String path = intent.getStringExtra("path");
                    if(path != null)
                        mAdapter.runtimeAppendPath(path);
                    break;
                case "ru.dratavo.droidcashcore.ACTION_DEL_BITMAP_PAPERS":
                    // "index" is used as the number of items to drop from the front; a missing
                    // extra gives -1, which the adapter clamps to zero.
                    int count = intent.getIntExtra("index", -1);
                    mAdapter.runtimeRemovePaths(count);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mNewBitmapPrinted);
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle savedInstanceState
    ) {
        View view = layoutInflater.inflate(R.layout.bitmap_printer_fragment, viewGroup, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // The screen width in pixels from these metrics is the zoomIn ceiling and the zoomOut
        // starting point.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mAdapter = new BitmapPrinterAdapter(displayMetrics);
        final FloatingActionButton zoomInButton = view.findViewById(R.id.fabZoomIn);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.zoomIn();
            }
        });
        final FloatingActionButton zoomOutButton = view.findViewById(R.id.fabZoomOut);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.zoomOut();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        final RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BitmapPrinter.ACTION_NEW_BITMAP_PAPER);
        filter.addAction("ru.dratavo.droidcashcore.ACTION_DEL_BITMAP_PAPERS");
        mAdapter.setChangesListener(new BitmapPrinterAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                // An empty list is skipped, since getItemCount() - 1 would be -1.
                if(mAdapter.getItemCount() == 0)
                    return;
                // runOnUiThread keeps the scroll on the UI thread whichever thread triggered the
                // change.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                    }
                });
            }
        });
        // Registered after mAdapter is assigned, so the receiver never sees a null adapter.
        getActivity().registerReceiver(mNewBitmapPrinted, filter);
        return view;
    }
}
