/*
 * Opens a serial device file through zqcom and exchanges bytes using the input and output streams
 * it returns. The constructor only logs an empty path or an unlisted baud rate, and keeps the
 * value anyway. open() resolves the path under /dev when it is relative and passes the baud rate
 * and flags to zqcom. listDevices() scans /dev for serial-style names. read() polls the input
 * stream until it has enough bytes or the timeout passes with no new data, and discardInput()
 * skips whatever is pending.
 */
package com.cydalin.port;

import android.util.Log;
import android.zqcom.zqcom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 串口操作类
 * 提供对串口的打开、关闭和数据读写等操作
 */
@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class SerialPort implements PrinterPort {
    private String tag = "COM";
    private String path = "";
    // The constructor always overwrites this default with its argument.
    private int baudRate = 9600;
    // Passed to zqcom unchanged; nothing in this class sets it to anything but 0.
    private int flags = 0;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    // The device this instance opened.
    private zqcom serialPort = null;

    public SerialPort(String path, int baudRate) {
        if (path.equals("")) {
            Log.e(this.tag, "the serial path is null");
        }

        // A rate outside this list is logged but still stored and used by open().
        if (!((baudRate == 2400) || (baudRate == 4800) || (baudRate == 9600) || (baudRate == 19200) ||
                (baudRate == 38400) || (baudRate == 57600) || (baudRate == 115200))) {
            Log.e(this.tag, String.format("the baudrate %d is not supported", baudRate));
        }

        this.path = path;
        this.baudRate = baudRate;
    }

    @Override
    public int write(byte[] buffer) {
        // Returns -2 when not open or when writing fails; there is no flush after the write.
        if (outputStream != null) {
            try {
                outputStream.write(buffer);
                return buffer.length;
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
        }

        return -2;
    }

    @Override
    public int read(byte[] buffer, int maxBytes, int timeout) {
        int iReturn = 0;

        if (buffer.length < maxBytes) {
            Log.e(tag, String.format("the Read buffer is Out of Bound[%d < %d]", buffer.length, maxBytes));
            maxBytes = buffer.length;
        }

        if (inputStream != null) {
            long startTryRead = System.currentTimeMillis();
            long currentTryRead = System.currentTimeMillis();
            boolean isRecvData = false;

            while (iReturn < maxBytes && ((currentTryRead - startTryRead) <= timeout || isRecvData)) //Whether time-out
            {
                try {
                    Thread.currentThread();
                    Thread.sleep(20);       //sleep 20ms，wait for receive data
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    int availableBytes = inputStream.available();
                    // Never asks for more than the room left, so buffer is not overrun past
                    // maxBytes.
                    availableBytes = ((availableBytes > (maxBytes - iReturn)) ? (maxBytes - iReturn) : availableBytes);

                    if (availableBytes > 0) {
                        int tmDataLen = inputStream.read(buffer, iReturn, availableBytes);
                        iReturn += tmDataLen;
                        isRecvData = true;
                    } else {
                        isRecvData = false;
                    }

                    currentTryRead = System.currentTimeMillis();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O error ends the read early but still returns the count gathered so
                    // far.
                    return iReturn;
                }
            }
        }

        return iReturn;
    }

    @Override
    public void notify(int flags, String address) {
    }

    @Override
    public boolean isLowEnergy() {
        return false;
    }

    @Override
    public String[] listDevices(boolean withName) {
        String[] portList = null;

        File[] devices = new File("/dev").listFiles();
        // listFiles() gives null when /dev cannot be listed, and the method then returns null.
        if (null == devices) {
            return portList;
        }

        int portCount = 0;
        // The first pass counts matches so the array is sized exactly for the second pass.
        for (int i = 0; i < devices.length; ++i) {
            if (devices[i].getAbsolutePath().startsWith("/dev/ttyS") ||
                    (devices[i].getAbsolutePath().startsWith("/dev/ttyUSB")) ||
                    (devices[i].getAbsolutePath().startsWith("/dev/ttyACM")) ||
                    (devices[i].getAbsolutePath().startsWith("/dev/s3c2410_serial")) ||
                    (devices[i].getAbsolutePath().startsWith("/dev/lp"))) {
                portCount++;
            }
        }

        if (portCount > 0) {
            portList = new String[portCount];
            int j = 0;
            // Walks backwards, so the list is the reverse of listFiles() order: ttyS0 then ttyS1
            // comes back as ttyS1, ttyS0.
            for (int i = devices.length - 1; i >= 0; --i) {
                if (devices[i].getAbsolutePath().startsWith("/dev/ttyS") ||
                        (devices[i].getAbsolutePath().startsWith("/dev/ttyUSB")) ||
                        (devices[i].getAbsolutePath().startsWith("/dev/ttyACM")) ||
                        (devices[i].getAbsolutePath().startsWith("/dev/s3c2410_serial")) ||
                        (devices[i].getAbsolutePath().startsWith("/dev/lp"))) {
                    portList[j++] = devices[i].getAbsolutePath();
                }
            }
        }

        return portList;
    }

    @Override
    public int open() {
        try {
            // path is a name under /dev, "ttyS1" opens /dev/ttyS1, or a full path from listDevices.
            File device = new File(path.startsWith("/") ? path : "/dev/" + path);

            // A SecurityException from here returns -4 and an IOException returns -1, leaving both
            // streams unset.
            serialPort = new zqcom(device, baudRate, flags);
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();

            return 0;
        } catch (SecurityException e) {
            e.printStackTrace();
            return -4;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(tag, String.format("connect to %s:%d failed", path, baudRate));
            return -1;
        }
    }

    @Override
    public void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (serialPort != null) {
                serialPort.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int discardInput() {
        int iReturn = 0;

        if (inputStream != null) {
            try {
                int available = inputStream.available();

                if (available > 0) {
                    // Returns the count actually skipped, which may be less than available; 0
                    // means nothing pending, not open, or an error.
                    return (int) inputStream.skip(available);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return iReturn;
    }

    @Override
    /**
     * 获取打印机连接状态
     */
    public int status() {
        // Returns 0 once open() has set both streams; close() clears them, so the result goes back
        // to -1.
        if ((inputStream == null) || (outputStream == null)) {
            return -1;
        }

        return 0;
    }
}
