/*
 * Printer that writes each printed bitmap to a timestamped PNG in a bitmap_printer folder under
 * the app files directory, then broadcasts ACTION_NEW_BITMAP_PAPER with the file path in the
 * "path" extra. open and close only toggle m_opened, which every other operation checks, returning
 * -1 when it is clear. cutPaper marks a cut by creating an empty file with a cut_ prefix and
 * broadcasting it the same way.
 */
package ru.dratavo.droidcashcore.hal.printer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.dratavo.droidcashcore.MainApplication;
import ru.dratavo.droidcashcore.util.BitmapUtil;

public class BitmapPrinter extends AbstractPrinterWrapper
{
	private static final String TAG = "BitmapPrinter";

	public static final String ACTION_NEW_BITMAP_PAPER = "ru.dratavo.droidcashcore.ACTION_NEW_BITMAP_PAPER";

    public int open()
    {
        m_opened = true;
        return 0;
    }

    public int getStatus()
    {
        if (!m_opened)
        {
            return -1;
        }

        return 0;
    }

	private static class SingletonHolder
	{
		public static final BitmapPrinter HOLDER_INSTANCE = new BitmapPrinter();
	}
	
	public static AbstractPrinterWrapper getInstance(){
        return SingletonHolder.HOLDER_INSTANCE;
    }

	public int close()
	{
		if (!m_opened)
		{
			return -1;
		}
		m_opened = false;

		return 0;
	}


	/**
	 * PNG is lossless, so the quality value 90 has no effect; if the bitmap_printer folder is
	 * missing, opening the stream fails and the method returns false.
	 */
	private boolean saveImage(Bitmap bmp, String filename)
	{
		File imageFile = new File(filename);

		if (imageFile == null) {
			Log.d(TAG,"Error creating media file, check storage permissions: ");
			return false;
		}

		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			boolean compressed = bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
			return compressed;
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
		return false;
	}

	@Override
	public int print(byte[] bitmap)
	{

		if (!m_opened)
		{
			return -1;
		}

		Bitmap img = BitmapUtil.byteArrayToBitmap(bitmap, getLineWidth());
		// The name is the current time in milliseconds, so two prints in the same millisecond map
		// to the same file and the second overwrites the first.
		String filename = MainApplication.getMainApplication().getFilesDir() + File.separator + "bitmap_printer" + File.separator + String.valueOf(System.currentTimeMillis()) + ".png";

		if (saveImage(img, filename)) {
			Intent intent = new Intent(ACTION_NEW_BITMAP_PAPER);
			intent.putExtra("path", filename);
			MainApplication.getMainApplication().sendBroadcast(intent);
		} else {
		    return -1;
        }

		return 0;
	}


    public int feedPaper(int lines, int height)
    {
        if (!m_opened)
        {
            return -1;
        }

        return 0;
    }

    public int cutPaper()
    {
        if (!m_opened)
        {
            return -1;
        }

		String filename = MainApplication.getMainApplication().getFilesDir() + File.separator + "bitmap_printer" + File.separator + "cut_" + String.valueOf(System.currentTimeMillis()) + ".png";

		File imageFile = new File(filename);
		try {
			// createNewFile returns false when the file already exists, so a second cut in the
			// same millisecond returns -1 and sends no broadcast.
			if (imageFile.createNewFile()) {
				Intent intent = new Intent(ACTION_NEW_BITMAP_PAPER);
				intent.putExtra("path", filename);
				MainApplication.getMainApplication().sendBroadcast(intent);
			} else {
				return -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
    }

	@Override
	public int setLineWidth(int lineWidth) {
		// Only the two widths 384 and 576 are accepted; any other value leaves m_lineWidth
		// unchanged.
		if (lineWidth == 384 || lineWidth == 576) {
			m_lineWidth = lineWidth;
			return 0;
		}

		return -1;
	}
}
