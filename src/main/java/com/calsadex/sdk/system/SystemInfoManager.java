/*
 * Keeps device capability settings as strings in a private SharedPreferences file named
 * "systemInfo", reached through one lazily created instance. The first construction on a fresh
 * file seeds a fixed set of INFO_* defaults and marks this with the mInfoFlag boolean. Later
 * launches therefore keep values changed with setString. getString and setString read and write
 * any key in that same file.
 */
package com.calsadex.sdk.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通过 SystemManager 的 getDefaultSystemInfoMgr() 方法获取
 * 功能：用于设置机器物理能力参数，实现第三者扩展接口。
 */
public class SystemInfoManager {
    private Context mContext;
    private SharedPreferences share;
    /**
     * The single instance returned by getInstance. It keeps the Context it was first built with.
     */
    private static SystemInfoManager sigle = null;
    private SystemInfoManager(Context context) {
        super();
        this.mContext = context;
        share = mContext.getSharedPreferences("systemInfo",Context.MODE_PRIVATE);
        init();
    }
    private void init(){
        if(share != null){
            // mInfoFlag is missing, so false, only on a fresh file. It is written in the same
            // commit as the defaults, so seeding happens once and never overwrites later changes.
            boolean isHad = share.getBoolean("mInfoFlag",false);
            if(!isHad){
                SharedPreferences.Editor edit = share.edit();
                edit.putString("INFO_LCD_TYPE","00000008");
                edit.putString("INFO_ENUM_KEY","08");
                edit.putString("INFO_ENUM_ICC","01,02");
                edit.putString("INFO_ENUM_MAG","3");
                edit.putString("INFO_ENUM_UART","1,2");
                edit.putString("INFO_ENUM_NET","05");
                edit.putString("INFO_ENUM_PLAY","01,02");
                edit.putString("INFO_ENUM_IMAGE","01,02,04");
                edit.putString("INFO_ENUM_LED","00000001,00000002,00000004,00000008");

                edit.putBoolean("mInfoFlag",true);
                edit.commit();
            }
        }

    }
    /**
     * Only the first call's context builds the instance. Contexts passed on later calls are
     * ignored.
     */
    public static SystemInfoManager getInstance(Context context){
        if(sigle == null){
            sigle = new SystemInfoManager(context);
        }
        return sigle;
    }

    public String getString(String key) {
        // Returns null for any key never stored.
        if(share != null)
            return share.getString(key,null);
        return null;
    }
    public void setString(String key, String value) {
        if(share != null) {
            SharedPreferences.Editor edit = share.edit();
            edit.putString(key,value);
            // commit writes the change to storage before setString returns.
            edit.commit();
        }
    }
}
