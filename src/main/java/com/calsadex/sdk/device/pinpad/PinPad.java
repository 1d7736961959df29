package com.calsadex.sdk.device.pinpad;

import android.os.Bundle;

import com.calsadex.sdk.device.Device;

/**
 * 通过 DeviceManger 的 getDevice() 方法获取
 * 
 * 功能： PinPad 接口定义 PinPad 设备操作的通用方法
 * 
 */
public abstract class PinPad extends Device {

    /**
     * 内置PinPad
     */
    public static final int PINPAD_BUILTIN  = 0;

    /**
     * 外接PinPad
     */
    public static final int PINPAD_PLUGGABLE = 1;

    /**
     * DES算法
     */
    public static final int DES_TYPE_DES = 0;
    
    /**
     * 3DES算法
     */
    public static final int DES_TYPE_DES3 =1;
    
    /**
     * ANSI98 密码格式
     */
    public static final int PIN_TYPE_ANSI98 = 2;
    
    /**
     * IBM3624 密码格式
     */
    public static final int PIN_TYPE_IBM3624 = 1;
    
    /**
     * ISO9564-0 密码格式
     */
    public static final int PIN_TYPE_ISO9564_0 = 3;
    
    
    /**
     * ISO9564-1 密码格式
     */
    public static final int PIN_TYPE_ISO9564_1 = 4;
    
    
    /**
     * ISO9564-2 密码格式
     */
    public static final int PIN_TYPE_ISO9564_2 = 5;
    
    /**
     * ISO9564-3 密码格式
     */
    public static final int PIN_TYPE_ISO9564_3 = 6;
    
    /**
     * DUKPT key
     */
    public static final int KEY_TYPE_DUKPT = 0;
    
    /**
     * TDUKPT key
     */
    public static final int KEY_TYPE_TDUKPT = 1;
    
    /**
     * master session key
     */
    public static final int KEY_TYPE_MASTER  = 2;
    
    /**
     * public key
     */
    public static final int KEY_TYPE_PUBLIC  = 3;
    
    /**
     * fix key
     */
    public static final int KEY_TYPE_FIX  = 4;
    
    /**
     * MAC algorithm selectors. The values are 1, 2, 3 and 5, so none is zero and 4 is not used;
     * pass the constant itself rather than a counted position.
     */
    public static final int MAC_TYPE_X99  = 1;

    public static final int MAC_TYPE_X919  = 2;
    
    public static final int MAC_TYPE_CBC  = 3;
    
    public static final int MAC_TYPE_CUP  = 5;
    
    /**
     * 通用密钥ID
     *
     */
    public static class KeyType {
        /**
         * PIN Key
         */
        public static final int PIN = 0;
        /**
         * MAC Key
         */
        public static final int MAC = 1;

        /**
         * Track Key
         */
        public static final int TD = 2;
        
        /**
         * MAIN and PTK continue the KeyType numbering after TD, so each key role keeps a distinct
         * code from 0 to 4.
         */
        public static final int MAIN = 3;

        public static final int PTK = 4;
    }
    
    /**
     * 运行模式
     */
    public static class Mode{
        /**
         * Running-mode flags. Several method docs above give their mode argument as 0x00 for 3DES
         * and 0x01 or 0x02 for SM4, which is a different numbering from these constants, so check
         * which encoding a method expects before passing one of these.
         */
        public static final int MODE_3DES = 0x01;
        public static final int MODE_SM4 = 0x02;
    }

    /**
     * @hide
     */
    public PinPad()
    {
        // Every PinPad instance carries the same device type tag in the inherited mType field; a
        // subclass keeps it unless it assigns mType again.
        mType = 5;
    }

    /*open方法打开密码键盘*/
    public abstract int open(OnSendKeyListerner listener);
    
    /**
     * 获取密钥校验值
     * @param ktype 传入 0-DUKPT 1-TDUKPT
     * @return KCV输出结果码
     */
    public abstract byte[] getKCV(int ktype, int index, int mode);

    /**
     * 获取密钥序列号
     * @return serial输出结果码
     */
    public abstract byte[] getSerialNo();

    /**
     * 更新主密钥MK/SK 
     * @param index MK/SK密钥索引(0-20)
     * @param keyValue 密钥值
     * @param checkValue KCV
     * @return 密钥写入结果码
     */
    public abstract int updateMasterKey(int index, byte[] keyValue,
            byte[] checkValue);

    /**
     * 更新主密钥MK/SK
     * @param index MK/SK密钥索引
     * @param ktype KEY_TYPE_FIX - 定义固定密钥主密钥索引范围为20-40
     *              KEY_TYPE_MASTER - 定义主密钥的范围 0-20
     *              KEY_TYPE_PUBLIC - 定义WK(PIK/MAK)索引范围 0-20
     *              KEY_TYPE_TDUKPT/KEY_TYPE_DUKPT - TDUKPT/DUKPT密钥索引 0-20
     * @param keyValue 密钥值
     * @param checkValue KCV
     * @param mode 0x00-3DES 0x02-SM4
     * @return 密钥写入结果码
     */
    public abstract int updateMasterKey(int index, int ktype, byte[] keyValue,
            byte[] checkValue, int mode);

    /**
     * 更新主密钥MK/SK
     * @param ktype KEY_TYPE_FIX - 定义固定密钥主密钥索引范围为20-40
     *              KEY_TYPE_MASTER - 定义主密钥的范围
     *              KEY_TYPE_DUKPT - 定义BDK的索引范围
     *              KEY_TYPE_TDUKPT - 定义T-BDK的索引范围
     * @param index 密钥索引
     * @param keyValue 密钥值
     * @param mode 3DES = 0x00 SM4_ECB = 0x02 SM4_CBC = 0x03
     * @return 密钥写入结果码
     */
    public abstract int updateUserKey(int ktype, int index, int keyLen, byte[] keyValue, byte[] iv, int mode);
    
    /**
     * 更新用户密钥（ktype为KET_TYPE_DUKPT时不需要干预PIK/MAK/TPK等密钥索引）
     * @param ktype 密钥类型 0-DUKPT 1-TDUKPT
     * @param index 密钥索引(0-20)
     * @param keyLen 密钥长度
     * @param keyValue 密钥值
     * @return 密钥写入结果码
     */
    public abstract int updateUserKey(int ktype, int index, int keyLen, byte[] keyValue);

    /**
     * 更新TDUKPT PTK密钥 - 索引smac[4，5] 加密[8-11]
     * @param keyType 传入使用索引[4-5,8-11]
     * @param keyValue 密钥值
     * @param tdukptInfo TDUKPT信息域
     * @param mode 0x00-3DES  0x01-SM4
     * @return 密钥写入结果码
     */
    public abstract int updatePTK(int keyType, byte[] keyValue, byte[] tdukptInfo, int mode);
    
    /**
     * 密钥加解密运算
     * @param index 传入密钥索引0-12
     * @param isEncrypt true 加密运算, false 解密运算
     * @param input 待计算的密文或者明文
     * @param dataLen 数据长度(8字节补齐)
     * @param output 密钥运算后的数值
     * @param mode 0x00-3DES  0x01-SM4
     * @return 密钥写入结果码
     */
    public abstract int encryptData(int index, boolean isEncrypt, byte[] input, byte[] dataLen, byte[] output, int mode);
    
    /**
     * MAC验证
     * @param dataIn 待计算数据
     * @param keyIndex 密钥索引
     * @param macOut LRC数值
     * @return 密钥写入结果码
     */
     public abstract int calculateMac(int mode, byte[] dataIn, int keyIndex,
            byte[] macOut);

     /**
     * MAC验证
     * @param dataIn 待计算数据
     * @return 密钥写入结果码
     */
    public abstract int calculateMac(int macZoneKeyType,byte[] dataIn, byte[] ak, int kekIndex, byte[] kekdata, int mode);

    /**
     * 判断密钥是否存在
     * @param index MK/SK密钥索引
     * @param mode 0x00-3DES 0x01-SM4
     * @param keyType 密钥类型
     * @return 密钥是否存在
     */
    public abstract int isKeyExist(int index, int mode, int keyType);

    /**
     * 获取密码
     * @param type 密码类型
     * @param panData 主账号
     * @param index 密钥索引
     * @param ktype 密钥类型
     * @param pinLen 密码长度
     * @param timeOut 超时时间(ms)
     * @param listener 输入监听器
     * @return 输出密码数据 pindata输出pinblock数据 最后一个字节0xFE/0xFF为交易状态 0xFF-代表成功 0xFE-代表取消 参见{@link #cancleInput() }和{@link #confirmInput() }
     */
    public abstract void calculatePinBlock(int type, byte[] panData, int index, int ktype, int pinLen, int timeOut, OnInputResultListener listener);

    /**
     * 获取密码
     * @param type 密码类型
     * @param panData 主账号
     * @param index 密钥索引
     * @param ktype 密钥类型
     * @return 输出密码数据 pindata输出pinblock数据 最后一个字节0xFE/0xFF为交易状态 0xFF-代表成功 0xFE-代表取消 参见{@link #cancleInput() }和{@link #confirmInput() }
     */
    public abstract void calculatePinBlock(int type, byte[] panData, int index, int ktype, OnInputResultListener listener);

    /**
     * 联机输入确认
     * @return 确认输出结果码
     */
    public abstract int confirmInput();

    /**
     *取消密码输入
     * @return 函数执行结果
     */
    public abstract int cancleInput();

    /**
     * 获取脱机PIN值
     * @param type PIN类型
     * @param pinLen 输入PIN长度
     * @param onlyPin 是否加密输入PIN
     * @param listener 输入监听器
     * @return 结果数据([1字节响应码][N字节明文PIN])
     */
    public abstract int calculateOfflinePin(int type, int pinLen, boolean onlyPin, OnInputResultListener listener);

    /**
     * 设置密码输入限制
     * @param inputLimitData 密码长度限制(2字节)
     * @return 函数执行结果码
     */
    public abstract int setPinLimit(byte[] inputLimitData);

    /**
     * 设置PIN输入界面参数--最佳输入界面
     * @param pinViewStyle 设置PIN输入界面
     * @return 函数执行结果码
     */
    public abstract int setPinViewStyle(Bundle pinViewStyle);

    /**
     * 显示PIN界面字符串
     * @param nameLine PIN输入界面字符行
     * @param nameValue PIN输入界面字符串
     * @param isRemain 七段显示
     * @return 函数执行结果码
     */
    public abstract int showText(int nameLine, byte[] nameValue, boolean isRemain);

    /**
     * 加解密运算
     * @param index 密钥索引
     * @param input 输入明/密文
     * @param operlen 运算数据
     * @return 函数执行结果码
     */
    public abstract int encryptData(int index, byte[] input, byte[] operlen);

    /**
     * calculatePinBlock returns nothing and calculateOfflinePin returns only a status code, so the
     * entered PIN result reaches the caller only through this callback.
     */
    public interface OnInputResultListener
    {
        /** REPORT 返回参数类型
         *
         * @param sw_data sw_data[0]响应码 结果数据 只有密码没输入时响应码为E4 如果数据为加密密码sw_data[0]响应码为EE
         */
        void onInputResult(int handleResult, byte[] sw_data);
    }

    /**
     * Given to open(); the pad reports pressed keys through it.
     */
    public interface OnSendKeyListerner{

        /**
         * Called with the code of each key pressed.
         */
        void onSendKey(int keyCode);
    }
    
    /**
     * Keys for the Bundle passed to setPinViewStyle; the comment on each key gives its value type
     * and default.
     */
    public static class PinStyle{
            /*背景颜色:int类型十六进制形式,默认值android.graphics.Color.LTGRAY,类别:背景属性*/
        public static final String BACKGROUND_COLOR = "backGroundColor";
            /*标题字体大小:int类型十六进制型式,默认值为20,字体的单位是px,类别:标题属性*/
        public static final String INFO_FIRST_TEXT_SIZE = "infoFirstTextSize";
            /*标题字体颜色:int类型十六进制型式,默认值为WHITE,类别:标题属性*/
        public static final String INFO_FIRST_TEXT_COLOR = "infoFirstTextColor";
          /*提示语字体大小:int类型十六进制型式,默认值为20,字体的单位是px,类别:提示语属性*/
        public static final String INFO_SENCOND_TEXT_SIZE = "infoSecondTextSize";
            /*提示语字体颜色:int类型十六进制型式,默认值为WHITE,类别:提示语属性*/
        public static final String INFO_SENCOND_TEXT_COLOR = "infoSecondTextColor";
            /*数字键盘字体大小:int类型十六进制型式,默认值为20,字体的单位是px,类别:数字键盘属性*/
        public static final String BTN_NUM_TEXT_SIZE = "btnNumTextSize";
            /*功能键盘字体大小:int类型十六进制型式,默认值为15,字体的单位是px,类别:功能键盘属性*/
        public static final String BTN_FUN_TEXT_SIZE = "btnFunTextSize";
            /*按钮文本颜色:int类型十六进制型式,默认值为WHITE,类别:按钮文本颜色属性*/
        public static final String BTN_TEXT_COLOR = "btnTextColor";
            /*数字键盘普通状态颜色:int类型十六进制型式,默认值为WHITE,类别:数字键盘属性*/
        public static final String BTN_NUM_NOR_COLOR = "btnNumNormalColor";
            /*数字键盘触摸状态颜色:int类型十六进制型式,默认值为YELLOW,类别:数字键盘属性*/
        public static final String BTN_NUM_PRE_COLOR = "btnNumPreColor";
            /*确认键普通状态颜色:int类型十六进制型式,默认值为YELLOW,类别:确认键属性*/
        public static final String BTN_OK_NOR_COLOR = "btnOKNormalColor";
            /*确认键触摸状态颜色:int类型十六进制型式,默认值为YELLOW,类别:确认键属性*/
        public static final String BTN_OK_PRE_COLOR = "btnOKPreColor";
            /*取消键普通状态颜色:int类型十六进制型式,默认值为RED,类别:取消键属性*/
        public static final String BTN_CANCEL_NOR_COLOR = "btnCancelNormalColor";
            /*取消键触摸状态颜色:int类型十六进制型式,默认值为RED,类别:取消键属性*/
        public static final String BTN_CANCEL_PRE_COLOR = "btnCancelPreColor";
            /*删除键普通状态颜色:int类型十六进制型式,默认值为GREEN,类别:删除键属性*/
        public static final String BTN_DELETE_NOR_COLOR = "btnDeleteNormalColor";
            /*删除键触摸状态颜色:int类型十六进制型式,默认值为GREEN,类别:删除键属性*/
        public static final String BTN_DELETE_PRE_COLOR = "btnDeletePreColor";
    }

}
