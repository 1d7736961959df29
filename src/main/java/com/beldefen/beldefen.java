/*
 * Exposes connection, raw read and write, and text output, and builds a few fixed device commands
 * on top of them. These are a 13-byte frame closed by an 8-bit additive checksum, one-byte
 * commands with optional CR LF, baud and company text lines, and a commodity list upload framed by
 * plu and end lines. Text commands go out through Prn_PrintString and byte commands through
 * Prn_SendData.
 */
package com.beldefen;

import android.content.Context;

import com.cydalin.CydaLin;

import java.util.ArrayList;

/**
 * Thin wrapper around one CydaLin created per instance. Most methods return that object's
 * result unchanged; the byte-command helpers turn a short write into -2.
 */
public class beldefen {
    private CydaLin printer;
    
    public beldefen(){
    	printer = null;
    	printer = new CydaLin();
    }

    /**
     * Static, so the version can be read without creating an instance.
     */
    public static String SDK_Version(){
        return "1.0";
    }

    public int EB_Connect(String strPort,Context context){
        return printer.Prn_Connect(strPort, context);
    }

    public int EB_Disconnect(){
        return printer.Prn_Disconnect();
    }

    public int EB_ReadData(byte[] data,int nStartPos,int nDataLen){
        return printer.Prn_ReadData(data, nStartPos, nDataLen);
    }

    public int EB_SendData(byte[] data,int nDataLen){
        return printer.Prn_SendData(data, nDataLen);
    }

    public int EB_SendString(String strData){
        return printer.Prn_PrintString(strData);
    }

    /**
     * @param mode  写入命令第8个字节的值
     * @return 0：成功  -2：失败
     */
    public int EB_SetBackDataRate(int mode){
        // Every byte is fixed except byte 7, which keeps only the low 8 bits of mode (mode 300 is
        // stored as 44), and byte 12, which the checksum below fills.
        byte[] buffer = new byte[]{(byte)0xAB ,0,0,0, 0,(byte)0x80,1,(byte)mode,0,0,0,0,0};
        // 最后一个字节为前12个字节的累加和
        int checkSum = 0;
        // Java bytes are signed, but the low 8 bits of the sum equal those of the unsigned sum.
        // For mode 0, 0xAB + 0x80 + 1 is 300 unsigned and -212 signed, and both become 44 (0x2C)
        // as a byte.
        for (int i = 0; i < 12; ++i) {
            checkSum += buffer[i];
        }
        buffer[12] = (byte)checkSum;
        // Success needs all 13 bytes accepted; any other count is reported as -2.
        if(printer.Prn_SendData(buffer) != buffer.length)
            return -2;
        return 0;
    }

    public int EB_SetBaudrate(int nBaudPrice){
        // %s prints the int as decimal text, so 9600 sends baud:9600 followed by two CR LF pairs.
        String strData = String.format("baud:%s\r\n\r\n",nBaudPrice);
        return printer.Prn_PrintString(strData);
    }

    public int EB_SetCorp(String strCorp){
        String strData = String.format("Co.%s\r\n", strCorp);
        return printer.Prn_PrintString(strData);
    }

    /**
     * @param clearzore  0：只发送命令字节  其他：命令后追加回车换行
     * @return 0：成功  -2：失败
     */
    public int EB_SetNetWeight(int clearzore){
        // Any nonzero value, not just 1, selects the three-byte form ending in CR LF.
        if(clearzore == 0){
            byte[] buffer = new byte[]{(byte)0x54};
            if(printer.Prn_SendData(buffer) != buffer.length)
                return -2;
            return 0;
        }
        else{
            byte[] buffer = new byte[]{(byte)0x54,0x0D,0x0A};
            if(printer.Prn_SendData(buffer) != buffer.length)
                return -2;
            return 0;
        }
    }

    /**
     * @param clearzore  0：只发送命令字节  其他：命令后追加回车换行
     * @return 0：成功  -2：失败
     */
    public int EB_SetZero(int clearzore){
        // Same shape as EB_SetNetWeight with command byte 0x5A; again any nonzero clearzore adds
        // CR LF.
        if(clearzore == 0){
            byte[] buffer = new byte[]{(byte)0x5A};
            if(printer.Prn_SendData(buffer) != buffer.length)
                return -2;
            return 0;
        }
        else{
            byte[] buffer = new byte[]{(byte)0x5A,0x0D,0x0A};
            if(printer.Prn_SendData(buffer) != buffer.length)
                return -2;
            return 0;
        }
    }

    /**
     * @param nMode 0：PLU<name>模式 (其他为PLU<name>price模式)
     * @param strList 商品名称列表
     * @param strList2 商品价格列表（nMode不为0时使用）
     * @return Prn_PrintString的返回值
     */
    public int EB_UploadCommodity(int nMode,ArrayList strList,ArrayList strList2){
        // strList2 is read with the same index, so in price mode it must hold at least len entries
        // or get throws IndexOutOfBoundsException.
        int len = strList.size();

        String strSend = "plu\r\n";
        int ret;
        // The header goes first, and if it fails nothing else is sent. An empty list still sends
        // the header and then the end line.
        ret = printer.Prn_PrintString(strSend);
        if(ret != 0) return ret;

        // Items are numbered from 1. With nMode 1, name Apple and price 3.5, the line is
        // 1<Apple>3.5 followed by CR LF.
        for(int i = 0;i < len;++i){
            if(nMode == 0)
                strSend = String.format("%d<%s>\r\n", i + 1,strList.get(i));
            else
                strSend = String.format("%d<%s>%s\r\n", i + 1,strList.get(i),strList2.get(i));
            ret = printer.Prn_PrintString(strSend);
            // The first nonzero result stops the loop and is returned, so the end line is sent
            // only after every item succeeded.
            if(ret != 0) break;
        }
        if(ret != 0) return ret;

        return printer.Prn_PrintString("end\r\n");
    }
}
