/*
 * Drives the static PrinterWrapper calls on two terminal device models whose printer SDK classes
 * write each page as a PNG into the folder named by the standin.printer.dir system property. Both
 * tests print the same 384-dot striped pattern and check the corners of the only page written; the
 * second also closes the printer and terminates the app.
 */
package ru.dratavo.droidcashcore.hal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.TestHost;
import ru.dratavo.droidcashcore.hal.printer.AbstractPrinterWrapper;
import ru.dratavo.droidcashcore.hal.printer.SzztAbstractPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** PrinterWrapper on the DorvoVan and AZUR terminals, through their SDKs' stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TerminalPrintersTest {
    /**
     * System properties are JVM-wide, so each test points standin.printer.dir at its own fresh
     * folder before printing.
     */
    @Rule
    public TemporaryFolder printed = new TemporaryFolder();

    /** 16 rows of 384 dots: 8-dot blocks, black first in the top half, white first below. */
    private static byte[] pattern() {
        final byte[] data = new byte[48 * 16];
        for (int i = 0; i < data.length; i++) {
            // The row is i / 48; rows 0 to 7 have 0xFF in even bytes, later rows in odd ones, so
            // byte 47 of row 15 is black and ends at dot 383.
            final boolean top = i / 48 < 8;
            data[i] = (byte) ((i % 2 == 0) == top ? 0xFF : 0x00);
        }
        return data;
    }

    private static boolean dark(Bitmap page, int x, int y) {
        final int c = page.getPixel(x, y);
        // A pixel counts as dark when R+G+B is below 384, so near-black shades pass as well as
        // pure black.
        return Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 128;
    }

    private Bitmap onlyPage() {
        final File[] pages = printed.getRoot().listFiles();
        assertEquals(1, pages.length);
        return BitmapFactory.decodeFile(pages[0].getPath());
    }

    @Test
    public void dorvoVanPrintsThePatternAt384Dots() throws Exception {
        TestHost.start("msm8909");
        System.setProperty("standin.printer.dir", printed.getRoot().getPath());
        // Printing before open is expected to give 4, not 0.
        assertEquals(4, PrinterWrapper.print(pattern()));
        assertEquals(0, PrinterWrapper.open());
        assertEquals(0, PrinterWrapper.print(pattern()));
        assertEquals(0, PrinterWrapper.start());
        final Bitmap page = onlyPage();
        assertEquals(384, page.getWidth());
        assertEquals(16, page.getHeight());
        assertEquals(Color.BLACK, page.getPixel(0, 0));
        assertEquals(Color.WHITE, page.getPixel(8, 0));
        assertEquals(Color.WHITE, page.getPixel(0, 15));
        assertEquals(Color.BLACK, page.getPixel(383, 15));

        // The stand-in cannot write its page where a file stands: its error maps to -1.
        System.setProperty("standin.printer.dir", printed.newFile().getPath());
        // print only queues the image; the folder is written during start, so only start reports
        // the failure.
        assertEquals(0, PrinterWrapper.print(pattern()));
        assertEquals(-1, PrinterWrapper.start());
    }

    @Test
    public void azurPrintsThroughPrinterImplAndDisconnectsOnTerminate() throws Exception {
        final MainApplication app = TestHost.start("KS8223");
        System.setProperty("standin.printer.dir", printed.getRoot().getPath());
        final AbstractPrinterWrapper printer = SzztAbstractPrinter.getInstance();
        assertEquals(0, PrinterWrapper.open());
        assertEquals(0, printer.getStatus());
        assertEquals(0, PrinterWrapper.print(pattern()));
        assertEquals(0, PrinterWrapper.start());
        final Bitmap page = onlyPage();
        assertEquals(384, page.getWidth());
        assertTrue(dark(page, 4, 4));
        assertFalse(dark(page, 12, 4));
        assertFalse(dark(page, 4, 12));
        assertTrue(dark(page, 380, 12));

        assertEquals(0, printer.close());
        // After close the device manager's printer is expected to report 242 and the wrapper's
        // instance -1; terminating the app should then leave the device manager disconnected.
        assertEquals(242, app.getDeviceManager().getPrinter().getStatus());
        assertEquals(-1, printer.getStatus());
        TestHost.terminate(app, () -> assertFalse(app.getDeviceManager().isDeviceManagerConnetcted()));
    }
}
