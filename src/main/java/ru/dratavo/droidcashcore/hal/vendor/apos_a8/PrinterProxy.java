/*
 * Wraps one UPrinter device behind a single process-wide instance, and turns each RemoteException
 * from a device call into an IllegalStateException through convertException. Callers set fonts,
 * gray level and spacing, queue text, images and codes with the add methods, then call startPrint
 * with a listener. A few calls are bracketed by broadcasts, "+name" before the call and "-name"
 * after it, so a receiver registered for ACTION_API_CALLS_PAPER can trace printer traffic.
 * getModuleErrorDes gives readable names for the status codes that checkStatus rejects.
 */
package ru.dratavo.droidcashcore.hal.vendor.apos_a8;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.printer.OnPrintListener;
import com.usdk.apiservice.aidl.printer.UPrinter;

import java.util.List;

import ru.dratavo.droidcashcore.MainApplication;

public class PrinterProxy extends BaseProxy<UPrinter> {

    /**
     * Action of the Intents sent by broadcastLog; the text travels in the "msg" extra.
     */
    public static final String ACTION_API_CALLS_PAPER = "ru.dratavo.droidcashcore.APOS_A8_API_CALLS";

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, and me() hands it out.
     */
    private static PrinterProxy me = new PrinterProxy();

    /**
     * Sends through the application object, so MainApplication.getMainApplication() must be usable
     * whenever a logged method runs.
     */
    private static void broadcastLog(String msg) {
        Intent i = new Intent(ACTION_API_CALLS_PAPER);
        i.putExtra("msg", msg);
        MainApplication.getMainApplication().sendBroadcast(i);
    }

    public static PrinterProxy me() {
        return me;
    }

    private PrinterProxy() {
    }

    @Override
    protected UPrinter onCreateDevice() throws IllegalStateException {
        // Factory hook for the base class; the printer comes from the inherited helper, not from
        // this class.
        return helper.createPrinter();
    }

    /**
     * Returns the raw status code, which checkStatus treats as ready only when it is 0; unlike
     * checkStatus, it does not throw on a nonzero code. If getStatus throws, the "-getStatus"
     * message is never sent.
     */
    public int getIntStatus() throws IllegalStateException {
        try {
            broadcastLog("+getStatus");
            int ret = getDevice().getStatus();
            broadcastLog("-getStatus " + ret);
            return ret;
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    /**
     * Use before printing to fail fast: it sends no broadcast and raises an exception instead of
     * returning the code.
     */
    public void checkStatus() throws IllegalStateException {
        int status;
        try {
            status = getDevice().getStatus();
        } catch (RemoteException e) {
            throw convertException(e);
        }
        // Any nonzero code fails, for example 238, and getErrorDescription builds the exception
        // message.
        if (status != 0) {
            throw new IllegalStateException(getErrorDescription(status));
        }
    }

    public void setAscSize(int fontSize) throws IllegalStateException {
        try {
            getDevice().setAscSize(fontSize);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void setAscScale(int scale) throws IllegalStateException {
        try {
            getDevice().setAscScale(scale);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void setHzSize(int fontSize) throws IllegalStateException {
        try {
            getDevice().setHzSize(fontSize);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void setHzScale(int scale) throws IllegalStateException {
        try {
            getDevice().setHzScale(scale);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    /**
     * Only this method and the other bracketed ones are traced; the plain setters, the feeds and
     * most add calls send no broadcast.
     */
    public void setPrnGray(int level) throws IllegalStateException {
        try {
            broadcastLog("+setPrnGray " + level);
            getDevice().setPrnGray(level);
            broadcastLog("-setPrnGray");
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void setXSpace(int xSpace) throws IllegalStateException {
        try {
            getDevice().setXSpace(xSpace);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void setYSpace(int ySpace) throws IllegalStateException {
        try {
            broadcastLog("+setYSpace " + ySpace);
            getDevice().setYSpace(ySpace);
            broadcastLog("-setYSpace");
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    /**
     * feedLine advances by lines and feedPix by pixels; both act on the device directly without
     * logging.
     */
    public void feedLine(int lineNum) throws IllegalStateException {
        try {
            getDevice().feedLine(lineNum);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void feedPix(int pix) throws IllegalStateException {
        try {
            getDevice().feedPix(pix);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void addText(int attr, String text) throws IllegalStateException {
        try {
            getDevice().addText(attr, text);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void addMixText(int attr, List<Bundle> lstData) throws IllegalStateException {
        try {
            getDevice().addMixText(attr, lstData);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void addImage(int attr, byte[] bImage) throws IllegalStateException {
        try {
            // A null bImage throws NullPointerException here, before the device is reached, and
            // that exception is not converted to IllegalStateException.
            broadcastLog("+addImage " + attr + "," + bImage.length);
            getDevice().addImage(attr, bImage);
            broadcastLog("-addImage");
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void addBarCode(int attr, int height, int width, String data) throws IllegalStateException {
        try {
            getDevice().addBarCode(attr, height, width, data);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    /**
     * width and level pass to the device unchanged; this proxy checks no ranges.
     */
    public void addQrCode(int attr, int width, int level, String data) throws IllegalStateException {
        try {
            getDevice().addQrCode(attr, width, level, data);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void addBmpImage(int attr, int recover, byte[] data) throws IllegalStateException {
        try {
            getDevice().addBmpImage(attr, recover, data);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void addBmpPath(int attr, int recover, String filePath) throws IllegalStateException {
        try {
            getDevice().addBmpPath(attr, recover, filePath);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void autoCutPaper() throws IllegalStateException {
        try {
            broadcastLog("+autoCutPaper");
            getDevice().autoCutPaper();
            broadcastLog("-autoCutPaper");
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    public void setPrintFormat(int space, int height) throws IllegalStateException {
        try {
            getDevice().setPrintFormat(space, height);
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    /**
     * The listener is passed to the device as given; the "-startPrint" message is sent once the
     * device call returns.
     */
    public void startPrint(OnPrintListener listener) throws IllegalStateException {
        try {
            broadcastLog("+startPrint");
            getDevice().startPrint(listener);
            broadcastLog("-startPrint");
        } catch (RemoteException e) {
            throw convertException(e);
        }
    }

    @Override
    protected String getModuleErrorDes(int errorCode) {
        switch (errorCode) {

            case 40961:
                return "ERROR_NOT_INIT";    //0xa001 Printer not initialized

            case 251:
                return "ERROR_MOTORERR";    // 0xfb Motor error

            case 245:
                return "ERROR_BUFOVERFLOW"; //0xf5 Buffer overflow

            case 248:
                return "ERROR_BMBLACK";

            case 244:
                return "ERROR_PAPERENDING"; //0xf4

            case 229:
                return "ERROR_COMMERR";     //0xe5 Communication error

            case 40962:
                return "ERROR_PARAM";       //0xa002 Parameter error

            case 238:
                return "ERROR_PAPERJAM";    //0xee Paper jam

            case 252:
                return "ERROR_PENOFOUND";   //0xfc Print head not found

            case 242:
                return "ERROR_HARDERR";     //0xf2 Device error
            case 243:
                return "ERROR_OVERHEAT";    //0xf3 Overheat

            case 227:
                return "ERROR_LOWTEMP";     //0xe3 Temperature is too low

            case 230:
                return "ERROR_WORKON";

            case 246:
                return "";

            case 247:
                return "ERROR_BUSY";

            case 240:
                return "ERROR_PAPERENDED";

            case 225:
                return "ERROR_LOWVOL";        //0xe1 Voltage is too low

            case 226:
                return "ERROR_CUTPOSITIONERR";        //0xe2

            case 224:
                return "ERROR_LIFTHEAD";        // 0xe0

            default:
                return null;
        }
    }
}
