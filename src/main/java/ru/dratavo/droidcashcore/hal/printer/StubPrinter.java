/*
 * Stands in for a printer with no hardware. open and close only toggle m_opened, and every other
 * operation reports 0 with no device and no open check, whatever order the calls come in.
 */
package ru.dratavo.droidcashcore.hal.printer;

public class StubPrinter extends AbstractPrinterWrapper {
    public static AbstractPrinterWrapper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    @Override
    public int getTimeout() {
        return super.getTimeout();
    }

    private static class SingletonHolder {
        public static final StubPrinter HOLDER_INSTANCE = new StubPrinter();
    }

    @Override
    public int open() {
        m_opened = true;
        return 0;
    }
    @Override
    public int close() {
        m_opened = false;
        return 0;
    }
    @Override
    public int cutPaper()  {
        return 0;
    }
    @Override
    public int feedPaper(int linesN, int timeout) {
        return 0;
    }
    @Override
    public int getStatus() {
        return 0;
    }
    @Override
    public int print(byte[] data) {
        return 0;
    }
}
