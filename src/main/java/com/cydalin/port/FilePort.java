/*
 * Sends printer output to a file instead of a device. open() tries to loosen the directory's
 * permissions through a shell command when the file is not writable. It then creates the file if
 * needed and opens a FileOutputStream, which truncates any earlier content. Bytes from write() go
 * to that stream until close(). read(), discardInput() and isLowEnergy() handle no data, and
 * listDevices() offers the external storage root as its one entry.
 */
package com.cydalin.port;

import android.os.Environment;
import android.util.Log;

import com.cydalin.common.BarcodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件接口操作类
 * 提供对指定文件的打开、关闭和数据读写等操作
 */
public class FilePort implements PrinterPort {
    private String tag = "TOFILE";
    private String directory = "";
    /**
     * Non-null only between a successful open() and close(); status() reports -1 otherwise.
     */
    private FileOutputStream output = null;

    public FilePort(String directory) {
        if (directory.equals("")) {
            Log.e(tag, "the file path is null");
        }

        this.directory = directory;
    }

    @Override
    public int write(byte[] buffer) {
        try {
            if (output != null) {
                // No flush here; data reaches the file when the stream flushes itself or when
                // close() runs.
                output.write(buffer);

                return buffer.length;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns 0 rather than an error code both when not open and when writing fails.
        return 0;
    }

    @Override
    public int read(byte[] buffer, int maxBytes, int timeout) {
        return 0;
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
        String[] portList = new String[1];
        // Lists a single choice, the absolute path of the external storage root.
        portList[0] = Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath();
        return portList;
    }

    @Override
    public int open() {
        int iReturn = 0;

        // Output always goes to CydaLin.dat inside the given directory.
        File file = new File(directory, "CydaLin.dat");
        if (!file.canWrite()) {
            // Quote the directory so the shell treats it as a single argument
            StringBuffer strbuf = new StringBuffer();
            // A directory such as /sdcard/it's becomes '/sdcard/it'\''s', closing the quote,
            // adding an escaped quote and reopening it.
            strbuf.append("chmod u+rwx '").append(directory.replace("'", "'\\''")).append("'\n");
            strbuf.append("exit\n");
            BarcodeUtil.execute(strbuf.toString());
        }

        // Returns -4 when an existing file is not both readable and writable, and -5 when it
        // cannot be created or opened.
        if (!file.exists() || file.canWrite() && file.canRead()) {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(tag, "Param Error");
                    return -5;
                }
            }

            try {
                // Opening without append mode empties a file left from an earlier run.
                output = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
                return -5;
            }
        } else {
            Log.e(tag, String.format("%s Permission denied", directory));
            return -4;
        }

        return iReturn;
    }

    @Override
    public void close() {
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int discardInput() {
        return 0;
    }

    @Override
    public int status() {
        int iReturn = 0;

        if (output == null) {
            iReturn = -1;
        }

        return iReturn;
    }

}
