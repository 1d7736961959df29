/*
 * Wraps a native serial and GPIO library that is loaded when the class initializes. open stores a
 * handle in fd, and the read, write, baud, option and close calls pass that handle down. The
 * timeout and USB-existence calls take no handle. The Java methods turn the native integer results
 * into booleans, arrays or strings.
 */
package com.dorvinix;

public class SerialPort {
    private static final String TAG = "SerialPort";
    /**
     * This is zero until open or configGpio assigns it. Both write the same field, so calling
     * configGpio after open replaces the serial handle.
     */
    private int fd = 0;

    public int getUsbState() {
        return GetUsbState(fd);
    }

    /**
     * Returns the native count, or -1 for a null array without calling native code.
     */
    public int readBytes(byte[] pbyData) {
        if (pbyData == null) {
            return -1;
        }
        return ReadSerial(fd, pbyData, pbyData.length);
    }

    /**
     * Returns null when the native read gives zero or a negative count. Otherwise the whole nLen
     * buffer is decoded with the platform default charset, including any zero bytes left after a
     * short read.
     */
    public String readString(int nLen) {
        byte[] pbyData = new byte[nLen];
        int nRet = ReadSerial(fd, pbyData, nLen);
        if (nRet > 0)
            return new String(pbyData);
        return null;
    }

    /**
     * A negative native result means failure and zero counts as success, unlike write, which needs
     * a positive count.
     */
    public boolean setOptions(int baud_rate, int data_bits, char parity, int stop_bits) {
        int nRet = SetSerialOpt(fd, baud_rate, data_bits, parity, stop_bits);
        return nRet >= 0;
    }

    /**
     * The timeout calls take no handle, so they can be made before open; UsbPrinter does this in
     * its constructor.
     */
    public boolean setReadTimeOut(long lMicroSecond) {
        return SetSerialReadTimeOut(lMicroSecond) >= 0;
    }

    public boolean isUsbDevExists(String pszName) {
        int nRet = CheckUsbDevExists(pszName);
        return nRet > 0;
    }

    public boolean write(byte[] pbyData, int nLen) {
        int nRet = WriteSerial(fd, pbyData, nLen);
        return nRet > 0;
    }

    public long getReadTimeOut() {
        return GetSerialReadTimeOut();
    }

    /**
     * A negative handle means the open failed, and fd still keeps that value.
     */
    public boolean open(String devName) {
        fd = OpenSerial(devName);
        return fd >= 0;
    }

    /**
     * Follows the same rule as readString: null on a zero or negative count, otherwise the full
     * buffer even if fewer bytes were read.
     */
    public byte[] readByteArray(int nLen) {
        byte[] pbyData = new byte[nLen];
        int nRet = ReadSerial(fd, pbyData, nLen);
        if (nRet > 0)
            return pbyData;
        return null;
    }

    public int getGpio(int iGpio) {
        return GetGpio(iGpio);
    }

    public boolean close() {
        int nRet = CloseSerial(fd);
        return nRet >= 0;
    }

    public boolean configGpio(int iGpio) {
        fd = ConfigGpio(iGpio);
        return fd >= 0;
    }

    /**
     * Encodes with the platform default charset and sends every byte in one native write.
     */
    public boolean writeString(String strData) {
        byte[] pbyData = strData.getBytes();
        int nRet = WriteSerial(fd, pbyData, pbyData.length);
        return nRet > 0;
    }

    public boolean setBaudrate(int iBaudrate) {
        int nRet = SetSerialBaudrate(fd, iBaudrate);
        return nRet >= 0;
    }

    private static native int OpenSerial(String pszDevPath);

    private native int CloseSerial(int fd);

    private native int ReadSerial(int fd, byte[] pbyBuff, int nBytes);

    private native int WriteSerial(int fd, byte[] pbyBuff, int nBytes);

    private native int CheckUsbDevExists(String pszName);

    private native int SetSerialOpt(int fd, int baud_rate, int data_bits, char parity, int stop_bits);

    private native int SetSerialBaudrate(int fd, int nBaudrate);

    private native int GetUsbState(int fd);

    private native int SetSerialReadTimeOut(long lMicroSecond);

    private native long GetSerialReadTimeOut();

    public native int gpioGet();

    public native int gpioSet();

    private static native int ConfigGpio(int iRegVal);

    private static native int GetGpio(int iGpio);

    static {
        System.loadLibrary("SerialPort");
    }
}
