/*
 * Drives the static PrinterWrapper calls on the "generic" device model: open, print and start
 * should leave exactly one PNG in the app's bitmap_printer folder and one entry in the main
 * activity's receipts list.
 */
package ru.dratavo.droidcashcore.hal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Arrays;

import ru.dratavo.droidcashcore.MainActivity;
import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.R;
import ru.dratavo.droidcashcore.TestHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrinterWrapperTest {

    @Test
    public void debugSequenceOnAPlainDevicePrintsAPageTheReceiptsScreenShows() {
        final MainApplication app = TestHost.start("generic");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At 576 dots a row takes 72 bytes, so 4800 bytes give 4800 / 72 = 66 full rows; 0xAA
        // (10101010) fills rows 0 to 32 and 0x55 (01010101) the bottom rows, and the checks take
        // the high bit as the leftmost dot, 1 as black.
        final byte[] bytes = new byte[4800];
        Arrays.fill(bytes, 0, 2400, (byte) 0xAA);
        Arrays.fill(bytes, 2400, 4800, (byte) 0x55);

        assertEquals(0, PrinterWrapper.open());
        assertEquals(0, PrinterWrapper.print(bytes));
        assertEquals(0, PrinterWrapper.start());
        // Runs what was posted to the main looper, so the receipts list is up to date before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        final File[] pages = new File(app.getFilesDir(), "bitmap_printer").listFiles();
        assertEquals(1, pages.length);
        final Bitmap page = BitmapFactory.decodeFile(pages[0].getPath());
        assertEquals(576, page.getWidth());
        assertEquals(4800 / 72, page.getHeight());
        assertEquals(Color.BLACK, page.getPixel(0, 0));
        assertEquals(Color.WHITE, page.getPixel(1, 0));
        assertEquals(Color.WHITE, page.getPixel(0, 65));
        assertEquals(Color.BLACK, page.getPixel(575, 65));
        final RecyclerView receipts = activity.findViewById(R.id.recyclerView);
        assertEquals(1, receipts.getAdapter().getItemCount());
    }
}
