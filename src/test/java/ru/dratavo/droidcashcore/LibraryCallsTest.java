/*
 * Pins the behaviour of helper and library classes the app calls: the numeric range input filter,
 * BitmapUtil's conversions between bitmaps and byte rows, Data_Bmp's GS v 0 image packing, the
 * growable byte buffer, the APDU byte layout and the system info defaults.
 */
package ru.dratavo.droidcashcore;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannedString;

import com.calsadex.sdk.system.SystemInfoManager;
import com.dorvinix.Data_Bmp;
import com.dorvovan.common.AutoIncreaseBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.dratavo.droidcashcore.util.BitmapUtil;
import vpos.apipackage.APDU_SEND;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private static CharSequence type(InputFilterMinMax filter, String typed, String existing) {
        // Simulates typing at the end of the existing text.
        return edit(filter, typed, existing, existing.length(), existing.length());
    }

    private static CharSequence edit(InputFilterMinMax filter, String typed, String existing, int from, int to) {
        // Passes the whole typed string as the source, replacing the from..to range of the
        // existing text.
        return filter.filter(typed, 0, typed.length(), new SpannedString(existing), from, to);
    }

    @Test
    public void inputFilterKeepsTheValueInRangeWithBoundsInEitherOrder() {
        // Both constructors are tried, and the second gives its bounds as strings in reverse
        // order, so the filter has to accept min and max either way round.
        for (InputFilterMinMax filter : new InputFilterMinMax[]{
                new InputFilterMinMax(1, 20), new InputFilterMinMax("20", "1")}) {
            // Null means the edit is accepted: "1" followed by "5" gives 15, inside 1..20. An
            // empty result rejects it: "3" followed by "0" gives 30.
            assertNull(type(filter, "5", "1"));
            assertEquals("", type(filter, "0", "3"));
            // A lone minus sign is rejected because it is not a number in range.
            assertEquals("", type(filter, "-", ""));
            // Inserting "1" before "2" gives 12, which is accepted. "9" before "1" gives 91, and
            // replacing the first character of "12" with "5" gives 52; both are rejected.
            assertNull(edit(filter, "1", "2", 0, 0));
            assertEquals("", edit(filter, "9", "1", 0, 0));
            assertEquals("", edit(filter, "5", "12", 0, 1));
        }
    }

    @Test
    public void bitmapUtilRoundTripsRowsOfWholeBytesAndLeavesShortDataWhite() {
        // 48 bytes make one 384-dot row, so 144 bytes make three rows. The i*37 pattern gives the
        // bytes varied bits for the round trip.
        final byte[] data = new byte[48 * 3];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 37);
        assertArrayEquals(data, BitmapUtil.bitmapToByteArray(BitmapUtil.byteArrayToBitmap(data, 384)));

        final byte[] oneRow = new byte[48];
        Arrays.fill(oneRow, (byte) 0xFF);
        // One row of data goes into a two-row bitmap. The set bits come out black through dot 383,
        // and the second row, with no data, stays white.
        final Bitmap bitmap = BitmapUtil.byteArrayToBitmap(oneRow, 384, 2);
        assertEquals(Color.BLACK, bitmap.getPixel(383, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(0, 1));

        // 12 dots take two bytes per row, so four bytes make two rows. 0x10 in the second byte is
        // dot 11 of row 0, 0x80 in the third byte is dot 0 of row 1, and the four padding bits of
        // each row are ignored.
        final byte[] twelveDots = {0x00, 0x10, (byte) 0x80, 0x00};
        final Bitmap narrow = BitmapUtil.byteArrayToBitmap(twelveDots, 12);
        assertEquals(2, narrow.getHeight());
        assertEquals(Color.BLACK, narrow.getPixel(11, 0));
        assertEquals(Color.BLACK, narrow.getPixel(0, 1));
        assertArrayEquals(twelveDots, BitmapUtil.bitmapToByteArray(narrow));
    }

    @Test
    public void dataBmpPacksRowsUnderAGsV0Header() {
        final Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        // The expected bytes are the header 1d 76 30, mode 0, width 2 bytes and height 2 rows,
        // each low byte first. 10 dots round up to 2 bytes per row. Pixel (0,0) is bit 0x80 of row
        // 0, byte 0, and pixel (9,1) is bit 0x40 of row 1, byte 1.
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0x80, 0, 0, 0x40},
                Data_Bmp.convertImg(bitmap));
    }

    @Test
    public void autoIncreaseBufferGrowsBackspacesAndResets() {
        // Starting at capacity 2, the five written bytes force the buffer to grow. A backspace
        // after reset, on the empty buffer, leaves it empty.
        final AutoIncreaseBuffer buffer = new AutoIncreaseBuffer(2);
        buffer.write(1);
        buffer.write(new byte[]{2, 3, 4});
        buffer.write(5);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, buffer.toByteArray());
        buffer.backspace();
        assertArrayEquals(new byte[]{1, 2, 3, 4}, buffer.toByteArray());
        buffer.reset();
        buffer.backspace();
        assertArrayEquals(new byte[0], buffer.toByteArray());
    }

    @Test
    public void apduPutsCommandLengthsAndDataAtTheirOffsets() {
        final byte[] command = {0x00, (byte) 0xA4, 0x04, 0x00};
        // 300 is 0x012C, so it appears high byte first as 1, 44 at offset 4, followed by the data
        // at offset 6. 256 appears as 1, 0 in the last two of the 520 bytes.
        final byte[] bytes = new APDU_SEND(command, (short) 300, new byte[]{7, 8}, (short) 256).getBytes();
        assertEquals(520, bytes.length);
        assertArrayEquals(command, Arrays.copyOf(bytes, 4));
        assertArrayEquals(new byte[]{1, 44, 7, 8}, Arrays.copyOfRange(bytes, 4, 8));
        assertArrayEquals(new byte[]{1, 0}, Arrays.copyOfRange(bytes, 518, 520));
    }

    @Test
    public void systemInfoManagerHasItsDefaultsAndKeepsASetValue() {
        final SystemInfoManager info = SystemInfoManager.getInstance(RuntimeEnvironment.getApplication());
        // Checks a built-in default, a set value read back, and null for an unknown key.
        assertEquals("01,02,04", info.getString("INFO_ENUM_IMAGE"));
        info.setString("INFO_ENUM_IMAGE", "01");
        assertEquals("01", info.getString("INFO_ENUM_IMAGE"));
        assertNull(info.getString("NO_SUCH_KEY"));
    }
}
