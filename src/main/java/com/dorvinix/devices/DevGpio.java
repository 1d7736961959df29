/*
 * Thin Java wrapper over a native library: each public method forwards to a private native call
 * and returns its int result unchanged, so the library must be loaded before any call.
 */
package com.dorvinix.devices;

/**
 * 打印机公共外设
 */
public class DevGpio {
	
	static{
   	  try {
   		  	// Runs once when the class is initialized, before any constructor or native method is
   		  	// used.
   		  	System.loadLibrary("DevGpio");
   	  	 } catch (Exception e) {
   	  		e.printStackTrace();
   	  	 }
     }

	public DevGpio(){};

	//开钱箱
	public int openCashBox(){
		return CashBoxUnlock();
	}

	//蜂鸣器
	public int beepBeep(long time){
		return BeepBeep(time);
	}

	//关闭蜂鸣器
	public int beepOff(){
		return BeepOff();
	}

	//电磁锁打开
	public int elockUnlock(){
		return ELockUnlock();
	}

	//蜂鸣器打开
	public int beepOn(){
		return BeepOn();
	}

	private native int CashBoxUnlock();
	private native int BeepBeep(long time);
	private native int BeepOff();
	private native int ELockUnlock();
	private native int BeepOn();

}
