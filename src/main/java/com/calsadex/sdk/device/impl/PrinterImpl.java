/*
 * Adapts the Printer API to a remote IPrinter service, whose binder comes from the holding
 * DeviceManagerImpl. Each public method forwards one call to that service. Any exception becomes
 * -1, and a null argument is turned away with -102 before any remote call is made. Text and
 * bitmaps are converted here before they are sent: text to GBK bytes, and a bitmap to a file path.
 * open and close set mbForceClosed, which getStatus checks before it queries the service.
 */
package com.calsadex.sdk.device.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.calsadex.sdk.device.aidl.IPrinter;
import com.calsadex.sdk.device.aidl.IPrinterListener;
import com.calsadex.sdk.device.printer.Printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The class is related with device definition on Android Platform
 */
public class PrinterImpl extends Printer {
	
	private String TAG="CPos"+PrinterImpl.class.getSimpleName();
	
	private DeviceManagerImpl mHolder=null;
	private IPrinter mIPrinter=null;

	public PrinterImpl(DeviceManagerImpl holder){
		mHolder=holder;
		// The binder is looked up once, here, by mType, and every later call goes through this one
		// proxy object.
		mIPrinter=IPrinter.Stub.asInterface(mHolder.getDeviceBinderByType(mType));
	}

	@Override
	public int open(){
		int ret = 0;
		
		try {
			// The flag is cleared before the remote open, so getStatus goes back to querying the
			// service even if the open call then fails.
			mbForceClosed = false;
			ret=mIPrinter.open();
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}

	@Override
	public int close() {
		int ret=0;
		try {
			// The flag is set before the remote close, so getStatus returns 242 from then on, even
			// if the remote close throws.
			mbForceClosed = true;
			ret=mIPrinter.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}
	
	@Override
	public int getStatus(){
		// After close, 242 is returned without contacting the service, and a remote failure gives
		// 240, so this method never returns -1.
		if(mbForceClosed){
			return 242;
		}
		try {
			return mIPrinter.queryStatus();
		} catch (Exception e) {
			e.printStackTrace();
			return 240;
		}
	}
	
	@Override
	public int print(byte[] data){
		//  判断非法参数
		if(data == null) {
			return -102;
		}
		
		int ret=0;
		try {
			ret=mIPrinter.printData(data);
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}

	@Override
	public int start(IPrinterListener listener) {
		int ret=0;
		try {
			ret=mIPrinter.start(listener);
		} catch (Exception e) {
			
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}
	
	@Override
	public int setConfig(Bundle config){
		// 判断非法参数
		if(config == null) {
			return -102;
		}
		int ret=0;
		
		try {
			// The Bundle is passed whole to setConfig2. The four-argument addStr reuses this call
			// with a single key, align.
			ret=mIPrinter.setConfig2(config);
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}

	@Override
	public int addStr(String content, int textSize, boolean isBold) {
		// 判断非法参数
		if(content == null) {
			return -102;
		}
		
		int ret = 0;
		try {
			// Text is encoded as GBK bytes and the bold flag is sent as 1 or 0. An encoding
			// failure from getBytes lands in the same catch and gives -1.
			ret = mIPrinter.addStr(content.getBytes("gbk"), textSize, isBold == true ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}
		
	@Override
	public int addImg(byte[] data){
		// 判断非法参数
		if(data == null) {
			return -102;
		}
		int ret=0;
		try {
			ret=mIPrinter.addImg(data);
		} catch (Exception e) {
			
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}

	@Override
	public int addFeedPaper(int lines, int space){
		int ret=0;
		
		try {
			// Forwards to addGoPaper, with lines and space passed through without any check here.
			ret=mIPrinter.addGoPaper(lines, space);
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}
	
	@Override
	public int addCutPaper(){
		int ret=0;
		try {
			ret=mIPrinter.addCutPaper();
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}

	@Override
	public int addBarCode(String content){
		// 判断非法参数
		if(content == null) {
			return -102;
		}
		int ret=0;
		try {
			ret=mIPrinter.addBarCode(content);
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}

	@Override
	public int addQrCode(String content){
		// 判断非法参数
		if(content == null) {
			return -102;
		}
		int ret=0;
		try {
			ret=mIPrinter.addQrCode(content);
		} catch (Exception e) {
			
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}

	@Override
	public int addStr(String content, int textSize, boolean isBold, int align) {
		// 判断非法参数
		if(content == null) {
			return -102;
		}
		int ret=0;
		try {
			Bundle bundle=new Bundle();
			bundle.putInt("align", align);
			// Alignment goes out as its own config call before the text is queued. Its result is
			// not kept, so ret reflects only addStr.
			mIPrinter.setConfig2(bundle);
			ret = mIPrinter.addStr(content.getBytes("gbk"), textSize, isBold == true ? 1: 0);
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}

	@Override
	public int addImg(Bitmap image) {
		// 判断非法参数
		if(image == null) {
			return -102;
		}
		
		int ret=0;
		try {
			// The bitmap reaches the service as a file path, not as pixels. It is written to this
			// fixed path, which each call overwrites, and then the path's bytes go through addImg.
			String fileName="/sdcard/.print.bmp";
			File mBitmapFile=new File(fileName);
			if(!mBitmapFile.exists()) {
				mBitmapFile.createNewFile();
            }
			FileOutputStream fos = new FileOutputStream(mBitmapFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
          
            Log.e("resizeImage", "resizeImage-->"+image.getWidth()+"--->"+image.getHeight());
            // The image is compressed at quality 100 into memory first, then written to the file
            // in a single write.
            image.compress(Bitmap.CompressFormat.JPEG,100, baos);
            fos.write(baos.toByteArray());
            fos.close();
            // These path bytes use the platform default charset, unlike the GBK text sent by
            // addStr.
            ret=mIPrinter.addImg(mBitmapFile.getPath().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			ret=-1;
		}
		return ret;
	}
	
	private Bitmap resizeImage(Bitmap origin, int newWidth, int newHeight) {  
        origin = origin.copy(Bitmap.Config.ARGB_8888, true);
        //原来的图片的宽  
        int width = origin.getWidth();  
        int height = origin.getHeight();  
        //计算宽高缩放  
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
        //缩放图片动作  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        //新的图片  
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);  
        return newBM;  
	}

}
