/*
 * Drives a printer through one SerialPort opened on a device node, and keeps one shared UsbStatus
 * updated from the status frames the printer sends back. Callers get the lazily created singleton
 * and call openUsb before sending or reading. clearBuffer writes a fixed command and waits for an
 * acknowledgement, while getPrinterStatus drains pending input and decodes the newest status
 * frame. Both decode the same frame layout, a 0x5f header followed by a flag byte, into the same
 * status object. The cash box and cover locks go through DevGpio instead of the serial port.
 */
package com.dorvinix;

import dorvinix.devices.DevGpio;

public class UsbPrinter {
    private static UsbPrinter instance = null;
    /**
     * getPrinterStatus returns this object by reference, so callers see later updates. It starts
     * as normal with no faults.
     */
    private UsbStatus status;
    String devicePath = "/dev/lp0";
    SerialPort serialPort;

    /**
     * The port is not opened here, so openUsb must run before any read or write uses the handle.
     */
    private UsbPrinter() {
        status = new UsbStatus();
        serialPort = new SerialPort();
        serialPort.setReadTimeOut(1);

        status.isNoPaper = false;
        status.isCoverOpen = false;
        status.isOverheat = false;
        status.isNormal = true;
    }

    /**
     * Formats a byte as spaced bits, most significant first, for logging; 0x06 gives "0 0 0 0 0 1
     * 1 0 ".
     */
    private String byteToBinary(byte b) {
        StringBuilder sb = new StringBuilder();
        for (int a = 7; a >= 0; a--) {
            byte temp = (byte) (b >> a & 0x1);
            sb.append(temp + " ");
        }
        return sb.toString();
    }

    /**
     * Copies the first llen bytes of left and the first rlen bytes of right into a new array; for
     * example, llen 2 and rlen 3 give a 5-byte array. It returns null when both arrays are null,
     * when either length is negative, or when a length exceeds its non-null array.
     */
    private static byte[] joinBytes(final byte[] left, final byte[] right, int llen, int rlen) {
        if ((left == null) && (right == null)) {
            return null;
        }
        byte[] output = null;
        if ((llen >= 0) && (rlen >= 0)) {
            // 只有左半部分
            if ((left != null) && (llen <= left.length) && (right == null)) {
                output = new byte[llen];
                System.arraycopy(left, 0, output, 0, llen);
                // 只有右半部分
            } else if ((left == null) && (right != null) && (rlen <= right.length)) {
                output = new byte[rlen];
                System.arraycopy(right, 0, output, 0, rlen);
                // 两部分都有
            } else if ((left != null) && (llen <= left.length) && (right != null) && (rlen <= right.length)) {
                output = new byte[llen + rlen];
                System.arraycopy(left, 0, output, 0, llen);
                System.arraycopy(right, 0, output, llen, rlen);
            }
        }
        return output;
    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls share one
     * port and one status object.
     */
    public static UsbPrinter getInstance() {
        synchronized (UsbPrinter.class) {
            if (null == instance) {
                instance = new UsbPrinter();
            }
        }
        return instance;
    }

    /**
     * Holds the instance lock for up to about 3 seconds of polling, so getPrinterStatus waits
     * during that time.
     */
    public synchronized boolean clearBuffer() {
        byte[] sendTwoBytes = {0x10,0x14,0x08,0x01,0x03,0x14,0x01,0x06,0x02,0x08};
        byte[] sendThreeBytes = new byte[3];

        LogUtil.i("clear buffer start");
        if (!sendUsbData(sendTwoBytes)) {
            return false;
        }

        int totalLen = 0;
        // Loops until a reply of 0x10 0x14 0x01 arrives, and gives up with false after 3 s. Any
        // read not returning exactly 3 bytes, including 0 or negative, is retried at once.
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
            totalLen = receiveUsbData(sendThreeBytes);
            if (totalLen != 3) {
                continue;
            }
            LogUtil.i("receive: " + Integer.toHexString(sendThreeBytes[0]) + " " + Integer.toHexString(sendThreeBytes[1] & 0xff) + " " + Integer.toHexString(sendThreeBytes[2]));
            // Replies that do not start with 0x10 are skipped, but a 0x5f frame still updates the
            // status on the way.
            if (sendThreeBytes[0] != 0x10) {
                if (sendThreeBytes[0] == 0x5f) {
                    // A flag byte of 0xff clears every fault.
                    if ((sendThreeBytes[1] & 0xff) == 0xff) {
                        LogUtil.i("recover ");
                        status.isOverheat = false;
                        status.isNoPaper = false;
                        status.isCoverOpen = false;
                        status.isNormal = true;
                    } else {
                        byte byError = sendThreeBytes[1];
                        LogUtil.i("error: " + byteToBinary(byError));
                        boolean existErr = false;
                        // Bits 1, 2 and 3 mean cover open, no paper and overheat, and the other
                        // bits are ignored. 0x06 sets cover open and no paper, so isNormal becomes
                        // false; 0x01 leaves all three clear, so isNormal is true.
                        if ((byError >> 1 & 0x01) == 0x01) {
                            existErr = true;
                            status.isCoverOpen = true;
                        } else {
                            status.isCoverOpen = false;
                        }
                        if ((byError >> 2 & 0x01) == 0x01) {
                            existErr = true;
                            status.isNoPaper = true;
                        } else {
                            status.isNoPaper = false;
                        }
                        if ((byError >> 3 & 0x01) == 0x01) {
                            existErr = true;
                            status.isOverheat = true;
                        } else {
                            status.isOverheat = false;
                        }

                        if (existErr) {
                            status.isNormal = false;
                        } else {
                            status.isNormal = true;
                        }
                    }
                }

                continue;
            }

            // A 0x10 reply with other trailing bytes is ignored, and polling goes on.
            if (sendThreeBytes[1] == 0x14 && sendThreeBytes[2] == 0x01) {
                LogUtil.i("clear buffer finish");
                return true;
            }
        }
        return false;
    }

    public boolean close() {
        return serialPort.close();
    }

    /**
     * Reads in 1024-byte chunks and joins them for as long as each read fills the whole buffer.
     * The last, shorter read is then appended using its own length.
     */
    public synchronized UsbStatus getPrinterStatus() {
        byte[] sendThreeBytes = new byte[1024];
        byte[] usbData = null;
        byte[] tempData;
        int len = 0, totalLen = 0, isNormal = 0;

        while (true) {
            len = serialPort.readBytes(sendThreeBytes);
            if (len != 1024) {
                break;
            }

            tempData = usbData;
            if (usbData == null) {
                totalLen = 0;
            } else {
                totalLen = usbData.length;
            }
            usbData = joinBytes(tempData, sendThreeBytes, totalLen, 1024);
        }

        tempData = usbData;
        if (usbData == null) {
            totalLen = 0;
        } else {
            totalLen = usbData.length;
        }
        // A negative final count makes joinBytes return null. Fewer than three bytes in total
        // leave the cached status untouched.
        usbData = joinBytes(tempData, sendThreeBytes, totalLen, len);

        totalLen = 0;
        if (usbData != null && usbData.length >= 3) {
            LogUtil.i("total len : " + usbData.length);
            totalLen = usbData.length;
        } else {
            return status;
        }

        // 从尾部向前查找状态头 0x5f
        int i;
        // Scans backward so the newest frame wins. Starting at 3 skips the last two bytes, so any
        // header found always has its flag byte after it. With 5 bytes, i = 3 checks index 2, then
        // i = 4 checks index 1, and so on down to index 0.
        for (i = 3; i <= totalLen; i++) {
            if (usbData[totalLen - i] == 0x5f) {
                isNormal = 1;
                break;
            }
        }

        // If no 0x5f is found, the previous flags are kept; otherwise the flag byte is decoded
        // with the same bit layout as in clearBuffer.
        if (isNormal == 1) {
            if ((usbData[totalLen - i + 1] & 0xff) == 0xff) {
                LogUtil.i("recover ");
                status.isOverheat = false;
                status.isNoPaper = false;
                status.isCoverOpen = false;
                status.isNormal = true;
            } else {
                byte byError = usbData[totalLen - i + 1];
                LogUtil.i("error: " + byteToBinary(byError));
                boolean existErr = false;
                if ((byError >> 1 & 0x01) == 0x01) {
                    existErr = true;
                    status.isCoverOpen = true;
                } else {
                    status.isCoverOpen = false;
                }
                if ((byError >> 2 & 0x01) == 0x01) {
                    existErr = true;
                    status.isNoPaper = true;
                } else {
                    status.isNoPaper = false;
                }
                if ((byError >> 3 & 0x01) == 0x01) {
                    existErr = true;
                    status.isOverheat = true;
                } else {
                    status.isOverheat = false;
                }

                if (existErr) {
                    status.isNormal = false;
                } else {
                    status.isNormal = true;
                }
            }
        }

        return status;
    }

    /**
     * Any exception from opening is turned into false.
     */
    public boolean openUsb() {
        boolean result = false;
        try {
            result = serialPort.open(devicePath);
        } catch (Exception exception) {
            return result;
        }
        return result;
    }

    /**
     * Unlike clearBuffer and getPrinterStatus, this is not synchronized.
     */
    public int receiveUsbData(byte[] bytes) {
        return serialPort.readBytes(bytes);
    }

    /**
     * Returns true only when the native write reports a positive count; null input sends nothing.
     */
    public boolean sendUsbData(byte[] bytes) {
        if (bytes == null) {
            return false;
        }

        return serialPort.write(bytes, bytes.length);
    }

    /**
     * Creates a new DevGpio on each call and treats a non-negative result as success.
     */
    public boolean unLockCashBox() {
        DevGpio devGpio = new DevGpio();
        return devGpio.cashBoxUnlock() >= 0;
    }

    /**
     * Uses the same pattern as the cash box, through eLockUnlock.
     */
    public boolean unLockCover() {
        DevGpio devGpio = new DevGpio();
        return devGpio.eLockUnlock() >= 0;
    }


}
