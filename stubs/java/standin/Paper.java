/*
 * Stand-in helper, not vendor code: the paper roll shared by the terminal printer stand-ins. It
 * lays queued images, text lines and feeds out on a roll of a fixed width in dots, and prints them
 * as PNG pages, one for each cut, into the folder named by the system property standin.printer.dir (default:
 * java.io.tmpdir), so a run can look at what was printed.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Paper {
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private final String m_name;
    private final int m_width;
    private final List<List<Bitmap>> m_cutPages = new ArrayList<>();
    private List<Bitmap> m_bands = new ArrayList<>();

    public Paper(String name, int width) {
        m_name = name;
        m_width = width;
    }

    public synchronized void addImage(Bitmap image, int align) {
        final Bitmap band = newBand(image.getHeight());
        new Canvas(band).drawBitmap(image, offset(image.getWidth(), align), 0, null);
    }

    public synchronized void addText(String text, int size, boolean bold, int align) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        paint.setFakeBoldText(bold);
        final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        final Bitmap band = newBand(metrics.descent - metrics.ascent);
        new Canvas(band).drawText(text, offset((int) paint.measureText(text), align),
                -metrics.ascent, paint);
    }

    public synchronized void feed(int rows) {
        if (rows > 0) newBand(rows);
    }

    /** Ends the current page: what is queued after it goes on a new page. */
    public synchronized void cut() {
        if (m_bands.isEmpty()) return;
        m_cutPages.add(m_bands);
        m_bands = new ArrayList<>();
    }

    /** Writes what is queued, a PNG file for each page, and starts anew. */
    public synchronized void print() throws IOException {
        cut();
        final List<List<Bitmap>> pages = new ArrayList<>(m_cutPages);
        m_cutPages.clear();
        final File dir = new File(System.getProperty("standin.printer.dir",
                System.getProperty("java.io.tmpdir")));
        dir.mkdirs();
        for (List<Bitmap> bands : pages) {
            int height = 0;
            for (Bitmap band : bands) height += band.getHeight();
            final Bitmap page = Bitmap.createBitmap(m_width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(page);
            int y = 0;
            for (Bitmap band : bands) {
                canvas.drawBitmap(band, 0, y, null);
                y += band.getHeight();
            }
            final File file = File.createTempFile(m_name + "-", ".png", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private Bitmap newBand(int height) {
        final Bitmap band = Bitmap.createBitmap(m_width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        band.eraseColor(Color.WHITE);
        m_bands.add(band);
        return band;
    }

    private int offset(int width, int align) {
        if (align == CENTER) return (m_width - width) / 2;
        if (align == RIGHT) return m_width - width;
        return 0;
    }
}
