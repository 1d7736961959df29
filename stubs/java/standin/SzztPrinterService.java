/*
 * Stand-in for the AZUR terminal's printer service behind the SZZT SDK's IPrinter, which cannot be
 * had here. It keeps the queued jobs (text, images, feeds, cuts) from its own state, and start
 * prints the queue, one PNG page per cut (see standin.Paper), then calls PrinterNotify.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IPrinter;
import com.calsadex.sdk.device.aidl.IPrinterListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Jobs go to one Paper under the object lock; start hands that Paper to a new thread and begins a
 * fresh one, so later jobs never join a print in progress.
 */
public class SzztPrinterService extends IPrinter.Stub {
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_CLOSED = 242;
    public static final int ERROR_PARAM = -102;
    public static final int ERROR_NOT_OPEN = -112;
    private static final int WIDTH = 384;
    private static final int LINE_HEIGHT = 24;

    private Paper m_paper = new Paper("azur", WIDTH);
    private boolean m_opened = false;
    private int m_align = Paper.LEFT;

    @Override
    public synchronized int open() {
        m_opened = true;
        return 0;
    }

    @Override
    public synchronized int close() {
        m_opened = false;
        m_paper = new Paper("azur", WIDTH);
        return 0;
    }

    @Override
    public synchronized int queryStatus() {
        return m_opened ? STATUS_NORMAL : STATUS_CLOSED;
    }

    @Override
    public int printData(byte[] data) {
        return addStr(data, LINE_HEIGHT, 0);
    }

    @Override
    public synchronized int setConfig2(Bundle config) {
        m_align = config.getInt("align", m_align);
        return 0;
    }

    @Override
    public int addStr(byte[] gbkText, int textSize, int bold) {
        try {
            return queueText(new String(gbkText, "gbk"), textSize, bold == 1);
        } catch (UnsupportedEncodingException e) {
            return ERROR_PARAM;
        }
    }

    @Override
    public synchronized int addImg(byte[] path) {
        if (!m_opened) return ERROR_NOT_OPEN;
        final Bitmap image = BitmapFactory.decodeFile(new String(path));
        if (image == null) return ERROR_PARAM;
        m_paper.addImage(image, m_align);
        return 0;
    }

    @Override
    public synchronized int addGoPaper(int lines, int space) {
        if (!m_opened) return ERROR_NOT_OPEN;
        m_paper.feed(lines * (LINE_HEIGHT + space));
        return 0;
    }

    @Override
    public synchronized int addCutPaper() {
        if (!m_opened) return ERROR_NOT_OPEN;
        m_paper.cut();
        return 0;
    }

    @Override
    public int addBarCode(String content) {
        // Unlike the SDK, which prints a barcode, this stub queues the content as marked text, as
        // addQrCode does for QR codes.
        return queueText("[barcode] " + content, LINE_HEIGHT, false);
    }

    @Override
    public int addQrCode(String content) {
        return queueText("[QR] " + content, LINE_HEIGHT, false);
    }

    private synchronized int queueText(String text, int textSize, boolean bold) {
        if (!m_opened) return ERROR_NOT_OPEN;
        m_paper.addText(text, textSize, bold, m_align);
        return 0;
    }

    @Override
    public synchronized int start(final IPrinterListener listener) {
        if (!m_opened) return ERROR_NOT_OPEN;
        final Paper queued = m_paper;
        m_paper = new Paper("azur", WIDTH);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                try {
                    queued.print();
                } catch (IOException e) {
                    result = -1;
                }
                try {
                    listener.PrinterNotify(result);
                } catch (RemoteException ignored) {
                }
            }
        }).start();
        return 0;
    }
}
