/*
 * ZQLabelSDK builds one label job at a time as a byte buffer of text commands and raw bytes, then
 * sends it over a port chosen from an address string. prn_Connect parses the address into a Wi-Fi,
 * Bluetooth or BLE, serial, USB or file port held in connection. The drawing calls append to
 * pendingData through writeCommand or appendBytes, in call order. pagePrint adds the print
 * trailer, sends the whole buffer and empties it. Status, stop and device-ID queries write to the
 * port directly and leave the buffer alone. Most public prn_ methods only forward to a private
 * method.
 */
package com.cydalin;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.cydalin.common.BarcodeUtil;
import com.cydalin.common.EscPosCommands;
import com.cydalin.port.BlePort;
import com.cydalin.port.BluetoothPort;
import com.cydalin.port.FilePort;
import com.cydalin.port.PrinterPort;
import com.cydalin.port.SerialPort;
import com.cydalin.port.UsbPrinterPort;
import com.cydalin.port.WifiPrinterPort;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Title: 标签打印机SDK</p>
 *
 */

public class ZQLabelSDK {

	/**
	 * Port of the last connect call, null until the first one; disconnect closes it but leaves the
	 * reference set.
	 */
	private PrinterPort connection = null;
	/**
	 * Bytes of the label being built; null means empty. Appends grow it by concatenation, and only
	 * pagePrint clears it, after sending.
	 */
	private byte[] pendingData = null;
	/**
	 * When true, a Bluetooth address whose device reports low energy gets a BlePort instead of a
	 * classic BluetoothPort; EnableBLE sets it.
	 */
	private boolean bleEnabled = true;
	/**
	 * 构造函数
	 */
	public ZQLabelSDK() { }

	/**
	 * 断开打印机
	 * @return 0表示成功
	 */
	private int disconnect() {
		if (connection != null) {
			connection.close();
		}
		// Returns 0 whether or not a port was open.
		return 0;
	}

	/**
	 * 打印标签
	 * @return <0表示错误:-1打印机未连接,-2未知错误
	 */
	private int pagePrint(int TURN) {
		// Without a port nothing is sent and the buffer keeps its contents.
		if (connection == null) {
			return -1;
		}

		String cmd = "GAP-SENSE\r\nFORM\r\nPRINT\r\n";
		// Only 1 selects PRINT90; any other value gives plain PRINT.
		if (TURN == 1) {
			cmd = "GAP-SENSE\r\nFORM\r\nPRINT90\r\n";
		}
		writeCommand(cmd);

		// 若下载目录中已存在label.dat，则将标签数据写入该文件
		File sdroot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(sdroot.getAbsolutePath(), "label.dat");
		// The mirror file is written only if it already exists, and each print overwrites it with
		// the whole job including the trailer; write errors are printed and printing goes on.
		if (file.exists()) {
			FileOutputStream _fileOPS = null;
			try {
				String _filename = sdroot.getAbsolutePath() + File.separator + "label.dat";
				_fileOPS = new FileOutputStream(_filename);
				_fileOPS.write(pendingData);
				_fileOPS.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int len = pendingData.length;
		int written = connection.write(pendingData);
		// The buffer is emptied even after a short write, so a failed label must be drawn again; 0
		// is returned only when every byte was written.
		pendingData = null;
		if (written == len) {
			return 0;
		}
		return -2;
	}

	/**
	 * 连接打印机
	 */
	private int connect(String address) {
		String errmsg = null;
		// Found by reflection and may be null; only the USB branch checks it.
		Context _context = this.getContext();

		// Upper-casing lets the patterns below match either case. Serial names are lowered again
		// before opening; a file path keeps its own case.
		final String path = address.trim();
		// Patterns are tried in order Wi-Fi, Bluetooth, serial, USB; anything that matches none is
		// taken as a directory for file output.
		address = address.toUpperCase().trim();
		Log.i("ZQLabel", "Connect:" + address);

		//WIFI
		String _strPattern = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}:[0-9]{1,6}";

		Pattern _pattern = Pattern.compile(_strPattern);
		Matcher _match = _pattern.matcher(address);
		if (_match.matches() == true) {
			Log.i("ZQLabel", "connect WIFI");
			int sep = address.indexOf(':', 0);
			if( sep > 0 ) {
				String host = address.substring(0, sep);
				int port = Integer.parseInt(address.substring(sep + 1, address.length()));
				this.connection = new WifiPrinterPort(host, port);
				return this.connection.open();
			} else {
				errmsg = "Param Error";
				Log.e("ZQLabel", errmsg);
				return -5;
			}
		}

		//Bluetooth
		boolean _ifContain = Pattern.compile("[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}:[0-9,A-F,a-f]{2}").matcher(address).matches();
		if (_ifContain == true) {
			// A classic port is built first only to ask isLowEnergy, then dropped when BLE is
			// chosen.
			connection = new BluetoothPort(_context, address);
			if (this.bleEnabled && this.connection.isLowEnergy()) {
				Log.i("ZQLabel", "connect BLE");
				this.connection = null;
				this.connection = new BlePort(_context, address);
			} else {
				Log.i("ZQLabel", "connect Bluetooth");
			}
			return this.connection.open();
		}

		//Serial port
		String regPort = "((TTYACM)|(TTYS)|(TTYUSB)|(S3C2410_SERIAL)|(LP))[0-9]:((2400)|(4800)|(9600)|(19200)|(38400)|(57600)|(115200))";
		// Only a one-digit device number and the listed baud rates match; e.g. "ttyS1:9600"
		// upper-cased to "TTYS1:9600" becomes port "ttyS1" at 9600.
		_ifContain = Pattern.compile(regPort).matcher(address).matches();
		if ( _ifContain == true) {
			Log.i("ZQLabel", "connect Serial Port");
			int sep = address.indexOf(':', 0);
			if( sep > 0 ) {
				String port = address.substring(0, sep)
					.replace("TTYACM", "ttyACM")
					.replace("TTYS", "ttyS")
					.replace("TTYUSB", "ttyUSB")
					.replace("S3C2410_SERIAL", "s3c2410_serial")
					.replace("LP", "lp");
				int baudrate = Integer.parseInt(address.substring(sep + 1, address.length()));
				this.connection = new SerialPort(port, baudrate);
				return this.connection.open();
			} else {
				errmsg = "Param Error";
				Log.e("ZQLabel", errmsg);
				return -5;
			}
		}

		//USB
		if (address.lastIndexOf("USB") == 0) {
			Log.i("ZQLabel", "connect USB");
			if(_context == null) {
				errmsg = "Context is null";
				Log.e("ZQLabel", errmsg);
				return -5;
			}
			String[] arryUSB = Pattern.compile(":").split(address);
			int nPort = Integer.parseInt(arryUSB[0].replace("USB", ""));
			// A single part opens at once; two to four parts share the open call below.
			if (arryUSB.length == 1) {
				connection = new UsbPrinterPort(_context, nPort);
				return connection.open();
			} else if (arryUSB.length == 2) {
				connection = new UsbPrinterPort(_context, nPort, Integer.parseInt(arryUSB[1]));
			} else if (arryUSB.length == 3) {
				connection = new UsbPrinterPort(_context, nPort, Integer.parseInt(arryUSB[1]), Integer.parseInt(arryUSB[2]));
			} else if (arryUSB.length == 4) {
				connection = new UsbPrinterPort(_context, nPort, Integer.parseInt(arryUSB[1]), Integer.parseInt(arryUSB[2]), Integer.parseInt(arryUSB[3]));
			}

			return this.connection.open();
		}

		//文件
		String _pathName = path;
		_pathName = String.format("Write to file:%s%sCydaLin.dat", _pathName, File.separator);
		Log.i("ZQLabel", _pathName);
		File file = new File(path, "CydaLin.dat");
		if (!file.exists()) {
			// At this point the file does not exist, and File.canWrite() returns false for a
			// missing file, so the chmod runs every time the file is missing. It adds the
			// owner's rights only.
			if( !file.canWrite() ) {
				// 无写权限时修改目录权限
				String _shell = "chmod u+rwx " + shellQuote(path) + "\nexit\n";
				BarcodeUtil.runShell(_shell);
			}
			try {
				// A failure to create the file returns -5 before any port is built.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				errmsg = "Param Error";
				Log.e("ZQLabel", errmsg);
				return -5;
			}
		}

		// FilePort receives the directory, not the file made above.
		connection = new FilePort(path);

		return this.connection.open();
	}

	/**
	 * 将参数用单引号括起作为单个shell参数
	 */
	private static String shellQuote(String s) {
		// Wraps in single quotes and turns each inner quote into '\'' so the shell sees one word,
		// e.g. a'b becomes 'a'\''b'.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * 标签设置
	 */
	private void pageSetup(int nHeight, int nWidth) {
		// Header line, e.g. nHeight 400 gives "! 0 200 200 400 1". It should come first for each
		// label because commands go out in buffer order.
		String cmdTxt = String.format("! 0 200 200 %d 1\r\n", nHeight);
		this.writeCommand(cmdTxt);

		cmdTxt = String.format("PAGE-WIDTH %d\r\n", nWidth);
		this.writeCommand(cmdTxt);
	}

	/**
	 * 绘制线
	 */
	private void drawLine(int nWidth, int x1, int y1, int x2, int y2) {
		// The line width is moved to the last field of the command.
		String cmdTxt = String.format("LINE %d %d %d %d %d\r\n", x1, y1, x2, y2, nWidth);
		this.writeCommand(cmdTxt);
	}

	/**
	 * 绘制图片
	 */
	private void drawBitmap(int x, int y, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		final int IMG_MAX_WIDTH = 832;
		Bitmap image = bitmap;
		if( width > IMG_MAX_WIDTH ) {
			// Keeps the aspect ratio, e.g. 1000x500 becomes 832x416.
			int new_height = height*IMG_MAX_WIDTH/width;
			image = Bitmap.createScaledBitmap(bitmap, IMG_MAX_WIDTH, new_height, true);
			width = IMG_MAX_WIDTH;
			height = new_height;
		}

		// 每行宽度按32点对齐
		int proc_width = (width + 31) / 8 / 4 * 4 * 8;
		byte Grayscale;

		int nCount8Bit = height * proc_width / 8;
		int[] pDataBit = new int[8];

		int i,j,k;
		byte[] graph = new byte[nCount8Bit];

		int position = 8;
		for(i = 0; i < height; i++) {
			for(j = 0; j < proc_width/position; j++) {
				for(k = 0; k < position; k++) {
					int x_id = j*position + k;
					// Padding columns past the real width read as 0, which is transparent and so
					// prints white.
					int _x = x_id<width?image.getPixel(x_id, i):0x00000000;
					int pA = Color.alpha(_x);
					int pR = Color.red(_x);
					int pG = Color.green(_x);
					int pB = Color.blue(_x);
					// 不透明的深色点打印为黑点
					double grayPixel = (_x == 0xFF000000 || (pA==255 && pR < 128 && pG < 128 && pB < 128)) ? 1 : 0;

					pDataBit[k] = (int) grayPixel;
				}
				// The leftmost pixel of each group of eight goes to bit 7.
				Grayscale = (byte) (pDataBit[0] * 128 + pDataBit[1] * 64 + pDataBit[2] * 32 +
		                    pDataBit[3] * 16 + pDataBit[4] * 8 + pDataBit[5] * 4 + pDataBit[6] * 2 + pDataBit[7]);
				// Rows are stored one after another, proc_width/8 bytes each.
				graph[i * (proc_width/position) + j] = Grayscale;
			}
		}

		// Width is given in bytes, e.g. 128 dots gives 16, followed by the raw bitmap bytes and a
		// CRLF.
		String cmdTxt = String.format("CG %d %d %d %d ", proc_width/8, height, x, y);
		this.writeCommand(cmdTxt);
		this.appendBytes(graph);
		this.writeCommand("\r\n");
	}

	/**
	 * 绘制一维码
	 */
	private void drawBarcode(int x, int y, String data, int type, int rotate, int width, int height) {
		String code = "";
		String cmd = "";

		String scmd = "BARCODE";
		// Accepts either a 1–3 code or degrees; any other value keeps plain BARCODE.
		if(rotate == 1 || rotate == 90) {
			scmd = "BARCODE90";
		}else if(rotate == 2 || rotate == 180){
			scmd = "BARCODE180";
		}else if(rotate == 3 || rotate == 270) {
			scmd = "VBARCODE";
		}

		// 19为QR码
		if( type == 19) {
			// A zero module width becomes 1; the data sits on its own line before ENDQR.
			if( width == 0 ) width = 1;
			cmd = String.format("%s QR %d %d M %d U %d\r\n%s\r\nENDQR\r\n", scmd, x, y, width, height, data);
		} else {
			// An unlisted type leaves the code field empty in the command.
			switch(type) {
			case 0:
				code = "EAN13";
				break;
			case 1:
				code = "EAN8";
				break;
			case 2:
			case 39:
				code = "39";
				break;
			case 3:
			case 93:
				code = "93";
				break;
			case 4:
			case 128:
				code = "128";
				break;
			case 5:
				code = "CODABAR";
				break;
			case 6:
				code = "I2OF5";
				break;
			case 7:
				code = "UPCA";
				break;
			case 8:
				code = "UPCE";
				break;
			case 9:
				code = "EAN132";
				break;
			case 10:
				code = "EAN135";
				break;
			case 11:
				code = "EAN82";
				break;
			case 12:
				code = "EAN85";
				break;
			case 13:
				code = "UPCA2";
				break;
			case 14:
				code = "UPCA5";
				break;
			case 15:
				code = "UPCE2";
				break;
			case 16:
				code = "UPCE5";
				break;
			case 17:
				code = "POSTNET";
				break;
			case 18:
				code = "MSI";
				break;
			}

			// Field order is code, narrow width, a fixed 0, height, x, y, data.
			cmd = String.format("%s %s %d 0 %d %d %d %s\r\n", scmd, code, width, height, x, y, data);
		}
		this.writeCommand(cmd);
	}

	/**
	 * 绘制文本
	 */
	private void drawText(int x, int y, String text, String font, int hSp, int rotate, int bold, int underline, int reverse) {
		String cmd = "";

		String sRotate = "";
		// Codes 1 and 3 map to 270 and 90, the reverse of drawBarcode's 1 = 90; unlisted values
		// add no suffix.
		switch( rotate ) {
		case 0: sRotate = ""; break;
		case 1: sRotate = "270"; break;
		case 2: sRotate = "180"; break;
		case 3: sRotate = "90"; break;
		}

		// Raw bytes 1C 2D and 1D 42 carry the underline and reverse values, cast to byte, ahead of
		// the text; the same bytes with 0 are appended afterwards to reset them.
		if( underline > 0 || reverse > 0 ) {
			byte[] b = new byte[6];
			b[0] = 0x1c;
			b[1] = 0x2d;
			b[2] = (byte)underline;
			b[3] = 0x1d;
			b[4] = 0x42;
			b[5] = (byte)reverse;
			this.appendBytes(b);
		}

		if ((font.equals("24") || font.equals("55") ||font.equals("32")) && hSp > 0) {
			// For fonts 24, 55 and 32 the high nibble gives horizontal and the low nibble vertical
			// magnification, each plus one, e.g. 0x12 gives SETMAG 2 3; the same value is still
			// passed as the TEXT size field.
			int hSp10 = (hSp >> 4) + 1;
			int vSp10 = (hSp & 0xF) + 1;
			cmd += String.format("SETMAG %d %d\r\n", hSp10, vSp10);
		}

		// Bold is sent with every text, so each call sets it afresh.
		cmd += String.format("SETBOLD %d\r\n", bold);
		cmd += String.format("TEXT%s %s %d %d %d %s\r\n", sRotate, font, hSp, x, y, text);
		if ((font.equals("24") || font.equals("55") ||font.equals("32")) && hSp > 0) {
			// Resets magnification so it does not carry over to later text.
			cmd += "SETMAG 0 0\r\n";
		}
		this.writeCommand(cmd);

		if( underline > 0 || reverse > 0 ) {
			byte[] b = new byte[6];
			b[0] = 0x1c;
			b[1] = 0x2d;
			b[2] = 0;
			b[3] = 0x1d;
			b[4] = 0x42;
			b[5] = 0;
			appendBytes(b);
		}
	}

	/**
	 * 绘制条码对应文本
	 */
	private void drawBarcodeText(String text, int x, int y) {
		String cmd;
		cmd = String.format("BARCODE-TEXT %s %d %d\r\n", text, x, y);
		this.writeCommand(cmd);
	}

	/**
	 * 添加数据
	 */
	private void appendBytes(byte[] newBytes) {
		if (this.pendingData != null) {
			this.pendingData = BarcodeUtil.concat(this.pendingData, newBytes);
		} else {
			// The caller's array itself becomes the buffer when it is empty.
			this.pendingData = newBytes;
		}
	}

	/**
	 * 清除标签
	 */
	private void pageClear() {
		String cmd = "CLS\r\n";
		// Appends CLS to the buffer; commands already buffered are kept and sent with it.
		this.writeCommand(cmd);
	}

	/**
	 * 绘制矩形
	 */
	private void drawBox(int nWidth, int x1, int y1, int x2, int y2) {
		String cmdTxt = String.format("BOX %d %d %d %d %d\r\n", x1, y1, x2, y2, nWidth);
		this.writeCommand(cmdTxt);
	}

	/**
	 * 添加指令
	 */
	private void addCommand(String szCommandTxt) {
		this.writeCommand(szCommandTxt);
	}

	/**
	 * 获取打印机状态
	 * @return <0失败
	 */
	private int printerStatus() {
		if (this.connection == null) {
			return -1;
		}
		byte[] status = new byte[4];

		// Stale input is dropped first so an old reply is not read as this one.
		this.connection.discardInput();
		byte[] cmd = { 0x1d, (byte) 0x99 };
		this.connection.write(cmd);
		// Reads the 4-byte reply within a 500 timeout; a short read returns -1.
		int nRead = this.connection.read(status, status.length, 500);
		if (nRead == status.length) {
			int ret = 0;
			// A first byte of 0x13 starts the result at 8; otherwise the reply must echo 1D 99 and
			// end in FF, or -2 is returned.
			if (status[0] == 0x13) {
				ret = 8;
			} else if (((status[0] & 0xFF) == 0x1d && (status[1] & 0xFF) == (0x99) && (status[3] & 0xFF) == 0xFF)) {
				ret = 0;
			} else {
				return -2;
			}
			
			// Status byte bits map to sums, bit0 to 2, bit1 to 1, bit2 to 4, bit3 to 16, bit4 to
			// 32; e.g. 0x05 with the echo header gives 6.
			if( (status[2] & 1) == 1 ) ret = ret + 2;
			if( (status[2] & 2) == 2 ) ret = ret + 1;
			if( (status[2] & 4) == 4 ) ret = ret + 4;
			if( (status[2] & 8) == 8 ) ret = ret + 16;
			if( (status[2] & 0x10) == 0x10 ) ret = ret + 32;
			return ret;
		} else {
			return -1;
		}
	}

	/**
	 * 写数据
	 */
	private void writeCommand(String szCommandTxt) {
		try {
			// The encoding comes from EscPosCommands, as set by SetCharacterSet; if it is
			// unsupported the command is dropped and only a stack trace is printed.
			byte[] newBytes = szCommandTxt.getBytes(EscPosCommands.getCharset());
			if (this.pendingData != null) {
				this.pendingData = BarcodeUtil.concat(this.pendingData, newBytes);
			} else {
				this.pendingData = newBytes;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止当前任务
	 * @return <0失败
	 */
	private int printerStop() {
		if (this.connection == null) {
			return -1;
		}
		byte[] cmd = { 0x1d, (byte) 0x9a };
		// Written straight to the port, so any buffered label stays pending.
		int ret = this.connection.write(cmd);
		if (ret == cmd.length) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 设置字符集
	 * @return 0
	 */
	private int setCharacterSet(String szCharCode) {
		EscPosCommands.setCharset(szCharCode);
		return 0;
	}

	/**
	 * 获取打印机ID
	 * @return 打印机ID,若返回为空字符串,则表示未支持该功能
	 */
	private String getDeviceId() {
		if (connection == null) {
			return "";
		}
		byte[] cmd = { 0x1d, 0x49, 0x44 };
		int ret = connection.write(cmd);
		if (ret != cmd.length) {
			return "";
		}
		byte[] id = new byte[6];
		// Reads up to 6 bytes within a 1000 timeout.
		int nRead = connection.read(id, id.length, 1000);
		if(nRead == 2 && id[0] == '_' && id[1] == 0) {
			return "";
		} else if(id[0] != '_') { //不支持
			return "";
		} else if(nRead > 0) {
			String szID = "";
			// Skips the leading '_' and the last byte, e.g. 6 bytes read give 4 characters.
			for(int i = 1; i < nRead - 1; i++){
				szID += String.format("%c", id[i]);
			}
			return szID;
		} else {
			return "";
		}
	}

	/**
	 * 获取当前上下文
	 * @return 当前上下文
	 */
	private Context getContext() {
		Application application = null;
		try {
			// Tries ActivityThread.currentApplication first, then
			// AppGlobals.getInitialApplication; null when both fail.
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			Method method = activityThread.getMethod("currentApplication");
			application = (Application) method.invoke(null, (Object[]) null);
			return application.getBaseContext();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Class<?> serviceManager = Class.forName("android.app.AppGlobals");
				Method method = serviceManager.getMethod("getInitialApplication");
				application = (Application) method.invoke(null, (Object[]) null);
				return application.getBaseContext();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	public void EnableBLE(boolean enable) {
		// Takes effect at the next Bluetooth connect only.
		this.bleEnabled = enable;
	}

	/*******************************************************
	 * 开放接口
	 *******************************************************/

	/**
	 * 获取SDK版本号
	 * @return 版本号
	 */
	public String SDK_Version() {
		return "2.13";
	}

	/**
	 * 与打印机进行连接
	 * @param szDevName 打印机地址
	 *                  usb: USB0 或 USB0:参数1[:参数2[:参数3]]
	 *                  蓝牙Mac地址:00:11:22:33:44:55
	 *                  串口: ttyACM0:115200、ttyS1:9600、ttyUSB0:9600、s3c2410_serial2:9600
	 *                  文件打印: /media/usb或/mnt/extsd/printer
	 *                  WIFI接口: 192.168.0.183:9100
	 * @return 0表示成功
	 */
	public int prn_Connect(String szDevName) {
		return connect(szDevName);
	}

	/**
	 * 断开打印机
	 * @return 0表示成功
	 */
	public int prn_DisConnect() {
		return disconnect();
	}

	/**
	 * 标签设置
	 */
	public void prn_PageSetup(int nHeight, int nWidth) {
		pageSetup(nHeight, nWidth);
	}

	/**
	 * 绘制线
	 */
	public void prn_DrawLine(int nLineWidth, int x1, int y1, int x2, int y2) {
		drawLine(nLineWidth, x1, y1, x2, y2);
	}

	/**
	 * 绘制反色线
	 */
	public void my_DrawInverseLine(int x, int y, int nWidth, int nHeight) {
		String cmdTxt = String.format("INVERSE-LINE %d %d %d %d %d\r\n", x, y, nWidth, y, nHeight - y);
		writeCommand(cmdTxt);
	}

	public void prn_DrawInverseLine(int x, int y, int nWidth, int nHeight) {
		my_DrawInverseLine(x, y, nWidth, nHeight);
	}

	/**
	 * 绘制矩形
	 */
	public void prn_DrawBox(int nLineWidth, int x1, int y1, int x2, int y2) {
		drawBox(nLineWidth, x1, y1, x2, y2);
	}

	/**
	 * 绘制图片
	 * @param x x
	 * @param y y
	 * @param bitmap 图片数据
	 */
	public void prn_PrintBitmap(int x, int y, Bitmap bitmap) {
		drawBitmap(x, y, bitmap);
	}

	/**
	 * 绘制一维码
	 * @param x x坐标
	 * @param y y坐标
	 * @param szCode 条码内容
	 * @param nCodeType 条码类型
	 * @param nRotate 旋转角度
	 * @param nNarrowWidth 窄条宽度
	 * @param nHeight 高度
	 */
	public void prn_DrawBarcode(int x, int y, String szCode, int nCodeType, int nRotate, int nNarrowWidth, int nHeight)
	{
		drawBarcode(x, y, szCode, nCodeType, nRotate, nNarrowWidth, nHeight);
	}

	/**
	 * 绘制条码对应文本
	 * @param szCode 条码内容
	 * @param x
	 * @param y
	 */
	public void prn_DrawBarcodeText(String szCode, int x, int y) {
		drawBarcodeText(szCode, x, y);
	}

	/**
	 * 绘制文本
	 * @param x x坐标
	 * @param y y坐标
	 * @param szText 文本内容
	 * @param szFontName 字体名
	 * @param nSize 字体大小
	 * @param rotate 旋转角度
	 * @param nIsBold 是否加粗
	 * @param nIsUnderline 是否下划线
	 * @param nIsReverse 是否反显
	 */
	public void prn_DrawText(int x, int y, String szText, String szFontName, int nSize, int rotate, int nIsBold, int nIsUnderline, int nIsReverse) {
		drawText(x, y, szText, szFontName, nSize, rotate, nIsBold, nIsUnderline, nIsReverse);
	}

	/**
	 * 清除标签
	 */
	public void prn_PageClear() {
		pageClear();
	}

	/**
	 * 打印标签
	 * @param nTurn 1表示旋转90度打印
	 * @return <0表示错误:-1打印机未连接,-2未知错误
	 */
	public int prn_PagePrint(int nTurn) {
		// Sends and clears the buffered label; see pagePrint for return codes.
		return pagePrint(nTurn);
	}

	/**
	 * 获取打印机状态
	 * @return <0失败
	 */
	public int prn_PrinterStatus() {
		return printerStatus();
	}

	/**
	 * 停止当前任务
	 * @return <0失败
	 */
	public int prn_PrinterStop() {
		return printerStop();
	}

	/**
	 * 设置字符集
	 * @return 0
	 */
	public int SetCharacterSet(String szCharCode) {
		return setCharacterSet(szCharCode);
	}

	/**
	 * 添加命令
	 * @param szTxt 命令
	 */
	public void prn_AddLabelCommand(String szTxt) {
		addCommand(szTxt);
	}

	/**
	 * 获取打印机ID
	 * @return 打印机ID,若返回为空字符串,则表示未支持该功能
	 */
	public String prn_GetDeviceID() {
		// Returns an empty string when there is no port, the write is short, or the reply does not
		// start with '_'.
		return getDeviceId();
	}
}
