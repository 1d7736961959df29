/*
 * Stand-in for the DorvoVan terminal's printer, behind its SDK: a 384-dot printer that answers from
 * its own state. Calls before initPrinter fail; appendImage queues an image; startPrint prints each
 * queued image as a PNG page (see standin.Paper) and reports the result from another thread.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.io.IOException;

import standin.Paper;

public class Printer {
    public static final int SUCCESS = 0;
    public static final int ERROR_NOT_INIT = -1;
    public static final int ERROR_PARAM = -2;
    public static final int ERROR_PRINT = -3;

    private Paper m_paper = new Paper("dorvovan", 384);
    private boolean m_initialized = false;

    public int initPrinter() {
        m_initialized = true;
        return SUCCESS;
    }

    public int setTypeface(Typeface typeface) {
        return getStatus();
    }

    public int setLetterSpacing(int spacing) {
        return getStatus();
    }

    public int getStatus() {
        return m_initialized ? SUCCESS : ERROR_NOT_INIT;
    }

    public int appendImage(Bitmap image, AlignEnum align) {
        if (!m_initialized) return ERROR_NOT_INIT;
        if (image == null || image.getWidth() > 384) return ERROR_PARAM;
        m_paper.addImage(image, Paper.CENTER);
        m_paper.cut();
        return SUCCESS;
    }

    public int startPrint(boolean rollPaperEnd, final OnPrintListener listener) {
        if (!m_initialized) return ERROR_NOT_INIT;
        final Paper queued = m_paper;
        m_paper = new Paper("dorvovan", 384);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = SUCCESS;
                try {
                    queued.print();
                } catch (IOException e) {
                    result = ERROR_PRINT;
                }
                listener.onPrintResult(result);
            }
        }).start();
        return SUCCESS;
    }

    public int feedPaper(int lines) {
        if (!m_initialized) return ERROR_NOT_INIT;
        m_paper.feed(lines);
        return SUCCESS;
    }

    public int cutPaper() {
        return getStatus();
    }
}
