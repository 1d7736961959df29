package com.calsadex.sdk.system.net;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.system.aidl.INetManager;

/**
 * 配网
 * 1、设置有线网参数，包括打开网络，设置网络类型，设置DNS、IP、子网掩码等
 * 2、设置连接APN网络
 */
public class NetManager {

    /**
     * 以太网类型
     *    DHCP
     *    STATIC
     */
    public static final int ETHERNET_TYPE_DHCP = 0;
    public static final int ETHERNET_TYPE_STATIC = 1;

	private INetManager mINetManager = null;
	private TelephonyManager mTelephonyManager;
	private Context mContext;
	
	public NetManager(INetManager iNetManager, TelephonyManager telephonyManager) {
		mINetManager = iNetManager;
		mTelephonyManager = telephonyManager;
	}

	/**
	 * <b>说明:</b><br>打开或关闭以太网
	 * @param enable true 打开，false 关闭
	 * @return int 服务返回值，失败-1
	 */
	public int setEthernetEnable (boolean enable) {
		if (mINetManager == null) {
			return -1;
		}
		
		// Every exception from the service is turned into -1, so callers cannot tell it apart from
		// the service itself returning -1.
		try {
			return mINetManager.setEthernetEnable(enable);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * <b>说明:</b><br>设置有线网为动态（DHCP）或静态（STATIC）
	 * @param type ETHERNET_TYPE_DHCP动态分配方式，ETHERNET_TYPE_STATIC静态分配方式
	 * @return int 服务返回值，类型无效或失败-1
	 */
	public int setConnectionType (int type) {
		if (mINetManager == null) {
			return -1;
		}
		
		// Only the two ETHERNET_TYPE constants reach the service; any other value returns -1
		// without a call.
		if (type != ETHERNET_TYPE_DHCP && type != ETHERNET_TYPE_STATIC) {
			return -1;
		}
		
		try {
			return mINetManager.setConnectionType(type);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * <b>说明:</b><br>设置有线网静态IP地址
	 * @param ipAddress IP地址
	 * @return int 服务返回值，失败-1
	 */
	public int setStaticIpAddress (String ipAddress) {
		if (mINetManager == null) {
			return -1;
		}
		
		try {
			// The address string is passed through unchecked; any format check is left to the
			// service.
			return mINetManager.setStaticIpAddress(ipAddress);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * <b>说明:</b><br>设置有线网静态子网掩码地址
	 * @param subMask 子网掩码地址
	 * @return int 服务返回值，失败-1
	 */
	public int setSubNetMask (String subMask) {
		if (mINetManager == null) {
			return -1;
		}
		
		try {
			return mINetManager.setSubNetMask(subMask);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * <b>说明:</b><br>设置有线网静态网关地址
	 * @param gateWay 网关地址
	 * @return int 服务返回值，失败-1
	 */
	public int setGatewayAddress (String gateWay) {
		if (mINetManager == null) {
			return -1;
		}
		
		try {
			return mINetManager.setGatewayAddress(gateWay);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * <b>说明:</b><br>设置有线网静态DNS地址
	 * @param dns DNS地址
	 * @return int 服务返回值，失败-1
	 */
	public int setDNSAddress (String dns) {
		if (mINetManager == null) {
			return -1;
		}
		
		try {
			return mINetManager.setDNSAddress(dns);
		} catch (Exception e) {
			return -1;
		}
	}
	
	
	/**
	 * <b>说明:</b><br>设置APN连接网络
	 * @param apnValues APN参数
	 * @return boolean true表示操作成功，false失败
	 */
	public boolean setApnConnect (ContentValues apnValues) {
		if (mINetManager == null) {
			return false;
		}
		
		// False covers a missing service, a thrown exception and a refusal alike.
		try {
			return mINetManager.setApn(apnValues);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * <b>说明:</b><br>设置SDK默认APN连接方式，
	 * 以 "1&&&&apn&&&&MCC&&&&MNC" 的格式交给服务，MCC与MNC取自SIM运营商编号
	 * @param apn APN名称
	 * @return boolean true表示操作成功，false失败
	 */
	public boolean setDefaultApn (String apn) {
		if (mINetManager == null) {
			return false;
		}
		
		try {
		    // A null operator code, a null telephony manager or a code shorter than three
		    // characters throws here and ends as false.
		    String mId = mTelephonyManager.getSimOperator();
			Log.e("NET", "mId-->" + mId);
			StringBuilder sb = new StringBuilder();
			
			// The SIM operator code is split as its first three digits (MCC) and the rest, two or
			// three digits (MNC). Example: apn "cmnet" with operator "46001" gives
			// "1&&&&cmnet&&&&460&&&&01".
			sb.append("1").append("&&&&").append(apn).append("&&&&").append(mId.substring(0, 3)).append("&&&&").append(mId.substring(3));
			String sdkApn = sb.toString();
			Log.e("NET", sdkApn);
			return mINetManager.setApnConnect(sdkApn);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 获取当前以太网static IP地址
	 * @return String 以太网IP地址，失败返回null
	 */
	public String getStaticIp() {
		if (mINetManager == null) {
			return null;
		}
		
		try {
			return mINetManager.getStaticIp();
		} catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * <b>说明:</b><br>配置数据网络通道
	 * @param type 通道类型
	 * @param sw 打开或关闭
	 * @return int 服务返回值，失败-1
	 */
	public int setDataNetworkPassageway (int type, boolean sw) {
		if (mINetManager == null) {
			return -1;
		}
		
		try {
			return mINetManager.setDataNetworkPassageway(type, sw);
		} catch (Exception e) {
		    // This is the only method here that logs the failure before returning.
		    SzztDebug.e("NET", "setDataNetworkPassageway failed:" + e.getMessage());
			return -1;
		}
	}

}
