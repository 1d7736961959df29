/*
 * Stand-in for the APOS A8 terminal's USDK system service, which cannot be had here. Its printer
 * keeps its settings and the queued lines and images, and startPrint prints them, one PNG page per
 * cut (see standin.Paper), then calls the listener. Its fiscal module answers from its own state:
 * readData gives back what writeData received (a loopback).
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.fiscal.UFiscal;
import com.usdk.apiservice.aidl.printer.OnPrintListener;
import com.usdk.apiservice.aidl.printer.UPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The printer gathers jobs on one Paper and records an image that is missing or wider than 384
 * pixels in m_error, which startPrint then reports through onError instead of printing; the fiscal
 * module keeps written bytes until a single read takes them all.
 */
public class UsdkDeviceService extends UDeviceService.Stub {
    public static final int ERROR_FAIL = 1;
    public static final int ERROR_PARAM = 139;
    public static final int ERROR_DEVICE_DISABLE = 141;
    public static final int ERROR_PRINTER_PARAM = 40962;
    public static final int ERROR_BUSY = 247;

    private final Printer m_printer = new Printer();
    private final Fiscal m_fiscal = new Fiscal();

    @Override
    public IBinder getPrinter() {
        return m_printer;
    }

    @Override
    public IBinder getFiscal() {
        return m_fiscal;
    }

    static class Printer extends UPrinter.Stub {
        private static final int WIDTH = 384;
        private Paper m_paper = new Paper("apos_a8", WIDTH);
        private int m_ascSize = 24;
        private int m_ascScale = 1;
        private int m_hzSize = 24;
        private int m_hzScale = 1;
        private int m_ySpace = 0;
        private int m_error = 0;
        private boolean m_busy = false;

        @Override
        public synchronized int getStatus() {
            return m_busy ? ERROR_BUSY : 0;
        }

        @Override
        public synchronized void setAscSize(int fontSize) {
            m_ascSize = fontSize;
        }

        @Override
        public synchronized void setAscScale(int scale) {
            m_ascScale = scale;
        }

        @Override
        public synchronized void setHzSize(int fontSize) {
            m_hzSize = fontSize;
        }

        @Override
        public synchronized void setHzScale(int scale) {
            m_hzScale = scale;
        }

        /**
         * The level is ignored here, whereas the USDK printer uses it to set print darkness;
         * setXSpace likewise does nothing.
         */
        @Override
        public void setPrnGray(int level) {
        }

        @Override
        public void setXSpace(int xSpace) {
        }

        @Override
        public synchronized void setYSpace(int ySpace) {
            m_ySpace = ySpace;
        }

        @Override
        public synchronized void setPrintFormat(int space, int height) {
            // Only the spacing is kept; the height argument is ignored in this stub, where line
            // height comes from the font sizes and scales instead.
            m_ySpace = space;
        }

        private int lineHeight() {
            return Math.max(m_ascSize * Math.max(m_ascScale, 1), m_hzSize * Math.max(m_hzScale, 1));
        }

        @Override
        public synchronized void feedLine(int lineNum) {
            m_paper.feed(lineNum * (lineHeight() + m_ySpace));
        }

        @Override
        public synchronized void feedPix(int pix) {
            m_paper.feed(pix);
        }

        @Override
        public synchronized void addText(int align, String text) {
            m_paper.addText(text, lineHeight(), false, align);
            m_paper.feed(m_ySpace);
        }

        @Override
        public void addMixText(int align, List<Bundle> lstData) {
            final StringBuilder line = new StringBuilder();
            for (Bundle part : lstData) {
                for (String key : part.keySet()) {
                    if (part.get(key) instanceof String) line.append(part.getString(key));
                }
            }
            addText(align, line.toString());
        }

        @Override
        public void addBarCode(int align, int height, int width, String data) {
            // Unlike the USDK printer, which draws a barcode, this stub prints the data as a
            // marked text line, and addQrCode does the same.
            addText(align, "[barcode] " + data);
        }

        @Override
        public void addQrCode(int align, int width, int level, String data) {
            addText(align, "[QR] " + data);
        }

        @Override
        public void addImage(int align, byte[] image) {
            addBitmap(align, image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length));
        }

        @Override
        public void addBmpImage(int align, int recover, byte[] data) {
            addImage(align, data);
        }

        @Override
        public void addBmpPath(int align, int recover, String filePath) {
            addBitmap(align, BitmapFactory.decodeFile(filePath));
        }

        private synchronized void addBitmap(int align, Bitmap image) {
            if (image == null || image.getWidth() > WIDTH) {
                m_error = ERROR_PRINTER_PARAM;
            } else {
                m_paper.addImage(image, align);
            }
        }

        @Override
        public synchronized void autoCutPaper() {
            m_paper.cut();
        }

        @Override
        public synchronized void startPrint(final OnPrintListener listener) {
            final Paper queued = m_paper;
            m_paper = new Paper("apos_a8", WIDTH);
            final int queuedError = m_error;
            m_error = 0;
            m_busy = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int error = queuedError;
                    try {
                        if (error == 0) {
                            queued.print();
                        }
                    } catch (IOException e) {
                        error = ERROR_FAIL;
                    }
                    synchronized (Printer.this) {
                        m_busy = false;
                    }
                    try {
                        if (error == 0) listener.onFinish();
                        else listener.onError(error);
                    } catch (RemoteException ignored) {
                    }
                }
            }).start();
        }
    }

    static class Fiscal extends UFiscal.Stub {
        private final ByteArrayOutputStream m_received = new ByteArrayOutputStream();
        private boolean m_opened = false;

        @Override
        public synchronized int open(int mode) {
            m_opened = true;
            return 0;
        }

        @Override
        public synchronized int close() {
            if (!m_opened) return ERROR_DEVICE_DISABLE;
            m_opened = false;
            m_received.reset();
            return 0;
        }

        @Override
        public synchronized int writeData(byte[] data) {
            if (!m_opened) return ERROR_DEVICE_DISABLE;
            if (data == null) return ERROR_PARAM;
            m_received.write(data, 0, data.length);
            notifyAll();
            return 0;
        }

        @Override
        public synchronized int readData(int timeout, BytesValue data) {
            if (!m_opened) return ERROR_DEVICE_DISABLE;
            try {
                if (m_received.size() == 0 && timeout > 0) wait(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (m_received.size() == 0) return ERROR_FAIL;
            data.setData(m_received.toByteArray());
            m_received.reset();
            return 0;
        }
    }
}
