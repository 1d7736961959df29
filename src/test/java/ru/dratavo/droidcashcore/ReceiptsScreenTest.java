/*
 * Checks the receipts list built from the PNG pages in the bitmap_printer files folder, and its
 * updates from the new-paper and delete broadcasts. It also checks the zoom buttons, which set the
 * card width and store it as zoom_level in the electroprinter preferences.
 */
package ru.dratavo.droidcashcore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.dratavo.droidcashcore.hal.printer.BitmapPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReceiptsScreenTest {

    /**
     * Writes a blank 48x20 PNG so the screen has a real image file to list.
     */
    private static File page(File dir, String name) throws IOException {
        final File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(48, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static RecyclerView receipts(ActivityController<MainActivity> controller) {
        // Idles first, so broadcasts and adapter updates posted to the main looper are applied
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.recyclerView);
    }

    private static int zoomLevel(MainApplication app) {
        // -1 means no zoom has been stored.
        return app.getSharedPreferences("electroprinter", 0).getInt("zoom_level", -1);
    }

    private static int cardWidth(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.card).getLayoutParams().width;
    }

    @Test
    public void listsPagesAndFollowsNewAndDeletedPapers() throws IOException {
        final MainApplication app = TestHost.start("generic");
        final File dir = new File(app.getFilesDir(), "bitmap_printer");
        page(dir, "1.png");
        final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Only one page exists before the screen opens, so the first count is 1.
        assertEquals(1, receipts(screen).getAdapter().getItemCount());

        final File cut = new File(dir, "cut_2.png");
        assertTrue(cut.createNewFile());
        // A cut file inside the folder is added. The second path leaves the folder through "..",
        // and the count of 2 shows it was not added.
        app.sendBroadcast(new Intent(BitmapPrinter.ACTION_NEW_BITMAP_PAPER).putExtra("path", cut.getPath()));
        app.sendBroadcast(new Intent(BitmapPrinter.ACTION_NEW_BITMAP_PAPER)
                .putExtra("path", dir.getPath() + "/../outside.png"));
        assertEquals(2, receipts(screen).getAdapter().getItemCount());

        // Deletes the entry at index 1. The cut remains at position 0, so index 1 was the page.
        // The cut is shown as a text view holding the paper_cut string.
        app.sendBroadcast(new Intent("ru.dratavo.droidcashcore.ACTION_DEL_BITMAP_PAPERS").putExtra("index", 1));
        final RecyclerView list = receipts(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        final View cutView = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.paper_cut), ((TextView) cutView).getText().toString());
    }

    @Test
    public void zoomChangesTheCardWidthAndIsKeptForANewScreen() throws IOException {
        final MainApplication app = TestHost.start("generic");
        page(new File(app.getFilesDir(), "bitmap_printer"), "1.png");
        final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        final int screenWidth = app.getResources().getDisplayMetrics().widthPixels;

        screen.get().findViewById(R.id.fabZoomOut).performClick();
        // Zoom out scales the screen width by 0.90 and truncates; a 480-pixel width, for example,
        // would give 432.
        final int zoomedOut = (int) (screenWidth * 0.90f);
        assertEquals(zoomedOut, zoomLevel(app));
        assertEquals(zoomedOut, cardWidth(receipts(screen), 0));
        screen.get().findViewById(R.id.fabZoomOut).performClick();
        screen.get().findViewById(R.id.fabZoomIn).performClick();
        // Every step truncates to int, so out then in does not return to the earlier width: 432
        // becomes 388, then 426.
        final int zoomedBack = (int) ((int) (zoomedOut * 0.90f) * 1.10f);
        assertEquals(zoomedBack, zoomLevel(app));

        // A new activity must read the stored zoom and apply it to the card.
        final ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(zoomedBack, cardWidth(receipts(again), 0));
    }
}
