/*
 * Singleton adapter that drives a USB printer behind the abstract printer interface. open connects
 * over USB and sets m_opened, which openCashDrawer and openCover require, and close clears it.
 * print unpacks the packed bitmap, converts it with Data_Bmp and sends it. Device failures are
 * translated into abstract codes from the USB status flags.
 */
package ru.dratavo.droidcashcore.hal;

import android.graphics.Bitmap;
import android.util.Log;

import com.dorvinix.Data_Bmp;
import com.dorvinix.LogUtil;
import com.dorvinix.UsbPrinter;
import com.dorvinix.UsbStatus;

import ru.dratavo.droidcashcore.MainApplication;

public class DorvinixPrinter extends AbstractPrinterWrapper
{

	private static final String TAG = "DorvinixPrinter";

	UsbPrinter mPrinter = null;

	private static class SingletonHolder {
		public static final DorvinixPrinter HOLDER_INSTANCE = new DorvinixPrinter();
	}

	public static AbstractPrinterWrapper getInstance(){
		return SingletonHolder.HOLDER_INSTANCE;
	}

	private DorvinixPrinter() {
		mPrinter = UsbPrinter.getInstance();
		m_lineWidth = 576;
	}

    /**
     * Flags are checked in a fixed priority, so an offline printer reports 4 even if it is also
     * out of paper; being offline also clears m_opened, so the next open reconnects.
     */
    private int convertToAbstractStatus(UsbStatus status)
    {
        if (status == null)
        {
            return -1;
        }

		Log.e(TAG, "status: " + "isOnline:"
				+ (status.isOnline ? "true" : "false") + "  "+
				"isCoverOpen:"
				+ (status.isCoverOpen ? "true" : "false") +"  "+
				"isNoPaper:"
				+ (status.isNoPaper ? "true" : "false") +"  "+
				"isOverheat:"
				+ (status.isOverheat ? "true" : "false")
		);

        if (!status.isOnline)
        {
			m_opened = false;
            return 4;
        }
        else if (status.isOverheat)
        {
            return 3;
        }
        else if (status.isCoverOpen)
        {
            return 7;
        }
        else if (status.isNoPaper)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

	public int open()
	{
		if (m_opened) {
			return 0;
		}

		int res = 0;

		LogUtil.setDebug(true);
		// A successful openUsb leaves res at 0; only on failure is the status read, and a status
		// of 0 at that point still marks the printer open.
		if(!mPrinter.openUsb(MainApplication.getMainApplication())) {
		    res = getStatus();
        }

		Log.d(TAG , "open: " +res);

		if (res == 0) {
			m_opened = true;
		}

		return res;
	}

    public int getStatus()
    {
        UsbStatus status = mPrinter.getPrinterStatus();
		Log.d(TAG, "getStatus(): " + status);

        return convertToAbstractStatus(status);
    }

	public int close()
	{
		if (!m_opened) {
			return 4;
		}

		m_opened = false;

		mPrinter.closeUsb();
		Log.d(TAG , "close: 0" );
		return 0;
	}

	@Override
	public int print(byte[] bitmap)
	{

		// The intermediate bitmap is recycled right after conversion, because only the converted
		// bytes are sent.
		Bitmap img = BitmapUtil.byteArrayToBitmap(bitmap, getLineWidth());
		byte[] printbmp = Data_Bmp.convertImg(img);
		img.recycle();

		Log.d(TAG, "print: " + bitmap.length + " bytes");
		if (printbmp != null) {

			if (!mPrinter.sendUsbData(printbmp)) {
				return convertToAbstractStatus(mPrinter.getPrinterStatus());
			}

			return 0;
		}

		return -1;
	}


    /**
     * Returns success without sending anything to the device.
     */
    public int feedPaper(int lines, int height)
    {
        return 0;
    }

    public int cutPaper()
    {
        return 0;
    }

	@Override
	public int openCashDrawer() {
		if (!m_opened)
		{
			return 4;
		}

		if (mPrinter.UnLockOfCashBox())
			return 0;
		else
			return -1;
	}
	
	@Override
	public int openCover() {
		if (!m_opened)
		{
			return 4;
		}

		if (mPrinter.UnLock())
			return 0;
		else
			return -1;
	}
}
