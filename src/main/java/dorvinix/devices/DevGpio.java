/*
 * Wraps native device controls (cash box unlock, electric lock unlock, beeper on, off and timed)
 * as public methods over private native ones from the DevGpio library.
 */
package dorvinix.devices;

public class DevGpio {

    //CashBox
    private native int CashBoxUnlock();
    public int cashBoxUnlock(){ return CashBoxUnlock(); }

    //Beep
    private native int BeepBeep(long interval);
    public int beepTimed(long interval){ return BeepBeep(interval); }

    private native int BeepOff();
    public int beepOff(){ return BeepOff(); }

    //ELock
    private native int ELockUnlock();
    public int eLockUnlock(){ return ELockUnlock(); }

    //Beep
    private native int BeepOn();
    public int beepOn(){ return BeepOn(); }

    static {
        try {
            // Runs once, when the class is first initialised, before any native wrapper can be
            // called.
            System.loadLibrary("DevGpio");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
