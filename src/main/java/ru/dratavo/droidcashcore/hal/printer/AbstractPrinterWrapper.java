package ru.dratavo.droidcashcore.hal.printer;

/**
 * Base of the terminal printers. Results are abstract status codes, 0 for success.
 */
public abstract class AbstractPrinterWrapper {
    protected boolean m_opened = false;
    // Dots per printed row
    protected int m_lineWidth = 576;
    // Raw vendor code behind the last mapped result
    protected int m_lastVendorError = 0;
    private int m_timeout = 3000;

    public abstract int open();

    public abstract int close();

    public abstract int getStatus();

    public abstract int print(byte[] data);

    public abstract int feedPaper(int linesN, int timeout);

    public abstract int cutPaper();

    // A printer that prints at once needs no start
    public int start() {
        return 0;
    }

    // Printers that support a timeout or another width override these
    public int setTimeout(int timeout) {
        return -1;
    }

    public int setLineWidth(int lineWidth) {
        return -1;
    }

    public int getLineWidth() {
        return m_lineWidth;
    }

    public int getTimeout() {
        return m_timeout;
    }

    protected void setMTimeout(int timeout) {
        m_timeout = timeout;
    }
}
