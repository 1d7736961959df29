/*
 * Runs the printer from BitmapPrinter.getInstance through a closed, opened, printed, cut and
 * closed cycle under Robolectric, checking each call's return code. Each cut or print is expected
 * to send a broadcast whose path extra names the image written, and lastPrintedPath reads the
 * newest one so the test can open that file.
 */
package ru.dratavo.droidcashcore.hal;

import android.content.Intent;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.List;

import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.TestHost;
import ru.dratavo.droidcashcore.hal.printer.AbstractPrinterWrapper;
import ru.dratavo.droidcashcore.hal.printer.BitmapPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BitmapPrinterTest {

    /**
     * Reads only the newest broadcast Robolectric recorded, so call it right after the print or
     * cut it checks; with no broadcast at all the get throws.
     */
    private static String lastPrintedPath(MainApplication app) {
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        final Intent last = sent.get(sent.size() - 1);
        assertEquals(BitmapPrinter.ACTION_NEW_BITMAP_PAPER, last.getAction());
        return last.getStringExtra("path");
    }

    @Test
    public void opensPrintsCutsAndClosesTheVirtualPrinter() {
        final MainApplication app = TestHost.start("generic");
        final AbstractPrinterWrapper printer = BitmapPrinter.getInstance();
        // Closing first makes the checks below start from a closed printer; 72 bytes are one
        // 576-dot row.
        printer.close();
        assertEquals(-1, printer.print(new byte[72]));
        assertEquals(-1, printer.getStatus());
        assertEquals(-1, printer.cutPaper());

        assertEquals(0, printer.open());
        assertEquals(0, printer.getStatus());
        assertEquals(0, printer.feedPaper(1, 1));
        assertEquals(0, printer.cutPaper());
        final String cut = lastPrintedPath(app);
        assertTrue(new File(cut).getName().startsWith("cut_"));
        assertTrue(new File(cut).isFile());

        assertEquals(-1, printer.setLineWidth(500));
        assertEquals(576, printer.getLineWidth());
        assertEquals(0, printer.setLineWidth(384));
        // At 8 dots a byte, 48 bytes make one 384-dot row, so 144 bytes are three rows.
        assertEquals(0, printer.print(new byte[48 * 3]));
        final String page = lastPrintedPath(app);
        assertEquals(384, BitmapFactory.decodeFile(page).getWidth());
        assertEquals(0, printer.setLineWidth(576));

        assertEquals(0, printer.close());
        assertEquals(-1, printer.close());
    }
}
