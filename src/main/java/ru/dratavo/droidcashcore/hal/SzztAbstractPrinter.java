/*
 * Singleton adapter for a printer obtained from the application's device manager. Content is
 * queued first through addImg, addFeedPaper or addCutPaper and is printed only when start runs.
 * feedPaper and cutPaper call start after a successful queue, while print only queues. Vendor
 * result codes are mapped to abstract codes, and start blocks until the asynchronous listener
 * reports or the timeout set through setTimeout runs out. The Printer handle is fetched lazily and
 * cached in a static field.
 */
package ru.dratavo.droidcashcore.hal;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.sdk.device.DeviceManager;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;

import ru.dratavo.droidcashcore.MainApplication;

public class SzztAbstractPrinter extends AbstractPrinterWrapper {

	private static String TAG = "SZZT_PRINTER";

	private static MainApplication mainApplication = MainApplication.getMainApplication();

	private static Printer mPrinter;

	private static class SingletonHolder {
		public static final SzztAbstractPrinter HOLDER_INSTANCE = new SzztAbstractPrinter();
	}

	public static AbstractPrinterWrapper getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}

	@Override
	public int setTimeout(int timeoutMs) {
		setMTimeout(timeoutMs);
		return 0;
	}

	/**
	 * Blocks the caller, polling every 30 ms with no upper limit, until the device manager reports
	 * that it is connected, then caches its printer.
	 */
	private static Printer nnPrinter()
	{
		if (mPrinter == null) {
			Log.d(TAG, "m_printer null, getting from DeviceManager");
			if (mainApplication == null) {
				Log.e(TAG, "mainApplication null fatal error");
			}
			DeviceManager dm = mainApplication.getDeviceManager();
			if (dm == null) {
				Log.e(TAG, "DeviceManager null fatal error");
			}
			while (!dm.isDeviceManagerConnetcted()) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mPrinter = dm.getPrinter();
		}
		if (mPrinter == null) {
			Log.e(TAG, "Java Printer object still null");
		}
		return mPrinter;
	}


	private SzztAbstractPrinter()
	{
		m_lineWidth = 384;
	}

	public int open()
	{
		if(m_opened)
		{
			return 0;
		}
		int ret = nnPrinter().open();
		if(ret==0)
		{
			m_opened=true;
		} else {
			m_opened=false;
		}
		return ret;
	}

	/**
	 * Only 0, -106 and -112 have specific mappings; every other vendor code becomes -1.
	 */
	private int convertToAbstractError(int in)
	{
		switch (in){
			case 0:
				return 0;
			case -106:
				return 9;
			case -112:
				return 4;
			default:
				return -1;
		}
	}

	public int getStatus()
	{
		int ret = nnPrinter().getStatus();

		// Vendor codes are renumbered: vendor 1 becomes 0 and vendor 0 becomes 1, so those two
		// values swap, and unknown codes become -1.
		switch (ret){
			case 0:
				ret = 1;
				break;
			case 1:
				ret = 0;
				break;
			case 2:
				ret = 6;
				break;
			case 3:
				ret = 3;
				break;
			case 4:
				ret = 5;
				break;
			case 5:
				ret = 7;
				break;
			case 6:
				ret = 8;
				break;
			default:
				ret = -1;
				break;
		}
		return ret;
	}

	public int close()
	{
		if (!m_opened)
		{
			return -1;
		}
		m_opened = false;
		int ret = nnPrinter().close();
		return ret;
	}

	@Override
	public int print(byte[] bitmap)
	{
		Bitmap img = BitmapUtil.byteArrayToBitmap(bitmap, getLineWidth());
		int ret = nnPrinter().addImg(img);
		if(ret!=0)
		{
			ret = convertToAbstractError(ret);
		}
		return ret;
	}

	public int feedPaper(int lines, int height)
	{
		int ret = nnPrinter().addFeedPaper(lines,height);
		if(ret!=0)
		{
			ret = convertToAbstractError(ret);
		} else {
			ret = this.start();
		}
		return ret;
	}

	public int cutPaper()
	{
		int ret = nnPrinter().addCutPaper();
		if(ret!=0)
		{
			ret = convertToAbstractError(ret);
		} else {
			ret = this.start();
		}
		return ret;
	}

	public int start()
	{
		// Single-element arrays let the anonymous listener write its results back, because the
		// locals it captures must be effectively final.
		boolean[] notified = new boolean[1];
		int[] rets = new int[1];
		notified[0]=false;
		// If no notification arrives before the timeout, this initial 9 is what start returns.
		rets[0]=9;
		IPrinterListener.Stub listener = new IPrinterListener.Stub() {
			public void PrinterNotify(int i) throws RemoteException {
				notified[0] = true; rets[0] = convertToAbstractError(i); Log.d("start notify","ret="+String.valueOf(i));
			}
		};

		// A failed start is returned at once; otherwise the outcome comes from the listener.
		int ret = nnPrinter().start(listener);
		Log.d("start","ret="+String.valueOf(ret));
		if (ret != 0) {
			return convertToAbstractError(ret);
		}

		int timeout=getTimeout(); // in ms

		// wait for the listener result or until the timeout runs out
		while(!notified[0])
		{
			// The budget drops by 50 ms on each pass and is checked before the decrement, so 1000
			// ms allows 21 sleeps, about 1050 ms, before giving up.
			if(timeout<0) break;
			timeout = timeout - 50;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}

		return rets[0];
	}
}
