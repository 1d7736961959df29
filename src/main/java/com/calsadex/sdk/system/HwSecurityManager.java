/*
 * Wraps an IHwSecurityManager binder so callers can open the secure module, inject, read, list and
 * delete certificates and key pairs, run RSA operations by label, fetch random bytes and control
 * tamper detection. Every public method runs the same sequence: check a named permission with
 * checkPermissions, fail if it is missing or the binder is null, then forward the arguments
 * unchanged to the binder and turn any exception into a failure value. Int-returning methods give
 * -1001 for a missing permission and -1 for a null binder or exception. Boolean methods give false
 * and array methods give null in those cases. Permissions fall into three groups: READONLY for
 * queries and operations, INJECT for creating or writing material, and DELETE for removal.
 */
package com.calsadex.sdk.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calsadex.android.util.SzztDebug;
import com.calsadex.sdk.system.aidl.IHwSecurityManager;

import java.lang.reflect.Method;

public class HwSecurityManager {
    /**
     * Log tag; only open writes a failure to the log.
     */
    private static String TAG = HwSecurityManager.class.getSimpleName()+"-SDK:";

    public static final int CERT_TYPE_PRIVATEKEY = 0;   // 业务密钥使用
    public static final int CERT_TYPE_OWNER = 1;        //  主程序使用
    public static final int CERT_TYPE_PUBLICKEY = 2;    // 主程序公钥使用
    public static final int CERT_TYPE_APPROOT = 3;      // 业务密钥使用
    public static final int CERT_TYPE_COMMUNICATION = 4;// 结算平台通道使用

    public static final int FORMAT_PEM = 0;         //证书格式
    public static final int FORMAT_DER = 1;         // 证书格式

    public static final int ALGORITHM_RSA = 1;
    public static final int BUFF_SIZE = 10*1024;

    // Context 上下文环境
    private Context mContext;

    // Android 客户端和服务端请求与返回的相关通道
    private IHwSecurityManager mIHwSecurityManager;

    /**
     * No null check here, so a null binder is caught on each call instead. The context must be
     * non-null, because every public method calls checkPermissions, which uses it.
     */
    public HwSecurityManager(IHwSecurityManager IHwSecurityManager, Context context) {
        mIHwSecurityManager = IHwSecurityManager;
        mContext = context;
    }

    /**
     * 校验权限。
     */
    private boolean checkPermissions(String permissionName)
    {
        // 校验权限
        PackageManager pm = mContext.getPackageManager();
        // Starts false, so a null permission name is always treated as denied.
        boolean result = false;
        if (permissionName != null)
        {
            // First source of grants: the string list in SystemManager.mPerm, compared with equals
            // and skipped when the list is null.
            if (SystemManager.mPerm != null) {
                for (String perm: SystemManager.mPerm) {
                    if (permissionName.equals(perm)) {
                        result = true;
                        break;
                    }
                }
            }
            // Fallback: asks PackageManager whether this app's own package holds the permission.
            // Either source alone is enough to grant it.
            if (!result && pm.checkPermission(permissionName, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                result = true;
        }
        return result;
    }

    /**
     * Reads a system property by reflection on android.os.SystemProperties.get(String, String).
     * Any exception, such as the class or method being unavailable, returns defaultValue, which is
     * also passed on as the property's own default.
     */
    private static String getSystemProperty(String name, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getDeclaredMethod("get", new Class<?>[] { String.class, String.class });
            String value = (String) getter.invoke(null, new Object[] { name, defaultValue });
            return value;
        } catch (final Exception e) {
        }
        return defaultValue;
    }

    public int open() {
        // 校验权限
        if (!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return -1001;
        else if(mIHwSecurityManager == null)
            return -1;

        // 调用桩侧相关的方法
        try {
            // Returns the binder's code as is. On an exception the message is logged and -1 is
            // returned.
            return mIHwSecurityManager.open();
        } catch (Exception e) {
            SzztDebug.e(TAG,"open failed:"+e.getMessage());
            return -1;
        }
    }

    public int close() {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return -1001;
        else if(mIHwSecurityManager == null)
            return -1;

        // 调用桩侧相关的方法
        try {
            // Same codes as open, but a failure here is not logged.
            return mIHwSecurityManager.close();

        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A missing permission or a null binder reports false, meaning not tampered.
     */
    public boolean isTampered() {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return false;
        else if(mIHwSecurityManager == null)
            return false;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.isTampered();
        } catch (Exception e) {
            // When the remote call throws, this reports true, so a failed query is read as
            // tampered.
            return true;
        }
    }

    /**
     * Needs the INJECT permission. type, label and flags reach the binder unchanged.
     */
    public boolean injectRootCertificate(int type, final byte[] data, final String label, int flags)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT"))
            return false;
        else if(mIHwSecurityManager == null)
            return false;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.injectRootCertificate(type, data, label, flags);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes the certificate label and a separate private key label to the binder together.
     */
    public boolean injectPublicKeyCertificate(final byte[] data, final String label, final String privateKeyLabel, int flags)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT"))
            return false;
        else if(mIHwSecurityManager == null)
            return false;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.injectPublicKeyCertificate(data, label, privateKeyLabel, flags);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null for a missing permission, a null binder or an exception, so a caller cannot
     * tell these cases apart.
     */
    public byte[] getCertificate(int type, final String label, int flags)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return null;
        else if(mIHwSecurityManager == null)
            return null;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.getCertificate(type, label, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removal is gated by the DELETE permission rather than INJECT.
     */
    public boolean deleteCertificate(int type, final String label)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_DELETE"))
            return false;
        else if(mIHwSecurityManager == null)
            return false;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.deleteCertificate(type, label);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deleteKeyPair(final String label)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_DELETE"))
            return false;
        else if(mIHwSecurityManager == null)
            return false;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.deleteKeyPair(label);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creating a key pair counts as injection and needs INJECT. generateCSR below uses the same
     * permission even though it only returns bytes.
     */
    public boolean generateKeyPair(final String label)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT"))
            return false;
        else if(mIHwSecurityManager == null)
            return false;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.generateKeyPair(label);
        } catch (Exception e) {
            return false;
        }
    }

    public byte[] generateCSR(final String label, final String subjectName)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_INJECT"))
            return null;
        else if(mIHwSecurityManager == null)
            return null;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.generateCSR(label, subjectName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only READONLY is required, both here and for doRSADecrypt. label and data are forwarded
     * without checks.
     */
    public byte[] doRSAEncrypt(final String label, final byte[] data)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return null;
        else if(mIHwSecurityManager == null)
            return null;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.doRSAEncrypt(label, data);
        } catch (Exception e) {
            return null;
        }
    }

    public  byte[] doRSADecrypt(final String label, final byte[] data)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return null;
        else if(mIHwSecurityManager == null)
            return null;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.doRSADecrypt(label, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * length is not range-checked here. Any limit is up to the binder.
     */
    public byte[] getRandom(int length)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return null;
        else if(mIHwSecurityManager == null)
            return null;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.getRandom(length);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] queryPrivateKeyLabels()
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return null;
        else if(mIHwSecurityManager == null)
            return null;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.queryPrivateKeyLabels();
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] queryCertLabels(int type)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return null;
        else if(mIHwSecurityManager == null)
            return null;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.queryCertLabels(type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * -1001 and -1 let a caller tell a missing permission from a null binder or remote failure.
     * Zero or more is the count.
     */
    public int queryPrivateKeyCount()
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return -1001;
        else if(mIHwSecurityManager == null)
            return -1;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.queryPrivateKeyCount();
        } catch (Exception e) {
            return -1;
        }
    }

    public int queryCertCount(int type)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return -1001;
        else if(mIHwSecurityManager == null)
            return -1;

        // 调用桩侧相关的方法
        try {
            return mIHwSecurityManager.queryCertCount(type);
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean clearDefenderStatus()
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return false;
        else if(mIHwSecurityManager == null)
            return false;

        // 调用桩侧相关的方法
        try {
            // The binder returns an int and any non-negative value counts as success. For example,
            // 0 gives true and -2 gives false.
            return mIHwSecurityManager.clearDefenderStatus() >= 0;
        } catch (Exception e) {
            return false;
        }
    }
    public boolean enableDefender(boolean enable)
    {
        // 校验权限
        if(!checkPermissions("android.permission.CLOUDPOS_SAFE_MODULE_READONLY"))
            return false;
        else if(mIHwSecurityManager == null)
            return false;

        // 调用桩侧相关的方法
        try {
             // The boolean is sent as 1 or 0, and the result uses the same non-negative rule as
             // clearDefenderStatus.
             return mIHwSecurityManager.enableDefender(enable?1:0) >= 0;
        } catch (Exception e) {
            return false;
        }
    }
}
