/*
 * Drives a remote ISmartCardReader service slot by slot. It keeps one SCReaderSlotClient for each
 * opened slot in mOpendedSlot, keyed by slot index. open initializes the service, replaces any
 * earlier client for that slot and stores the new handle; later calls look the client up by index
 * and pass its handle to the service. Card insert and removal events arrive through
 * SmartCardReaderListener, update the client's status and are posted to the main thread for that
 * slot's SCReaderListener. The service is terminated only once no slot remains in the map.
 */
package com.calsadex.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.device.Constants;
import com.calsadex.sdk.device.aidl.IOnSmartCardReaderListener;
import com.calsadex.sdk.device.aidl.ISmartCardReader;
import com.calsadex.sdk.device.aidl.ISmartCardReaderListener;
import com.calsadex.sdk.device.card.ATR;
import com.calsadex.sdk.device.card.SmartCardReader;
import com.calsadex.sdk.device.card.SmartCardSlotInfo;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The class is related with device definition on Android Platform
 */
public class SmartCardReaderImpl extends SmartCardReader {
	private String TAG="CPos"+SmartCardReaderImpl.class.getSimpleName();
	
	/**
	 * Holds what smartcardQueryMaxNumber returned. -1 means no value is cached yet, so a failed
	 * query is retried on the next call.
	 */
	private int MAXIUM_SLOT_INDEX=-1;
	
	/**
	 * Per-slot state: the handle from smartcardOpen, the status, the slot info and the listener.
	 * The object is also the monitor on which setStatus and close call notifyAll.
	 */
	private class SCReaderSlotClient{
		int nSlotIndex=-1;
		int nHandle=-1;
		int mStatus=STATUS_CLOSED;
		SmartCardSlotInfo slotInfo=null;
		ATR powerOnATR=null;
		SCReaderListener listener;
		public SCReaderSlotClient(int nSlotIndex,SCReaderListener listener){
			this.nSlotIndex=nSlotIndex;
			this.listener=listener;
		}
		/**
		 * Waiters on this client are woken on every call. The listener hears only real changes,
		 * posted to the main thread: 1 for insert, 2 for removal. The posted task reports the
		 * status it was posted with.
		 */
		public int setStatus(int nStatus){
			boolean changed=nStatus!=mStatus;
			mStatus=nStatus;
			synchronized (this) {
				notifyAll();
			}
			if(changed&&listener!=null){
				try {
					
					handler.post(new Runnable() {

						@Override
						public void run() {
							SzztDebug.w(TAG, "mStatus-->"+nStatus);
							// A change to STATUS_POWERONED or STATUS_POWEROFFED is still posted,
							// but when the task runs it notifies nothing.
							if(nStatus==STATUS_CARD_INSERT){
								listener.notify(nSlotIndex, 1);
							} 
							if(nStatus==STATUS_CARD_REMOVE){
								listener.notify(nSlotIndex, 2);
							}
						}
					});
				} catch (Exception e) {
				}
			}
			return 0;
		}

		public void close() {
			boolean bPowered=mStatus==STATUS_POWERONED;
			closeDirectly(nHandle, bPowered);
			nHandle = -1;
			nSlotIndex = -1;
			listener = null;
			mStatus = STATUS_CLOSED;
			// Closing any single slot also sets the reader-wide mbForceClosed flag, which open
			// clears again.
			mbForceClosed = true;
			slotInfo=null;
			// The ATR is destroyed before its reference is dropped, while the slot info is only
			// dropped.
			if(powerOnATR!=null)powerOnATR.destroy();
			powerOnATR=null;
			// Waiters are woken only after every field has been reset, so they see the closed
			// state.
			synchronized (this) {
				notifyAll();
			}
		}
		
		public void cancle() {
			synchronized (this) {
				try {
					// The remote cancel is issued while holding this client's monitor, the same
					// one that setStatus and close notify on.
					mISmartCard.cancle(nHandle);
				}// 终端调卡片时发生错误
				catch (Exception e) {
					e.printStackTrace();
				
				}
			}
		}
		
		
	}
	
	/**
	 * Values kept in SCReaderSlotClient.mStatus. STATUS_CARD_INSERT and STATUS_CARD_REMOVE are the
	 * only ones setStatus turns into listener events.
	 */
	private static final int STATUS_OPENED=0;
	private static final int STATUS_CLOSED=1;
	private static final int STATUS_POWERONED=2;
	private static final int STATUS_POWEROFFED=3;
	
	private static final int STATUS_CARD_INSERT=4;
	private static final int STATUS_CARD_REMOVE=5;
	
	/**
	 * Event codes the service sends to smartCardNotify. Only CARD_INSERT and CARD_REMOVED are
	 * acted on.
	 */
	private static final int CARD_INSERT = 0x00;
	private static final int CARD_REMOVED = 0x01;
	private static final int CARD_POWERONED = 0x02;
	private static final int CARD_POWEROFFED = 0x03;

	private DeviceManagerImpl mHolder;
	private ISmartCardReader mISmartCard;
	private ATR powerOnATR;
	/**
	 * Bound to the main looper, so every listener callback runs on the main thread, whichever
	 * binder thread delivered the event.
	 */
	private Handler handler=new Handler(Looper.getMainLooper());
	/**
	 * Keyed by slot index. There is at most one client per slot, because open removes any earlier
	 * one before storing the new one.
	 */
	private HashMap<Integer, SCReaderSlotClient> mOpendedSlot;
	
	SmartCardReaderListener mSmartCardListener = null;


	public SmartCardReaderImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mISmartCard = ISmartCardReader.Stub.asInterface(mHolder.getDeviceBinderByType(mType));
		// A single listener instance is created here and passed to smartcardInit on every open.
		mSmartCardListener = new SmartCardReaderListener();
		mOpendedSlot = new HashMap<Integer, SCReaderSlotClient>();
	}

	@Override
	public ATR getATR() {
		return powerOnATR;
	}

	@Override
	public int transmit(int nSlotIndex, byte[] sendData, byte[] recvData) {
		// transmit needs the slot to be both opened and powered on. A remote exception is logged
		// and gives -1.
		if(sendData == null || recvData == null) {
			return -102;
		}
		synchronized (this) {
			int ret = -1;
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client == null) {
				return -1;
			}
			if(client.mStatus!=STATUS_POWERONED){
				Log.e(TAG, "Slot "+nSlotIndex+" is not powered on");
				return -1;
			}
			try {
				Log.e(TAG, "client.nHandle:"+client.nHandle);

				ret = mISmartCard.smartcardTransmit(client.nHandle, sendData, recvData);
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			}
			return ret;
		}
	}

	@Override
	public int setSlotInfo(int nSlotIndex, SmartCardSlotInfo slotInfo) {
		if (slotInfo == null) {
			return -102;
		}
		int ret = 0;
		synchronized (this) {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if(client==null)return -1;
			try {
				ret = mISmartCard.smartcardSetSlotInfo(client.nHandle, slotInfo);
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
				return -1;
			}
			client.slotInfo=null;
			// The slot info is stored locally whatever the remote call returned; a call that throws
			// stores nothing.
			client.slotInfo=slotInfo;
			return ret;
		}
	}
	

	@Override
	public int isCardReady(int nSlotIndex) {
		int ret=0;
		synchronized (this) {
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			if (client == null) {
				return -1;
			}
			try {
					// A positive presence result marks the slot powered on, which is the state
					// transmit requires. Zero or a negative result leaves the status untouched.
					ret=mISmartCard.smartcardQueryPresence(client.nHandle);
					if(ret>0){
						client.setStatus(STATUS_POWERONED);
					}
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());
			}
			return ret;
		}
	}


	@Override
	public int queryMaxSlotNumber() {

		// Once a value other than -1 is cached, the service is not asked again.
		if(MAXIUM_SLOT_INDEX!=-1)return MAXIUM_SLOT_INDEX;
		try {
			MAXIUM_SLOT_INDEX=mISmartCard.smartcardQueryMaxNumber();
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
			MAXIUM_SLOT_INDEX=-1;
		}
		return MAXIUM_SLOT_INDEX;
	}

	@Override
	public int waitForCard(int slotIndex, int nTimeout) {
		if (nTimeout < Constants.WAIT_INFINITE) {
			return -102;
		}

		if(!checkIndex(slotIndex)){
			return -102;
		}

		int ret = -1;

		try {
			// With no service proxy, -1 is returned and no call is made.
			if (mISmartCard != null)
				ret = mISmartCard.waitForCard(slotIndex, nTimeout);
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
			ret = -1;
		}

		return ret;
	}

	private boolean checkIndex(int nSlotIndex){
		Log.e(TAG, "nSlotIndex-->"+nSlotIndex+" queryMaxSlotNumber-->"+queryMaxSlotNumber());
		// Only an upper bound is checked. With a count of 2, indexes 0 and 1 pass and 2 fails. If
		// the count query failed, the bound is -1 and every index from 0 up fails.
		return   nSlotIndex < queryMaxSlotNumber();
	}

	// initialize smart card dev
	private void initLocked() {
		int ret ;
		try {
			// Runs on every open. A nonzero result or an exception is only logged, and open goes
			// on to smartcardOpen regardless.
			ret = mISmartCard.smartcardInit(mSmartCardListener);
			if(ret!=0){
				Log.e(TAG, "init error:"+String.format("0x%x", ret));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "init error:"+e.getMessage());
		} 
		
	}
	
	// terminate smart card dev
	private void terminateLocked() {
		int ret;
		// Does nothing while any slot is still in the map, so callers remove their slot before
		// calling this.
		if(mOpendedSlot.isEmpty()){
			try {
				ret = mISmartCard.smartcardTerminate();
				if(ret!=0){
					Log.e(TAG, "terminate error:"+getErrorCodeInHex(ret));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "init error:"+e.getMessage());
			} 
		}
	}

	@Override
	public int open(int nSlotIndex, SCReaderListener listener) {
		synchronized (this) {
			// Both force flags are cleared before the index check, so even a rejected open clears
			// them.
			mbForceClosed = false;
			mbForceCancle=false;
			if(!checkIndex(nSlotIndex)){
				return -102;
			}
			initLocked();
			SCReaderSlotClient client = getClientLocked(nSlotIndex);
			// An earlier client for this slot only has its remote handle closed before it is
			// replaced. Its own close method, with the field resets and the wakeup, is not run.
			if(client!=null){
				boolean bPowered=client.mStatus==STATUS_POWERONED;
				closeDirectly(client.nHandle, bPowered);
				mOpendedSlot.remove(nSlotIndex);
			}
			client = new SCReaderSlotClient(nSlotIndex, listener);
			int ret = -1;
			try {
				ret = mISmartCard.smartcardOpen(nSlotIndex);
				// A non-negative result is the handle, but on success the method returns the slot
				// index instead. For example, smartcardOpen(1) returning 7 stores handle 7 and
				// returns 1. A negative result is returned unchanged and no client is stored.
				if (ret >= 0) {
					client.nHandle = ret;
					client.mStatus = STATUS_OPENED;
					if(mOpendedSlot.containsKey(nSlotIndex)){
						mOpendedSlot.remove(nSlotIndex);						
					}
					mOpendedSlot.put(nSlotIndex, client);
					// After a successful open, getStatus reports 240; close() sets it back to 1.
					mStatus=240;
					ret=client.nSlotIndex;
				}else {
					Log.e(TAG, "open slot "+nSlotIndex+" fail: "+getErrorCodeInHex(ret));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "open slot "+nSlotIndex+" fail: "+e.getMessage());
			}
			return ret;
		}
	}

	@Override
	public int close() {
		Log.e(TAG, "close");
		int ret = 0;
		synchronized (this) {
			// Each client closes its own handle. Then the map is cleared so that terminateLocked,
			// which acts only on an empty map, terminates the service.
			Iterator<SCReaderSlotClient> itr=mOpendedSlot.values().iterator();
			while(itr.hasNext()){
				SCReaderSlotClient client=itr.next();
				client.close();
			}
			mOpendedSlot.clear();
			terminateLocked();
			mStatus=1;
		}
		return ret;
	}

	private SCReaderSlotClient getClientLocked(int nSlotIndex){
		return mOpendedSlot.get(nSlotIndex);
	}
	
	@Override
	public int close(int nSlotIndex) {
		// The index is checked before the lock is taken. A slot with no open client gives -1.
		if(!checkIndex(nSlotIndex))	return -102;
		
		synchronized (this) {
			SCReaderSlotClient client=getClientLocked(nSlotIndex);
			if(client==null){
				return -1;
			}else{
				client.close();
			}
			mOpendedSlot.remove(nSlotIndex);
			terminateLocked();
		}
		return 0;
	}

	private void closeDirectly(int nHandle, boolean bPowered) {
		// Locks the reader, which the callers in open and close already hold. Java monitors are
		// reentrant, so this does not block them.
		synchronized (this) {
			try {
				mISmartCard.smartcardClose(nHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public SmartCardSlotInfo getSlotInfo(int nSlotIndex) {
		synchronized (this) {
			SCReaderSlotClient client=getClientLocked(nSlotIndex);
			if(client==null)return null;
			return client.slotInfo;
		}
	}

	@Override
	public int[] getOpenedSlotIndexes() {
		synchronized (this) {
			if(mOpendedSlot.size()==0)return new int[0];
			int[] opened = new int[mOpendedSlot.size()];
			Iterator<SCReaderSlotClient> itr=mOpendedSlot.values().iterator();
			int i=0;
			while(itr.hasNext()){
				SCReaderSlotClient client=itr.next();
				// The order follows HashMap iteration, not slot order.
				opened[i++] = client.nSlotIndex;
			}
			return opened;
		}
	}

	@Override
	public int getStatus() {
		synchronized (this) {
			return mStatus;
		}
	}

	@Override
	public int powerOn(int nSlotIndex, byte[] atr) {
		if(atr==null)return -102;
		
		SCReaderSlotClient client = getClientLocked(nSlotIndex);
		if (client == null) {
			return -1;
		}

		int ret = -1;
		try {
			// A default SmartCardSlotInfo is created and kept on the client when setSlotInfo was
			// never called.
			if(client.slotInfo==null){
				client.slotInfo=new SmartCardSlotInfo();
			}
			Log.e(TAG, "client.slotInfo:"+client.slotInfo);

			int cardType = mISmartCard.smartcardGetCardType(client.nHandle);
			// Card types 1 and 2 use connect instead of power-on. Either way a non-negative result
			// sets STATUS_POWERONED. Only RemoteException is caught, and it leaves ret at -1.
			if (cardType == 1 || cardType == 2) {
				ret = mISmartCard.smartcardConnect(client.nHandle, atr);
			} else {
				ret = mISmartCard.smartcardPowerOn(client.nHandle, atr, client.slotInfo);
			}

			if (ret >= 0) {
				client.setStatus(STATUS_POWERONED);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int powerOff(int nSlotIndex) {
		SCReaderSlotClient client = getClientLocked(nSlotIndex);
		if (client == null) {
			return -1;
		}
		int ret = -1;
		try {
			int cardType = mISmartCard.smartcardGetCardType(client.nHandle);
			// Makes the same card-type choice as powerOn. Success sets STATUS_POWEROFFED, after
			// which transmit refuses the slot until it is powered on again.
			if (cardType == 1 || cardType == 2) {
				ret = mISmartCard.smartcardDisconnect(client.nHandle);
			}
			else {
				ret = mISmartCard.smartcardPowerOff(client.nHandle);
			}
			if(ret>=0){
				client.setStatus(STATUS_POWEROFFED);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public int queryPresence(int slotIndex) {
		int ret=0;
		try {
				// Unlike isCardReady, this passes the slot index itself rather than a handle,
				// needs no open client and changes no status.
				ret = mISmartCard.smartcardQueryPresence(slotIndex);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return ret;
	}
	
	@Override
	public void cancle(int nSlotIndex) {
		synchronized (this) {
			SCReaderSlotClient client=getClientLocked(nSlotIndex);
			if (client != null) {
				client.cancle();
			}
		}
		
	}

	@Override
	public int verify(int slotIndex, byte[] data, int type) {
		if (data == null) return -102;
		
		int ret = -1;
		try {
			// With no client for the slot, -1 is returned without a remote call. read and write
			// behave the same way.
			SCReaderSlotClient client=getClientLocked(slotIndex);
			if (client != null)
				ret = mISmartCard.smartcardVerify(client.nHandle, data, type);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return ret;
	}

	@Override
	public int read(int slotIndex, int address, int len, byte[] data) {
		if (data == null) return -102;

		int ret = -1;
		try {
			SCReaderSlotClient client = getClientLocked(slotIndex);
			if (client != null) {
				ret = mISmartCard.smartcardRead(client.nHandle, address, len, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return ret;
	}

	@Override
	public int write(int slotIndex, int address, int len, byte[] data) {
		if (data == null) return -102;
		
		int ret = -1;
		try {
			SCReaderSlotClient client = getClientLocked(slotIndex);
			if (client != null) {
				ret = mISmartCard.smarcardWrite(client.nHandle, address, len, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return ret;		
	}

	@Override
	public int lock(int slotIndex) {
	
		int ret = 0;
		
		try {
			SCReaderSlotClient client = getClientLocked(slotIndex);
			if (client != null) {
				// Unlike read and write, a missing client gives 0 here, and only an exception
				// gives -1. unlock behaves the same way.
				ret = mISmartCard.swallow(client.nHandle);
			}
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return ret;
	}

	@Override
	public int unlock(int slotIndex) {
	
		int ret = 0;
		
		try {
			SCReaderSlotClient client = getClientLocked(slotIndex);
			if (client != null) {
				ret = mISmartCard.reject(client.nHandle);
			}
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return ret;
	}

	@Override
	public int getCardType(int slotIndex) {
		int ret = 0;
		try {
			SCReaderSlotClient client = getClientLocked(slotIndex);
			if (client != null) {
				// A missing client and an exception both give 0.
				ret = mISmartCard.smartcardGetCardType(client.nHandle);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " " + e.getMessage());
		}
		return ret;
	}

	@Override
	public int listenerForCard(final int nSlotIndex, int nTimeout, final SmartCardReaderForCardListener listener) {
		if (nTimeout < Constants.WAIT_INFINITE) {
			return -102;
		}

		boolean isIndexValid = checkIndex(nSlotIndex);
		if(!isIndexValid){
			// An invalid index is reported twice: to the listener at once, on the calling thread,
			// and as the return value.
			listener.onNotify(nSlotIndex, -1, -102);
			return -102;
		}

		try {
			if (mISmartCard != null) {
				// Each call hands the service a fresh binder stub. The stub reposts every event to
				// the main thread and answers 0 straight away.
				mISmartCard.listenerForCard(nSlotIndex, nTimeout, new IOnSmartCardReaderListener.Stub() {

					@Override
					public int onNotify(final int nCard,final int nEvent,final int retCode)
							throws RemoteException {
						handler.post(new Runnable(){

							@Override
							public void run() {
								listener.onNotify(nCard, nEvent, retCode);
								
							}
							
						});
						return 0;
					}
				});
			}
		} catch (Exception e) {
			// A registration failure reaches the listener with event -1 and code -1. The method
			// itself returns 0.
			handler.post(new Runnable(){

				@Override
				public void run() {
					listener.onNotify(nSlotIndex, -1, -1);
					
				}
				
			});
		}
		
		
		return 0;
	}

	
	private class SmartCardReaderListener extends ISmartCardReaderListener.Stub {

		@Override
		public int smartCardNotify(int slotIndex, int event) throws RemoteException {
			Log.e(TAG, String.format("SmartCard Notify:%d,%d", slotIndex, event));

			// Runs on a binder thread. Taking the reader's lock orders it with open and close,
			// which change the map. Events for slots with no open client are dropped.
			synchronized (SmartCardReaderImpl.this) {
				SCReaderSlotClient client = getClientLocked(slotIndex);
				if(client==null){
					Log.e(TAG, "no client opened slot "+slotIndex);
					return 0;
				}
				if (event == CARD_INSERT) {
					Log.w(TAG, "card "+slotIndex+" is inserted");
					client.setStatus(STATUS_CARD_INSERT);
				}else if(event == CARD_REMOVED){
					Log.w(TAG, "card "+slotIndex+" is removed");
					client.setStatus(STATUS_CARD_REMOVE);
				}
			}
			return 0;
		}
	}
}
