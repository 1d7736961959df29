/*
 * Builds label-printer command text in memory and ships it over a port type chosen from the
 * connect address. Drawing and setup calls encode each command with the current charset and append
 * it to commandBuffer. print adds the PRINT line, writes the whole buffer in one call and empties
 * it, so a job is built with these calls after prn_Connect and finished with bar_Print. File
 * download, BAS upload, kill, run and SendData skip the buffer and go to the port at once through
 * sendBytes. When barcode.dat already exists in the public Download directory, the data sent is
 * mirrored into it.
 */
package com.cydalin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.WriterException;
import com.cydalin.common.BarcodeUtil;
import com.cydalin.port.BlePort;
import com.cydalin.port.BluetoothPort;
import com.cydalin.port.FilePort;
import com.cydalin.port.PrinterPort;
import com.cydalin.port.SerialPort;
import com.cydalin.port.UsbPrinterPort;
import com.cydalin.port.WifiPrinterPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class ZQBarcodeSDK {
    // 或模式
    public static int MODE_OR = 1;

    // 覆盖模式
    public static int MODE_OVERWRITE = 0;

    // 异或模式
    public static int MODE_XOR = 2;

    // 尺寸计量单位为点
    public static int UNIT_DOT = 2;

    // 尺寸计量单位为寸
    public static int UNIT_INCH = 0;

    // 尺寸计量单位为毫米
    public static int UNIT_MM = 1;

    /**
     * Set only by connect. While it is null, print and sendBytes return -1 without sending
     * anything.
     */
    private PrinterPort port = null;
    /**
     * Pending label commands, where null means empty. writeCommand and appendBuffer add to it, and
     * print resets it to null after every write attempt, whether the write succeeded or not.
     */
    private byte[] commandBuffer = null;
    /**
     * Encoding for every String-to-bytes conversion, including the DOWNLOAD header.
     * bar_SetCharacterSet replaces it without checking the name.
     */
    private String charset = "GB2312";
    /**
     * Read only by connect for Bluetooth MAC addresses, so it must be set before connecting to
     * have an effect.
     */
    private boolean bleEnabled = true;
    /**
     * Read only when connect builds a USB port, which receives it as parameter 0 in the form true
     * or false. Changing it later does not affect a port that is already built.
     */
    private boolean sendOneByOne = false;

    /**
     * The caller's text is queued as given; no line ending is added.
     */
    public void AddBarcodeCommond(String str) {
        writeCommand(str);
    }

    public void EnableBLE(boolean enabled) {
        this.bleEnabled = enabled;
    }

    public String SDK_Version() {
        return "1.2";
    }

    /**
     * Sends at once and leaves the pending buffer untouched. Returns 0, or -1 when there is no
     * port or the write is short.
     */
    public int SendData(byte[] data) {
        return sendBytes(data);
    }

    public void SetSendOneByOne(boolean enable) {
        this.sendOneByOne = enable;
    }

    public int bar_Barcode(final int x, final int y, final String barcode, final int type, final int lineWidth, final int lineHeight, final int height, final int textPosition, final String readable) {
        return drawBarcode(x, y, barcode, type, lineWidth, lineHeight, height, textPosition, readable);
    }

    public int bar_Bitmap(final int x, final int y, final int mode, final Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap drawingBitmap = bitmap;
        // A width that is not a multiple of 8 is rounded up, and the height is scaled with integer
        // division. A 100x50 image becomes 104x52, so each row packs into 104/8 = 13 bytes for the
        // BITMAP header.
        if (bitmap.getWidth() % 8 != 0) {
            width = 8 * ((7 + bitmap.getWidth()) / 8);
            drawingBitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
            height = drawingBitmap.getHeight();
        }
        // The result is always 0, because the pixel bytes are only queued and reach the printer at
        // the next print.
        drawBitmapData(x, y, width, height, mode, BarcodeUtil.bitmapToBytes(drawingBitmap));
        return 0;
    }

    public int bar_Bitmap(final int x, final int y, final int mode, final String strFileName) {
        // Returns -5 when BitmapFactory cannot decode the path into a Bitmap.
        final Bitmap decodeFile = BitmapFactory.decodeFile(strFileName);
        if (decodeFile != null) {
            bar_Bitmap(x, y, mode, decodeFile);
            return 0;
        }
        return -5;
    }

    public void bar_CLS() {
        clearScreen();
    }

    public int bar_DownloadBAS(final String strFileName, final String strData) {
        return downloadBas(strFileName, strData);
    }

    public int bar_DownloadFile(final String strRemoteFile, final String strLocalFile) {
        return downloadFile(strRemoteFile, strLocalFile);
    }

    public int bar_DrawBar(final int x, final int y, final int bitFill, final int bitMax) {
        return drawBar(x, y, bitFill, bitMax);
    }

    public int bar_DrawBox(final int x, final int y, final int xEnd, final int yEnd, final int lineWidth) {
        return drawBox(x, y, xEnd, yEnd, lineWidth);
    }

    public int bar_KillFile(final String strFileName) {
        return killFile(strFileName);
    }

    public int bar_Print(final int quantity) {
        // Uses 1 as the second PRINT parameter.
        return bar_Print(quantity, 1);
    }

    public int bar_Print(final int quantity, final int space) {
        return print(quantity, space);
    }

    public void bar_PrintCounter(final int x, final int y, final String counterID, final int fontX, final int fontY, final int spaceBetweenChars, final int increment) {
        printCounter(x, y, counterID, fontX, fontY, spaceBetweenChars, increment);
    }

    public int bar_PutPCX(final int x, final int y, final String strFileName) {
        return putPcx(x, y, strFileName);
    }

    public int bar_QRCode(final int x, final int y, final int version, final int moduleWidth, final String text) {
        return drawQRCode(x, y, version, moduleWidth, text, (Bitmap) null);
    }

    public int bar_QRCode(final int x, final int y, final int version, final int moduleWidth, final String text, final Bitmap bitmap) {
        return drawQRCode(x, y, version, moduleWidth, text, bitmap);
    }

    public int bar_RunFile(final String strFileName) {
        return runFile(strFileName);
    }

    public int bar_SetBline(final double bline, final double bline2, final int unit) {
        return setBline(bline, bline2, unit);
    }

    public int bar_SetCharacterSet(String charSetName) {
        return this.setCharacterSet(charSetName);
    }

    /**
     * index, initial and data arrive in setCounter's value, increment and fontName parameters, in
     * that order.
     */
    public int bar_SetCounter(final int index, final int initial, final String data) {
        return setCounter(index, initial, data);
    }

    public int bar_SetDensity(final int density) {
        return setDensity(density);
    }

    public int bar_SetDirection(final int direction, final int m) {
        return setDirection(direction, m);
    }

    public int bar_SetGap(final double gap, final double gap2, final int unit) {
        return setGap(gap, gap2, unit);
    }

    public int bar_SetOffset(final double gap, final int unit) {
        return setOffset(gap, unit);
    }

    public int bar_SetPeel(final boolean peel) {
        return setPeel(peel);
    }

    public int bar_SetReverse(final int x, final int y, final int width, final int height) {
        return setReverse(x, y, width, height);
    }

    public int bar_SetShift(final int shift) {
        return setShift(shift);
    }

    public int bar_SetSize(final double width, final double height, final int unit) {
        return setSize(width, height, unit);
    }

    public int bar_SetSpeed(final int speed) {
        return setSpeed(speed);
    }

    /**
     * rotation, xMultiplication and yMultiplication fill drawText's xScale, yScale and align
     * slots, so the command keeps the caller's order: TEXT x,y,"font",rotation,xMul,yMul,"text".
     */
    public int bar_Text(final int x, final int y, final String font, final int rotation, final int xMultiplication, final int yMultiplication, final String text) {
        return drawText(x, y, font, rotation, xMultiplication, yMultiplication, text);
    }

    public int prn_Connect(final String printerAddress, final Context context) {
        return connect(printerAddress, context);
    }

    public int prn_DisConnect() {
        return disconnect();
    }

    /**
     * 绘制条形码
     *
     * @param x              起始位置X坐标
     * @param y              起始位置Y坐标
     */
    private int drawBarcode(final int x, final int y, final String barcode, final int type, final int lineWidth, final int lineHeight, final int height, final int textPosition, final String readable) {
        // Only formats and queues the command, so the result is always 0.
        writeCommand(String.format("BARCODE %d,%d,\"%s\",%d,%d,%d,%d,%d,\"%s\"\r\n", x, y, barcode, type, lineWidth, lineHeight, height, textPosition, readable));
        return 0;
    }

    /**
     * 绘制图形
     *
     * @param x     放置的X坐标起始位置
     * @param y     放置的Y坐标起始位置
     * @param mode  模式
     * @param bitmapByte  图片数据
     */
    private int drawBitmapData(final int x, final int y, final int width, final int height, final int mode, final byte[] bitmapByte) {
        // The header gives the row width in bytes (width / 8), which is exact because bar_Bitmap
        // already rounded the width to a multiple of 8. The pixel bytes follow without charset
        // encoding, then CR LF ends the command.
        writeCommand(String.format("BITMAP %d,%d,%d,%d,%d,", x, y, (width / 8), height, mode));
        appendBuffer(bitmapByte);
        writeCommand("\r\n");
        return 0;
    }

    /**
     * 通过文本生成二维码图片打印到指定位置
     * @param x X坐标起始位置
     * @param y Y坐标起始位置
     * @param text 需要生成二维码的文本
     * @param bitmap 二维码的logo图片
     */
    private int drawQRCode(final int x, final int y, final int version, final int moduleWidth, final String text, final Bitmap bitmap) {
        Bitmap qrCode = null;
        try {
            // A WriterException is printed and leaves qrCode null, which is reported as -5.
            qrCode = BarcodeUtil.createQRCode(text, version, moduleWidth);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (qrCode == null) {
            return -5;
        }

        if (bitmap != null) {
            // The logo is merged into the QR image before it is saved or printed.
            qrCode = BarcodeUtil.addLogo(qrCode, bitmap);
        }

        // 下载目录中已有 barcode.jpg 时，覆盖保存生成的二维码图片
        File sdFile = Environment.getExternalStoragePublicDirectory("Download");
        File file = new File(sdFile.getAbsolutePath(), "barcode.jpg");
        FileOutputStream fileOutputStream;
        // The JPEG is written only when barcode.jpg already exists. Write errors are printed, and
        // the QR code is still queued.
        if(file.exists()){
            try {
                fileOutputStream = new FileOutputStream(file);
                qrCode.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException e){
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Printed as a bitmap in mode 0 (MODE_OVERWRITE), so the width goes through the
        // multiple-of-8 rounding in bar_Bitmap.
        return bar_Bitmap(x, y, 0, qrCode);
    }

    /**
     * 绘制图形
     *
     * @param x         起始位置X坐标
     * @param y         起始位置Y坐标
     * @param fileName  文件名
     */
    private int putPcx(final int x, final int y, final String fileName) {
        writeCommand(String.format("PUTPCX %d,%d,\"%s\"\r\n", x, y, fileName));
        return 0;
    }

    /**
     * 绘制文本
     *
     * @param x       起始位置X坐标
     * @param y       起始位置Y坐标
     * @param fontId  字体编号
     * @param content 文本内容
     */
    private int drawText(final int x, final int y, final String fontId, final int xScale, final int yScale, final int align, String content) {
        // Each double quote becomes \["] so that it does not end the quoted TEXT field early. For
        // example, 5" becomes 5\["].
        content = content.replace("\"", "\\[\"]");
        writeCommand(String.format("TEXT %d,%d,\"%s\",%d,%d,%d,\"%s\"\r\n", x, y, fontId, xScale, yScale, align, content));
        return 0;
    }

    /**
     * 绘制实心方框
     *
     * @param x         起始位置X坐标
     * @param y         起始位置Y坐标
     */
    private int drawBar(final int x, final int y, final int bitFill, final int bitMax) {
        writeCommand(String.format("BAR %d,%d,%d,%d\r\n", x, y, bitFill, bitMax));
        return 0;
    }

    /**
     * 绘制空心方框
     *
     * @param x         起始位置X坐标
     * @param y         起始位置Y坐标
     * @param xEnd      终止位置X坐标
     * @param yEnd      终止位置Y坐标
     * @param thickness 厚度
     */
    private int drawBox(final int x, final int y, final int xEnd, final int yEnd, final int thickness) {
        writeCommand(String.format("BOX %d,%d,%d,%d,%d\r\n", x, y, xEnd, yEnd, thickness));
        return 0;
    }

    private int setCounter(final int value, final int increment, final String fontName) {
        // The counter number must be 0 to 50 and the start value within ±999999999; otherwise the
        // result is -5 and nothing is queued. For example, (1, 1, "001") queues SET COUNTER @1 1
        // and then @1="001", each ending in CR LF.
        if (value < 0 || value > 50 || increment < -999999999 || increment > 999999999) {
            return -5;
        }
        writeCommand(String.format("SET COUNTER @%d %d\r\n@%d=\"%s\"\r\n", value, increment, value, fontName));
        return 0;
    }

    private void printCounter(final int value, final int increment, final String fontName, final int fontWidth, final int fontHeight, final int quantity, final int spaceBetweenChars) {
        writeCommand(String.format("TEXT %d,%d,\"%s\",%d,%d,%d,@%d\r\n", value, increment, fontName, fontWidth, fontHeight, quantity, spaceBetweenChars));
    }

    private int setDensity(final int density) {
        writeCommand(String.format("DENSITY %d\r\n", density));
        return 0;
    }

    private int setSize(final double width, final double height, final int unit) {
        // Inch values have no unit suffix and mm values add " mm", both with two decimals. Dot
        // values are cast to int, so 40.9 becomes 40 dot. Any other unit logs an error and returns
        // -5.
        if (unit == UNIT_INCH) {
            writeCommand(String.format("SIZE %.2f,%.2f\r\n", width, height));
        } else if (unit == UNIT_MM) {
            writeCommand(String.format("SIZE %.2f mm,%.2f mm\r\n", width, height));
        } else if (unit == UNIT_DOT) {
            writeCommand(String.format("SIZE %d dot,%d dot\r\n", (int) width, (int) height));
        } else {
            Log.e("ZQBarcode", "SetSize: Unit error");
            return -5;
        }
        return 0;
    }

    private int setGap(final double height, final double offset, final int unit) {
        // Only inch and mm are accepted, and UNIT_DOT returns -5 here although setSize allows it.
        // For example, (2, 0, UNIT_MM) queues GAP 2.00 mm,0.00 mm.
        if (unit == UNIT_INCH) {
            this.writeCommand(String.format("GAP %.2f,%.2f\r\n", height, offset));
        } else if (unit == UNIT_MM) {
            this.writeCommand(String.format("GAP %.2f mm,%.2f mm\r\n", height, offset));
        } else {
            Log.e("ZQBarcode", "SetGap: Unit error");
            return -5;
        }
        return 0;
    }

    private int setBline(final double height, final double offset, final int unit) {
        // Same unit rules as setGap, with the BLINE keyword.
        if (unit == UNIT_INCH) {
            this.writeCommand(String.format("BLINE %.2f,%.2f\r\n", height, offset));
        } else if (unit == UNIT_MM) {
            this.writeCommand(String.format("BLINE %.2f mm,%.2f mm\r\n", height, offset));
        } else {
            Log.e("ZQBarcode", "SetBline: Unit error");
            return -5;
        }
        return 0;
    }

    private int setOffset(final double height, final int unit) {
        // Same unit rules as setGap, with a single value.
        if (unit == UNIT_INCH) {
            this.writeCommand(String.format("OFFSET %.2f\r\n", height));
        } else if (unit == UNIT_MM) {
            this.writeCommand(String.format("OFFSET %.2f mm\r\n", height));
        } else {
            Log.e("ZQBarcode", "SetOffset: Unit error");
            return -5;
        }
        return 0;
    }

    private int setShift(final int shift) {
        this.writeCommand(String.format("SHIFT %d\r\n", shift));
        return 0;
    }

    private int setDirection(final int direction, final int m) {
        // Each value must be 0 or 1. Anything else is logged and returns -5 without queuing.
        if (direction < 0 || direction > 1 || m < 0 || m > 1) {
            Log.e("ZQBarcode", "SetDirection parameter error");
            return -5;
        }
        this.writeCommand(String.format("DIRECTION %d,%d\r\n", direction, m));
        return 0;
    }

    private int setReverse(final int startx, final int starty, final int endx, final int endy) {
        writeCommand(String.format("REVERSE %d,%d,%d,%d\r\n", startx, starty, endx, endy));
        return 0;
    }

    private int setSpeed(final int speed) {
        writeCommand(String.format("SPEED %d\r\n", speed));
        return 0;
    }

    private int setCharacterSet(final String charSetName) {
        // The name is not checked here. An unknown name later makes writeCommand drop each command
        // with only a printed trace, and makes sendCommand return -5. downloadFile also returns -5
        // through its IOException branch, because UnsupportedEncodingException is an IOException.
        this.charset = charSetName;
        return 0;
    }

    /**
     * 下载文件
     * @param name  打印机中的文件名
     * @param fileName  本地文件路径
     */
    private int downloadFile(final String name, final String fileName) {
        String cmd = null;
        final File file = new File(fileName);
        try {
            final FileInputStream inputStream = new FileInputStream(file);
            // available() is taken as the file size, and the array gets two extra slots for the CR
            // LF that ends the data. A 10-byte file sent as A.PCX goes out as DOWNLOAD "A.PCX",10,
            // followed by 12 bytes.
            final int available = inputStream.available();
            final byte[] array = new byte[available + 2];
            inputStream.read(array, 0, available);
            inputStream.close();
            array[available] = 13;
            array[available + 1] = 10;
            cmd = String.format("DOWNLOAD \"%s\",%d,", name, available);
            // Sent at once rather than queued. Only the header is charset-encoded; the file bytes
            // go as read.
            sendBytes(BarcodeUtil.concat(cmd.getBytes(this.charset), array));
            return 0;
        } catch (FileNotFoundException e) {
            Log.e("ZQBarcode", "DownloadFile: File not found");
            e.printStackTrace();
            return -5;
        } catch (IOException e) {
            Log.e("ZQBarcode", "DownloadFile: Read file error");
            e.printStackTrace();
            return -5;
        }
    }

    private int downloadBas(final String strFileName, final String strData) {
        // The name must end in uppercase .BAS and be at most 12 characters long. LABEL.BAS (9
        // characters) passes, while label.bas returns -5 and nothing is sent.
        if (!strFileName.endsWith(".BAS") || strFileName.length() > 12) {
            return -5;
        }
        // strData gets a CR LF if it lacks one, so EOP always starts on its own line. The command
        // is sent at once, not queued.
        sendCommand(String.format("DOWNLOAD \"%s\"\r\n%sEOP\r\n", strFileName, strData.endsWith("\r\n") ? strData : String.valueOf(strData) + "\r\n"));
        return 0;
    }

    private int killFile(final String strFileName) {
        // Sent at once. The result is -5 for an unknown charset, otherwise whatever sendBytes
        // returns.
        return sendCommand(String.format("KILL \"%s\"\r\n", strFileName));
    }

    private int setPeel(final boolean peel) {
        writeCommand(peel ? "SET PEEL ON\r\n" : "SET PEEL OFF\r\n");
        return 0;
    }

    private int runFile(final String strFileName) {
        // Every .BAS is removed and one is added back, so DEMO and DEMO.BAS both produce RUN
        // "DEMO.BAS".
        return sendCommand(String.format("RUN \"%s.BAS\"\r\n", strFileName.replace(".BAS", "")));
    }

    private void clearScreen() {
        writeCommand("CLS\r\n");
    }

    private void appendBuffer(final byte[] buffer) {
        // Raw bytes are joined without charset encoding. When the buffer is null, it takes the
        // caller's array itself.
        if (this.commandBuffer != null) {
            this.commandBuffer = BarcodeUtil.concat(this.commandBuffer, buffer);
            return;
        }
        this.commandBuffer = buffer;
    }

    /**
     * Encodes the command and sends it through sendBytes, leaving the pending buffer untouched.
     */
    private int sendCommand(final String command) {
        byte[] bytes = null;
        try {
            bytes = command.getBytes(this.charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.v("ZQBarcode", "RunBarcodeCommand failed");
            return -5;
        }
        return sendBytes(bytes);
    }

    /**
     * Queues the command for the next print. With an unknown charset the exception is only printed
     * and the command is lost.
     */
    private void writeCommand(final String command) {
        try {
            final byte[] bytes = command.getBytes(this.charset);
            if (this.commandBuffer != null) {
                this.commandBuffer = BarcodeUtil.concat(this.commandBuffer, bytes);
            } else {
                this.commandBuffer = bytes;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private int print(final int quantity, final int space) {
        // Without a port, -1 is returned before the PRINT line is added, so the queued commands
        // stay in the buffer.
        if (this.port == null) {
            return -1;
        }
        this.writeCommand(String.format("PRINT %d,%d\r\n", quantity, space));
        // 下载目录中已有 barcode.dat 时，用本次要发送的命令覆盖其内容
        final File sdFile = Environment.getExternalStoragePublicDirectory("Download");
        final File file = new File(sdFile.getAbsolutePath(), "barcode.dat");
        // The file is truncated first, so barcode.dat holds only this job, and later sendBytes
        // calls append after it.
        if (file.exists()) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "rw");
                randomAccessFile.setLength(0L);
                randomAccessFile.write(this.commandBuffer);
                randomAccessFile.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        final int n = this.commandBuffer.length;

        // The whole job goes out in one write, and any count other than the buffer length gives
        // -2. The buffer is cleared in both branches, so a failed job has to be rebuilt with the
        // drawing calls.
        if (this.port.write(this.commandBuffer) == n) {
            this.commandBuffer = null;
            return 0;
        }
        this.commandBuffer = null;
        return -2;
    }

    private int connect(final String printerAddress, final Context context) {
        // The address is uppercased and trimmed for matching. It is checked in this order:
        // IPv4:port, Bluetooth MAC, serial device:baud, USB, and anything else is taken as a
        // directory path.
        final String address = printerAddress.toUpperCase().trim();
        Log.i("ZQBarcode", "Connect:" + address);
        // The form is a.b.c.d:port, with 1 to 3 digits per part and 1 to 6 port digits. A match
        // guarantees the colon, so the split below finds it.
        if (Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}:[0-9]{1,6}").matcher(address).matches()) {
            // IP:端口
            Log.i("ZQBarcode", "connect WIFI");
            final int colonIndex = address.indexOf(':', 0);
            if (colonIndex > 0) {
                final String host = address.substring(0, colonIndex);
                final int tcpPort = Integer.parseInt(address.substring(colonIndex + 1));
                this.port = new WifiPrinterPort(host, tcpPort);
                return this.port.open();
            }
        } else {
            if (Pattern.compile("[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}")
                    .matcher(address).matches()) {
                // 蓝牙MAC地址
                this.port = new BluetoothPort(context, address);
                final String message;
                // A BluetoothPort is built first so isBleDevice can be asked. When BLE is enabled
                // and the device reports BLE, it is replaced by a BlePort. Lowercase MACs match as
                // well, because the address was uppercased.
                if (this.bleEnabled && this.port.isBleDevice()) {
                    this.port = null;
                    this.port = new BlePort(context, address);
                    message = "connect BLE";
                } else {
                    message = "connect Bluetooth";
                }
                Log.i("ZQBarcode", message);
                return this.port.open();
            }
            // The device is TTYS, TTYUSB, S3C2410_SERIAL or LP plus one digit, followed by one of
            // seven baud rates, for example ttyS1:9600. Addresses that do not match go on to the
            // USB and directory checks.
            if (!Pattern.compile("((TTYS)|(TTYUSB)|(S3C2410_SERIAL)|(LP))[0-9]:((2400)|(4800)|(9600)|(19200)|(38400)|(57600)|(115200))")
                    .matcher(address).matches()) {
                // lastIndexOf equal to 0 means USB appears only at the start, so a path such as
                // usb0/usb (USB0/USB once uppercased) is not taken as USB.
                if (address.lastIndexOf("USB") == 0) {
                    // USB编号[:参数1[:参数2[:参数3]]]
                    Log.i("ZQBarcode", "connect USB");
                    if (context == null) {
                        Log.e("ZQBarcode", "Context is null");
                        return -5;
                    }
                    // The format is USBn with up to three more colon-separated integers; USB0:1:2
                    // gives index 0 plus two constructor arguments. A non-numeric part makes
                    // parseInt throw NumberFormatException.
                    final String[] parts = Pattern.compile(":").split(address);
                    final int usbIndex = Integer.parseInt(parts[0].replace("USB", ""));
                    if (parts.length == 1) {
                        this.port = new UsbPrinterPort(context, usbIndex);
                    } else if (parts.length == 2) {
                        this.port = new UsbPrinterPort(context, usbIndex, Integer.parseInt(parts[1]));
                    } else if (parts.length == 3) {
                        this.port = new UsbPrinterPort(context, usbIndex, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    } else if (parts.length == 4) {
                        this.port = new UsbPrinterPort(context, usbIndex, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                                Integer.parseInt(parts[3]));
                    }
                    this.port.setParameter(0, this.sendOneByOne ? "true" : "false");
                    return this.port.open();
                }
                // 其他地址视为目录，数据写入其中的 CydaLin.dat
                final String path = printerAddress.trim();
                Log.i("ZQBarcode", String.format("Write to file:%s%sCydaLin.dat", path, File.separator));
                final File file = new File(path, "CydaLin.dat");
                if (!file.exists()) {
                    // File.canWrite is false for a file that does not exist yet, so this chmod on
                    // the directory runs whenever CydaLin.dat has to be created. Single quotes in
                    // the path become '\'' for the shell.
                    if (!file.canWrite()) {
                        BarcodeUtil.runShellCommand("chmod u+rwx '" + path.replace("'", "'\\''") + "'\nexit\n");
                    }
                    try {
                        // If creating the file fails, for example because the directory is
                        // missing, the result is -5 before any port is built.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("ZQBarcode", "Param Error");
                        return -5;
                    }
                }
                this.port = new FilePort(path);
                return this.port.open();
            }
            // 串口设备:波特率
            Log.i("ZQBarcode", "connect Serial Port");
            final int colonIndex = address.indexOf(':', 0);
            if (colonIndex > 0) {
                // The names were uppercased for matching and are mapped back to lowercase device
                // names, so TTYUSB0:115200 becomes ttyUSB0 at 115200.
                final String device = address.substring(0, colonIndex).replace("TTYS", "ttyS").replace("TTYUSB", "ttyUSB")
                        .replace("S3C2410_SERIAL", "s3c2410_serial").replace("LP", "lp");
                final int baudrate = Integer.parseInt(address.substring(colonIndex + 1));
                this.port = new SerialPort(device, baudrate);
                return this.port.open();
            }
        }
        Log.e("ZQBarcode", "Param Error");
        return -5;
    }

    private int disconnect() {
        // The port is closed but stays assigned, and the result is 0 with or without a port.
        if (this.port != null) {
            this.port.close();
        }
        return 0;
    }

    private int sendBytes(final byte[] buffer) {
        // Returns -1 both when there is no port and when the write is short, whereas print uses -2
        // for a short write.
        if (this.port == null) {
            return -1;
        }

        // 下载目录中已有 barcode.dat 时，把发送的数据追加到文件末尾
        final File sdFile = Environment.getExternalStoragePublicDirectory("Download");
        final File file = new File(sdFile.getAbsolutePath(), "barcode.dat");
        // Writes after the existing content, so barcode.dat gathers immediate sends after the last
        // job that print wrote.
        if (file.exists()) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "rw");
                randomAccessFile.seek(file.length());
                randomAccessFile.write(buffer);
                randomAccessFile.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        final int length = buffer.length;
        if (this.port.write(buffer) == length) {
            return 0;
        }
        return -1;
    }
}
