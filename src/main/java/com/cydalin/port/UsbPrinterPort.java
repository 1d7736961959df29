/*
 * Drives a USB-attached printer through Android's UsbManager: scanDevices walks the attached
 * devices, keeps those that match a built-in table of ID and class values or a caller-supplied
 * VID/PID, and either selects the one at the requested index or collects names for a listing.
 * open() must succeed before write() and read(): it rescans, waits for the user's permission if
 * needed, takes interface 0 and its endpoints, opens the device and claims the interface. The
 * manager and the selected device are static, so every instance shares them, and close() clears
 * the shared device. write() sends bulk transfers, one byte per transfer by default, and read()
 * polls the input endpoint in short transfers. Failures use negative codes: -5 for no context, -4
 * for permission not granted, -1 for anything else.
 */
package com.cydalin.port;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UsbPrinterPort implements PrinterPort {
	private static String logTag = "USB";
	/**
	 * Shared by all instances; scanDevices assigns both fields, and write, read and
	 * checkConnection treat a null device as "not open".
	 */
	static UsbManager usbManager;
	static UsbDevice usbDevice;
	private UsbInterface usbInterface = null;
	private UsbEndpoint inEndpoint = null;
	private UsbEndpoint outEndpoint = null;
	private UsbDeviceConnection connection = null;
	private PendingIntent permissionIntent = null;
	/**
	 * Position among matching devices, counted from 0 in the order the device map's values
	 * iterate; open() and checkConnection use it.
	 */
	private int deviceIndex = 0;
	private Context context = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	/**
	 * Filled only in list mode (index -1), one hex "deviceId-productId" entry per match; listPorts
	 * reads it by position.
	 */
	private ArrayList deviceNames = new ArrayList();

	/**
	 * Set by the table entry that matched. In index mode the scan returns right after the selected
	 * device matches, so the flag then reflects that device.
	 */
	private boolean needsPrefixByte = false;
	/**
	 * Timeout for each bulk transfer in write(); read() takes its own timeout as an argument.
	 */
	private int timeoutMs = 5000;
	/**
	 * When both productId and vendorId are 0, the built-in table is used; otherwise only an exact
	 * VID/PID match counts.
	 */
	private int productId = 0;
	private int vendorId = 0;
	/**
	 * Defaults to true; setConfig item 0 changes it.
	 */
	private boolean byteByByte = true;

	
	public UsbPrinterPort(Context context, int index) {
		setContext(context, index);
	}

	
	public UsbPrinterPort(Context context, int index, int timeoutMs) {
		this.timeoutMs = timeoutMs;
		setContext(context, index);
	}
	
	/**
	 * A nonzero productId or vendorId replaces the built-in table with an exact VID/PID match.
	 */
	public UsbPrinterPort(Context context, int index, int productId,
			int vendorId) {
		this.productId = productId;
		this.vendorId = vendorId;
		setContext(context, index);
	}

	

	public UsbPrinterPort(Context context, int index, int timeoutMs, int productId,
			int vendorId) {
		this.timeoutMs = timeoutMs;
		this.productId = productId;
		this.vendorId = vendorId;
		setContext(context, index);
	}

	/**
	 * With an index of 0 or more, returns that index once the matching device is found and
	 * selected, and requests permission if it is missing; otherwise it returns the number of
	 * matches. Example: with two matching printers, index 1 returns 1, but index 2 also returns 2
	 * with no device selected, which is why open() also checks usbDevice. Index -1 lists every
	 * match and returns the count.
	 */
	private int scanDevices(int typedeviceIndex) {
		if (context == null) {
			return -5;
		}
		try {
			usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		} catch (Exception e) {
			Log.v(logTag, e.getMessage());
			return -1;
		}
		// Selecting by index first drops any open connection and the shared device, so a search
		// that finds nothing leaves usbDevice null.
		if (typedeviceIndex >= 0 &&  usbDevice != null) {
			if (connection != null) {
				connection.releaseInterface(usbInterface);
				connection.close();
			}
			usbDevice = null;
		}
		deviceNames.clear();
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		int usbDeviceNumber = 0;
		while (deviceIterator.hasNext()) {
			boolean isPrinterDevice = false;
			UsbDevice device = deviceIterator.next();
			Log.v(logTag, "Device:VID=" + device.getVendorId() + ",PID="
					+ device.getProductId() +","+device.getDeviceId()+","+ device.getDeviceName() +","
					+device.getDeviceClass()+","+device.getDeviceSubclass()+","+device.getDeviceProtocol());
			// Without a configured VID/PID, only known printer devices are accepted
			if (this.productId == 0 && vendorId == 0) {
				// Each table branch records whether that model needs the zero prefix byte in
				// write().
				if (device.getVendorId() == 0x1CBE && device.getProductId() == 0x3
						&& device.getDeviceClass() == 0xFF && device.getDeviceSubclass() == 0
						&& device.getDeviceProtocol() == 0) {
					this.needsPrefixByte = false;
					isPrinterDevice = true;
				}
				else if (device.getVendorId() == 0x0525
						&& device.getProductId() == 0xA702
						&& device.getDeviceClass() == 0 && device.getDeviceSubclass() == 0
						&& device.getDeviceProtocol() == 0) {
					this.needsPrefixByte = true;
					isPrinterDevice = true;
				}
				else if (device.getVendorId() == 0x0583
						&& device.getProductId() == 0x5740
						&& device.getDeviceClass() == 0 && device.getDeviceSubclass() == 0
						&& device.getDeviceProtocol() == 0 || (device.getVendorId() == 0x0483
								&& device.getProductId() == 0x5740
								&& device.getDeviceClass() == 0 && device.getDeviceSubclass() == 0
								&& device.getDeviceProtocol() == 0)) {
					this.needsPrefixByte = false;
					isPrinterDevice = true;
				}
				else if (device.getVendorId() == 0x0583
						&& device.getProductId() == 0x5740
						&& device.getDeviceClass() == 0 && device.getDeviceSubclass() == 0
						&& device.getDeviceProtocol() == 0 || (device.getVendorId() == 0x10C4
								&& device.getProductId() == 0x0
								&& device.getDeviceClass() == 0 && device.getDeviceSubclass() == 0
								&& device.getDeviceProtocol() == 0)) {
					this.needsPrefixByte = true;
					isPrinterDevice = true;
				}
				else if(device.getVendorId() == 0x0471
						&& device.getProductId()== 0x55
						&& device.getDeviceClass()==0 &&
						device.getDeviceSubclass()==0 && device.getDeviceProtocol()==0
						||(device.getVendorId()==0x28E9&&
						device.getProductId()==0x5812&&
						device.getDeviceClass()==0&&
						device.getDeviceSubclass()==0&&device.getDeviceProtocol()==0)
						|| device.getVendorId() == 0x1FC9 && device.getProductId() == 0x2055
						|| device.getVendorId() == 0x2776 && device.getProductId() == 0x265){ 
					this.needsPrefixByte = false;
					isPrinterDevice=true;
				}
			}
			else {
				// An explicit VID/PID matches regardless of class and never uses the prefix byte.
				if (device.getVendorId() == vendorId
						&& device.getProductId() == productId) {
					this.needsPrefixByte = false;
					isPrinterDevice = true;
				}
			}
			if (isPrinterDevice) {
				// Earlier matches only advance the counter; only the device at the requested
				// position is selected.
				if (typedeviceIndex == usbDeviceNumber) {
					usbDevice = device;
					if (!usbManager.hasPermission(usbDevice)) {
						usbManager.requestPermission(usbDevice, permissionIntent);
						Log.v(logTag, "requestPermission");
					}
					return usbDeviceNumber;
				}else if (typedeviceIndex == -1) {
					// List mode requests permission for each match lacking it and keeps counting
					// to the end.
					if (!usbManager.hasPermission(device))
						usbManager.requestPermission(device, permissionIntent);
					deviceNames.add(String.format("%x-%x", device.getDeviceId(),
							device.getProductId()));
				}

				usbDeviceNumber++;
			}

		}
		return usbDeviceNumber;
	}

	/**
	 * The permission PendingIntent is created only when a context is given; otherwise it stays
	 * null.
	 */
	private void setContext(Context context, int index) {
		if (context == null) {
			Log.e(logTag, "context is null");
		}
		this.context = context;
		deviceIndex = index;
		if (context != null) {
			permissionIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("com.google.android.DemoKit.action.USB_PERMISSION"), 0);
		}
	}

	/**
	 * Runs PermissionTask on a worker and waits up to 11 seconds. Only a result of 1 counts as
	 * granted; a timeout, an interruption or a task failure leaves ret at 0 and gives false.
	 */
	static boolean waitForPermission() {
		ExecutorService executor = Executors.newFixedThreadPool(2);
		Future<Integer> future = executor.submit(new PermissionTask());
		int ret = 0;
		try {
			ret = future.get(11000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

		future.cancel(true);
		executor.shutdown();
		if (ret == 1) {
			return true;
		}
		return false;
	}


	/**
	 * Returns 0 when no device is selected and -1 when open() has not set the interface, the
	 * output endpoint or the connection.
	 */
	@Override
	public int write(byte[] buffers) {
		int writeBytes = 0;
		if (usbDevice == null) {
			return writeBytes;
		}
		if (usbInterface == null) {
			Log.e(logTag, "intf is null");
			return -1;
		}
		if (outEndpoint == null) {
			Log.e(logTag, "endpoint is null");
			return -1;
		}
		if (connection == null) {
			Log.e(logTag, "connection is null");
			return -1;
		}
		// Some devices expect a single zero byte before the data
		if (this.needsPrefixByte) {
			// The transfer result of the prefix byte is neither checked nor counted in the total.
			byte[] buffer = new byte[1];
			buffer[0] = 0;
			connection.bulkTransfer(outEndpoint, buffer, 1, timeoutMs);
		}
		if (byteByByte) {
			for (int i = 0; i < buffers.length; i++) {
				byte[] b = new byte[1];
				b[0] = buffers[i];
				// A result of 0 drops that byte and carries on; a negative result stops the loop,
				// so the return counts only the bytes sent before the failure.
				int ret = connection.bulkTransfer(outEndpoint, b, 1, timeoutMs);
				if (ret > 0) {
					writeBytes += ret;
				}
				if (ret < 0)
					break;
			}
			return writeBytes;
		} else {
			// One transfer of the whole buffer; a zero or negative result leaves writeBytes at 0.
			int ret = connection.bulkTransfer(outEndpoint, buffers, buffers.length,
					timeoutMs);
			if (ret > 0)
				writeBytes += ret;
		}
		return writeBytes;
	}

	/**
	 * Clamps length to the buffer size, then polls with 50 ms transfers and 20 ms sleeps. timeOut
	 * ends the loop only after a poll returned nothing, so a steady stream keeps it reading past
	 * timeOut. Example: length 10 and timeOut 100, with 4 bytes on the first poll and then silence
	 * for over 100 ms, returns 4.
	 */
	@Override
	public int read(byte[] buffers, int length, int timeOut)  {
		int readBytes = 0;
		if (buffers.length < length) {
			Log.e(logTag,
					String.format("the Read buffer is Out of Bound[%d < %d]",
							buffers.length, length));
			length = buffers.length;
		}
		if (usbDevice == null) {
			return 0;
		}
		if (usbInterface == null) {
			Log.e(logTag, "Read,intf is null");
			return -1;
		}
		if (inEndpoint == null) {
			Log.e(logTag, "Read,endpoint is null");
			return -1;
		}
		if (connection == null) {
			Log.e(logTag, "connection is null");
			return -1;
		}
		long startTime = System.currentTimeMillis();
		long currentTime = System.currentTimeMillis();
		byte[] readBuffer = new byte[length];
		boolean t = false;
		while (readBytes < length) {
			// Give up only after the timeout and when the last transfer returned nothing
			if ((currentTime - startTime) > timeOut && !t) {
				return readBytes;
			}
			int rval = connection.bulkTransfer(inEndpoint, readBuffer, length
					- readBytes, 50);
			if (rval > 0) {
				for (int i = 0; i < rval; i++) {
					// readBuffer is filled from index 0 on every poll, so its bytes are shifted to
					// the current fill position in buffers.
					buffers[i + readBytes] = readBuffer[i];
				}
				readBytes += rval;
				t = true;
			} else {
				t = false;
			}
			currentTime = System.currentTimeMillis();
			try {
				java.lang.Thread.currentThread();
				java.lang.Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		return readBytes;
	}

	/**
	 * Item 0 sets byte-by-byte writing from a boolean string; Boolean.valueOf yields true only for
	 * "true" in any case. Other items are ignored.
	 */
	@Override
	public void setConfig(int itemID, String value) {
		switch (itemID) {
		case 0: {
			this.byteByByte = Boolean.valueOf(value);
			break;
		}

		default:
			break;

		}
	}


	@Override
	public boolean supportsDiscovery() {
		return false;
	}
	
	/**
	 * Returns null when the scan finds no match or fails. Otherwise it returns one "USB<n>" name
	 * per match, prefixed with the bracketed hex ID when getDetail is set. The scan also requests
	 * permission for matches that lack it.
	 */
	@Override
	public String[] listPorts(boolean getDetail) {
		String rets[] = null;
		int rval = scanDevices(-1);
		if (rval > 0) {
			rets = new String[rval];
			for (int i = 0; i < rval; i++) {
				if (getDetail) {
					rets[i] = String.format("[%s]USB%d", deviceNames.get(i), i);
				} else {
					rets[i] = String.format("USB%d", i);
				}
			}
		}

		return rets;
	}

	/**
	 * Returns 0 on success; on failure it returns -5, -4 or -1.
	 */
	@Override
	public int open()  {
		if (context == null) {
			return -5;
		}
		if (scanDevices(deviceIndex) != deviceIndex || usbDevice == null) {
			return -1;
		}
		if (!usbManager.hasPermission(usbDevice)) {
			if (!waitForPermission()) {
				return -4;
			}
		}
		// Checked again, so the call fails unless the manager now shows permission even after a
		// wait that reported success.
		if (!usbManager.hasPermission(usbDevice)) {
			return -4;
		}
		this.usbInterface = usbDevice.getInterface(0);
		if (this.usbInterface == null) {
			Log.e(logTag, "intf is null");
			return -1;
		}
		// Endpoint roles are fixed by index: endpoint 1 is written to and endpoint 0 is read from.
		// The directions the endpoints report are not consulted.
		this.outEndpoint = this.usbInterface.getEndpoint(1);
		if (this.outEndpoint == null) {
			Log.e(logTag, "endpoint1 is null");
			return -1;
		}
		this.inEndpoint = this.usbInterface.getEndpoint(0);
		if (this.inEndpoint == null) {
			Log.e(logTag, "endpoint0 is null");
			return -1;
		}
		this.connection = usbManager.openDevice(usbDevice);
		if (this.connection == null) {
			Log.e(logTag, "connection is null");
			return -1;
		}
		// The claim passes force=true, which lets it detach a kernel driver bound to the
		// interface.
		if (!this.connection.claimInterface(this.usbInterface, true)) {
			Log.e(logTag, "claimInterface failed");
			this.connection.close();
			return -1;
		}
		return 0;
	}

	/**
	 * After this, write() and read() return 0 and checkConnection returns -1, because the shared
	 * device is null.
	 */
	@Override
	public void close() {
		if (this.connection != null) {
			this.connection.releaseInterface(usbInterface);
			this.connection.close();
			usbDevice = null;
		}

	}

	/**
	 * Always reports 0 bytes discarded.
	 */
	@Override
	public int discardInput() {
		return 0;
	}

	/**
	 * Rescans in list mode, which also requests permission for any matching device that lacks it.
	 * The port counts as connected when more than deviceIndex matches remain.
	 */
	@Override
	public int checkConnection() {
		// Without a device selected by a successful open(), it reports -1 straight away.
		if (usbDevice == null) {
			return -1;
		}
		int rval = scanDevices(-1);
		// Example: deviceIndex 1 needs at least two matches. A scan error returns a negative value
		// and so also gives -1.
		if (rval > deviceIndex) {
			return 0;
		}
		return -1;
	}
}
