/*
 * Builds ESC/POS printer command bytes for cuts, drawer pulses, line feeds, spacing, code pages,
 * text size, style and alignment, 2D symbols, barcodes, and text with inline tags. Each public
 * method hands off to one private builder, which returns a fixed array or writes caller values
 * into set positions of a template array. The static charset field is the only shared state,
 * GB2312 until setCharset changes it. It drives text encoding in buildSymbol, buildStyledText and
 * encodeString, and so in toBytes and formatText, so setCharset must run before those calls to
 * affect them. Several builders answer rejected parameters with the one-byte array {-5}, while
 * buildStyledText and encodeString return null on an unsupported charset; bitmap and text-image
 * conversion are handed to BarcodeUtil.
 */
package com.cydalin.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static and no instance state is kept, so the only value carried from one call to
 * the next is charset.
 */
public class EscPosCommands {

    /**
     * Charset name passed to String.getBytes by buildSymbol, buildStyledText and encodeString;
     * barcode content and line feeds use the platform default instead. Because it is static, one
     * setCharset call changes encoding for every later call in the process.
     */
    private static String charset = "GB2312";


    public static byte[] initialize(){
        return initializeBytes();
    }
    public static byte[] cutPaper( int full){
        return buildCutCommand(full);
    }
    public static byte[] getSymbol(int symb,String param){
        return buildSymbol(symb,param);
    }
    public static byte[] getBitmapBytes(Bitmap bmp, int algorithm ){
        return encodeBitmap(bmp,algorithm);
    }
    public static byte[] formatText(String text){
        return expandTags(text);
    }
    public static byte[] getTextImage(String param,int mode){
        return encodeTextImage(param,mode);
    }
    public static byte[] styleText(String text,int ratio,int style,int justify){
        return  buildStyledText(text,ratio,style,justify);
    }
    public static byte[]getBarcode(String content,int algorithm,int width,int height,int justify){
        return buildBarcode(content, algorithm, width,height,justify);
    }
    public static byte[]partialCut(){
        return partialCutBytes();
    }
    public static byte[] getPulse(int idx){
        return buildPulse(idx);
    }
    public static void setCharset(String con){
        storeCharset(con);
    }

    private static byte[] buildSymbol(int symb,String param) {
        // Only 49, 50 and 51 are accepted as the symbol type; any other value yields {-5}, as does
        // an empty param below.
        if(symb != 49 && symb != 50 && symb != 51){
            return new byte[]{-5};
        }

        if(param.equals(""))
            return new byte[]{-5};

        byte[] contentParam;
        try {
            // Encoded with the current charset, so the stored length counts bytes, not characters:
            // a character that encodes to two bytes counts as two.
            contentParam = param.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("ZQPrinterCommon", "get Bytes failed");
            return new byte[]{-5};
        }

        int contentLen = contentParam.length;
        // Three fixed 8-byte blocks plus the data: type selection, store header, the content, then
        // the print command.
        byte[] result = new byte[contentLen + 24];

        // [GS] [(] [k] 3 0 49 65 [symb]: select the symbol type
        result[0] = 29;
        result[1] = 40;
        result[2] = 107;
        result[3] = 3;
        result[4] = 0;
        result[5] = 49;
        result[6] = 65;
        result[7] = (byte) symb;

        // [GS] [(] [k] [pL] [pH] 49 80 48 [data]: store the symbol data
        result[8] = 29;
        result[9] = 40;
        result[10] = 107;
        // The store length counts the three bytes 49 80 48 plus the data, split low byte first
        // into pL and pH; 300 data bytes give storeLen 303, so pL 47 and pH 1.
        int storeLen = contentLen + 3;
        result[11] = (byte) (storeLen % 256);
        result[12] = (byte) (storeLen / 256);
        result[13] = 49;
        result[14] = 80;
        result[15] = 48;
        for(int i = 0; i < contentLen; i++){
            result[16 + i] = contentParam[i];
        }

        // [GS] [(] [k] 3 0 49 81 48: print the stored symbol
        int printPos = 16 + contentLen;
        // The print block starts right after the data, at 16 + contentLen, and its 8 bytes fill
        // the array exactly.
        result[printPos] = 29;
        result[printPos + 1] = 40;
        result[printPos + 2] = 107;
        result[printPos + 3] = 3;
        result[printPos + 4] = 0;
        result[printPos + 5] = 49;
        result[printPos + 6] = 81;
        result[printPos + 7] = 48;
        return result;
    }

    private static byte[] encodeBitmap(Bitmap bmp,int algorithm) {
        byte[] res;
        // A null result from BarcodeUtil.bitmapToBytes becomes {-5}, so callers get an array in
        // either case.
        res = BarcodeUtil.bitmapToBytes(bmp,algorithm);
        return (res == null) ? new byte[]{-5} : res;
    }

    public static byte[] toBytes(String str) {
        return encodeString(str);
    }

    private static byte[] encodeTextImage(String param,int mode) {
        // Same null-to-{-5} mapping as encodeBitmap, applied to BarcodeUtil.convertText.
        byte[] res = BarcodeUtil.convertText(param, mode);
        return (res == null) ? new byte[]{-5} : res;
    }

    /**
     * Prefix layout: bytes 0–2 [ESC] [a], 3–5 [ESC] [!], 6–8 [GS] [B], 9–11 [GS] [!], 12–14 [FS]
     * [-]. The parameters patch bytes 2, 5, 8, 11 and 14, and the encoded text goes after byte 14.
     */
    private static byte[] buildStyledText(String text, int ratio , int style, int justify) {
        // [ESC] [a] [n], [ESC] [!] [n], [GS] [B] [n], [GS] [!] [n], [FS] [-] [n]
        byte[] combEsc = new byte[]
        {
            27, 97, 48, 27, 33, 0,
            29, 66, 0,

            29, 33, 0,

            28, 45, 48
        };
        // ratio is added to the [ESC] [a] base of 48, so ratio 1 gives 49; it has no range check
        // and wraps through the byte cast.
        combEsc[2] = (byte) (combEsc[2] + ratio);
        // Style bits 1, 2 and 4 add 1, 8 and 128 to the [ESC] [!] parameter, and bit 4 also sets
        // [FS] [-] to 49. So style 5 gives [ESC] [!] 129, stored as byte -127, with [FS] [-] 49.
        // Bit 8 is tested outside this block, so it still applies when style is negative.
        if(style > 0 ) {
            if ((style & 1) > 0) {
                combEsc[5] = (byte) (combEsc[5] + 1);
            }

            if ((style & 2) > 0) {
                combEsc[5] = (byte) (combEsc[5] + 8);
            }

            if ((style & 4) > 0) {
                combEsc[5] = (byte) (combEsc[5] + 128);
            }

            if ((style & 4) > 0) {
                combEsc[14] = (byte) 49;
            }
        }

        if((style & 8) > 0) {
            combEsc[8] = (byte) 1;
        }

        // justify is written unchanged into the [GS] [!] parameter, replacing the default 0.
        combEsc[11] = (byte) justify;
        byte[] textTobBytesType = null;
        // On an unsupported charset this returns null rather than {-5}, so callers must handle
        // both forms.
        try {
            textTobBytesType = text.getBytes(charset);
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("ZQPrinterCommon", "getBytes failed");
            return textTobBytesType;
        }
        return BarcodeUtil.concat(combEsc, textTobBytesType);
    }
    private static byte[] buildBarcode(String content, int algorithm, int width, int height, int justify) {
        // Content uses the platform default charset, not the charset field, and its byte count is
        // what goes into the length byte.
        byte[] textToBytes = content.getBytes();
        int textToBytesLen = textToBytes.length;
        // Accepted algorithm values are 103–107, 111 and 112; anything else returns {-5} before
        // any command is built.
        if(algorithm != 103 && algorithm != 104 && algorithm != 105 &&
                algorithm != 106 && algorithm != 107 && algorithm != 111 &&
                algorithm != 112) {

            return new byte[]{-5};
        }

        // Algorithm 111 has its own layout: the same three setup commands, then [GS] [k] 73 n with
        // bytes 123 and 66 placed before the content, so n counts those two bytes plus the
        // content.
        if(algorithm == 111){
            byte[] barcodedata = new byte[]
            {
                29, 104, -94, 29, 119, 3,
                29, 72, 48, 29, 107, 73, 0,
                0, 0
            };
            // A width of 1–255 replaces byte 2, whose default -94 is 162 unsigned; out-of-range
            // values keep the default without any error.
            if( width>=1  && width <= 255) {
                barcodedata[2] = (byte) width;
            }

            // A height of 2–6 replaces byte 5; otherwise the default 3 stays.
            if(height>=2  && height <= 6) {
                barcodedata[5] = (byte) height;
            }

            // justify is added to the 48 after [GS] [H], so justify 2 gives 50; it has no range
            // check.
            barcodedata[8] += justify;
            // For content "ABC" this is 5, three content bytes plus the two prefix bytes; lengths
            // above 255 wrap through the byte cast.
            barcodedata[12] = (byte) (textToBytesLen+2);
            barcodedata[13] = (byte) 123;
            barcodedata[14] = (byte) 66;
            return BarcodeUtil.concat(barcodedata,textToBytes);
        }
        // The remaining algorithms use [GS] [k] m n followed by the data; bytes 11 and 12 are
        // placeholders overwritten below.
        byte[] data = new byte[]{29, 104, -94,
                29, 119, 3,
                29, 72, 48,
                29, 107, 1, 1};

        if( width>=1  && width <= 255)
            data[2] = (byte) width;

        if(height>=2  && height <= 6)
            data[5] = (byte) height;

        data[8] += justify;
        // n is the raw content byte count; 200 is stored as byte -56, which is 200 unsigned.
        data[12] = (byte) textToBytesLen;
        // Paired inputs share an m value: 103 and 104 give 67, 105 and 106 give 68, 107 gives 69,
        // 112 gives 73. Since 111 returned earlier and other values were rejected, every value
        // reaching here matches a case.
        switch (algorithm) {
            case 103:
            case 104:
                data[11] = (byte) 67;
                break;
            case 105:
            case 106:
                data[11] = (byte) 68;
                break;
            case 107:
                data[11] = (byte) 69;
                break;
            case 112:
                data[11] = (byte) 73;
                break;
        }
        return BarcodeUtil.concat(data, textToBytes);
    }

    private static byte[] encodeString(String str) {
        // Shared by toBytes and expandTags; the null from a failed encoding passes straight
        // through expandTags to formatText.
        byte[] strTobBytesType = null;
        try {
            strTobBytesType = str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("ZQPrinterCommon", "getBytes failed");
            return strTobBytesType;
        }
        return strTobBytesType;
    }
 
    /**
     * The name is not checked here, so an unknown charset only appears later as an
     * UnsupportedEncodingException inside the encoders, which then return null or {-5}.
     */
    private static void storeCharset(String con){

        charset = con;
    }

    private static byte[] partialCutBytes() {
        return new byte[]{ 27, 109 }; // [ESC] [m]
    }

    public static byte[] setTextSize(int size){
        return buildTextSize(size);
    }

    private static byte[] buildFormFeed() {
        return new byte[]{ 29, 12 }; // [GS] [FF]
    }

    public static byte[] setTextStyle(int size){
        return buildTextStyle(size);
    }

    public static byte[] setAlignment(int size){
        return buildAlignment(size);
    }

    public static byte[] formFeed(){
        return buildFormFeed();
    }

    public static byte[] lineFeeds(int lines){ return buildLineFeeds(lines);}

    public static byte[] setLineSpacing(int spacing){
        return buildLineSpacing(spacing);
    }

    public static String getCharset(){ return charset;}

    public static byte[] selectCodePage(int type) {
        return buildCodePage(type);
    }

    private static byte[] buildCutCommand(int full) {
        byte[] res = new byte[]{ 29, 86, 49 }; //[GS] [V] [n]
        // Only full == 49 selects parameter 48; every other value, including 48 itself, leaves 49.
        if(full == 49)
            res[2] = (byte) 48;
        return res;
    }

    private static byte[] buildPulse(int idx) {
        // m is 1 only for idx 1; any other idx, including 2 or a negative number, gives 0. Both
        // pulse times are fixed at 16.
        int pl = 0;
        if(idx == 1) pl = idx;
        byte[] res = new byte[]{  27, 112, (byte)pl, 16,
                16 }; // [ESC] [p] [m] [t1] [t2]
        return res;
    }

    private static byte[] buildLineFeeds(int lines) {
        // Zero returns null rather than an empty array, while a negative count skips the loop and
        // yields an empty array.
        if(lines == 0)
            return null;

        String res = "";
        // Each line adds a carriage return and line feed pair, so 3 lines give six bytes, encoded
        // with the platform default charset.
        for(int i=0; i<lines; i++){
            res = res + "\r\n";
        }
        return res.getBytes();
    }

    private static byte[] buildCodePage(int type) {
        // && binds tighter than ||, so the accepted values are 1–9, 17–18 and 255; 17 gives {27,
        // 116, 17} and 10 gives {-5}.
        if(type > 0 && type < 10 || type > 16 && type < 19 || type == 255) {
            byte[] res = new byte[]{ 27, 116, 1 }; //[ESC] [t] [data]
            res[2] = (byte) type;
            return res;
        }
        return new byte[]{-5};
    }

    private static byte[] buildLineSpacing(int spacing) {
        byte[] defaultSpacing = new byte[]{ 27, 50 }; // [ESC] [2]
        byte[] res = new byte[]{ 27, 51, 1 }; // [ESC] [3] [n]
        // Zero returns [ESC] [2] instead of [ESC] [3] 0; any other value is cast to a byte, so 300
        // becomes 44.
        if(spacing == 0)
            return defaultSpacing;
        res[2] = (byte) spacing;
        return res;
    }

    private static byte[] initializeBytes(){
        return new byte[]{ 27, 64 }; // [ESC] [@]
    }

    private static byte[] buildTextSize(int size) {
        // size goes straight into the [GS] [!] parameter through a byte cast, with no checks.
        byte[] res = new byte[]{ 29, 33, (byte)size }; // [GS] [!] [data]
        return res;
    }

    private static byte[] buildTextStyle(int style) {
        // Layout: [ESC] [!] n at bytes 0–2, [FS] [-] n at 3–5, [GS] [B] n at 6–8. The style bits
        // patch these as in buildStyledText, except that bit 8 is only read when style is
        // positive.
        byte[] res = new byte[]{ 27, 33, 0, 28, 45, 48, 29, 66, 0};

        if (style > 0) {
            if ((style & 1) > 0) {
                res[2] = (byte) (res[2] + 1 );
            }
            if ((style & 2) > 0) {
                res[2] = (byte) (res[2] + 8);
            }
            if ((style & 4) > 0) {
                res[2] = (byte) (res[2] + 128);
            }
            if ((style & 4) > 0) {
                res[5] = (byte) 49;
            }
            if ((style & 8) > 0) {
                res[8] = (byte) (res[8] + 1);
            }
        }
        return res;
    }


    private static byte[] buildAlignment(int align) {
        byte[] res = new byte[]{ 27, 97, 48 }; // [ESC] [a] [n]
        // align is added to 48, so 0, 1 and 2 give 48, 49 and 50; there is no range check.
        res[2] = (byte) (res[2] + align);
        return res;
    }

    /**
     * Replaces inline tags in text with command bytes in a fixed sequence of passes, then encodes
     * the result. A tag may start with the literal ESC| or with the escape character followed by
     * |. The number parsing relies on those prefixes being 4 and 2 characters long.
     */
    private static byte[] expandTags(String text) {
        Pattern pat;

        pat = Pattern.compile("ESC\\|[0-9]*P|\u001B\\|[0-9]*P");

        Matcher mt;
        mt = pat.matcher(text);
        // Each iteration handles one match. String.replace then swaps every identical occurrence,
        // and the matcher is rebuilt because the old one still scans the old string. The loop ends
        // once no tag of this kind is left.
        while (mt.find()) {
            int param = 0;
            // With no digits, param stays 0. Otherwise the number lies between the prefix and the
            // one-character suffix, so for ESC|100P the span start+4 to end-1 is 100. A digit run
            // beyond int range makes parseInt throw NumberFormatException.
            if(!mt.group().equals("\u001B|P") && !mt.group().equals("ESC|P")) {
                int index = mt.group().indexOf("ESC");
                if(index != -1)
                    param = Integer.parseInt(text.substring(mt.start() + 4, mt.end() - 1));
                else
                    param = Integer.parseInt(text.substring(mt.start() + 2, mt.end() - 1));
            }

            String replaceText1;
            // Only 100 maps to [GS] [V] 0; any other number, or none, maps to [GS] [V] 1.
            if(param == 100) {
                replaceText1 = String.format("%c%c%c", 29, 86, 0);
            } else {
                replaceText1 = String.format("%c%c%c", 29, 86, 1);
            }

            text = text.replace(mt.group(), replaceText1);
            mt = pat.matcher(text);
        }

        // Six line feeds placed before each cut produced by the fP tags below.
        String Tc = "";
        for (int i = 0; i < 6; i++) {
            Tc = Tc + "\n";
        }


        Pattern mpat;
        mpat = Pattern.compile("ESC\\|[0-9]*fP|\u001B\\|[0-9]*fP");

        Matcher mtMatcher;
        mtMatcher = mpat.matcher(text);
        // Same loop as for the P tags, but the suffix fP has two characters, hence end-2;
        // ESC|100fP still parses as 100.
        while (mtMatcher.find()) {
            int param = 0;
            if(!mtMatcher.group().equals("\u001B|fP") && !mtMatcher.group().equals("ESC|fP")) {
                int index = mtMatcher.group().indexOf("ESC");
                if(index != -1)
                    param = Integer.parseInt(text.substring(mtMatcher.start() + 4, mtMatcher.end() - 2));
                else
                    param = Integer.parseInt(text.substring(mtMatcher.start() + 2, mtMatcher.end() - 2));

            }

            String replaceText;
            if(param == 100) { // full cut
                replaceText = String.format("%s%c%c%c", Tc, 29, 86, 0); // feed lines + '[GS] [V] [0]'
            }else{
                replaceText = String.format("%s%c%c%c", Tc, 29, 86, 1); // feed lines + '[GS] [V] [1]'
            }

            text = text.replace(mtMatcher.group(), replaceText);
            mtMatcher = mpat.matcher(text);
        }

        pat = Pattern.compile("\u001B\\|[0-9]*B|ESC\\|[0-9]*B");
        mt = pat.matcher(text);
        while(mt.find()) {
            int times = 0;
            // With no number n is 0; otherwise the number is written as a single char, so ESC|2B
            // gives [FS] [p], the character with code 2, then the character '0'.
            if(!mt.group().equals("\u001B|B") && !mt.group().equals("ESC|B")) {
                int index = mt.group().indexOf("ESC");
                if(index != -1)
                    times = Integer.parseInt(text.substring(mt.start() + 4, mt.end() - 1));
                else
                    times = Integer.parseInt(text.substring(mt.start() + 2, mt.end() - 1));
            }

            String replaceText;
            replaceText = String.format("%c%c%c0", 28, 112, times);// '[FS] [p] [n] [m]'
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        pat = Pattern.compile("ESC\\|[0-9]*lF|\u001B\\|[0-9]*lF");
        mt = pat.matcher(text);
        while(mt.find()) {
            // lines starts at 1, so a bare ESC|lF gives one line feed, ESC|0lF just deletes the
            // tag and ESC|3lF gives three.
            int lines = 1;

            if(!mt.group().equals("\u001B|lF") && !mt.group().equals("ESC|lF")) {
                int index = mt.group().indexOf("ESC");
                if(index != -1)
                    lines = Integer.parseInt(text.substring(mt.start() + 4, mt.end() - 2));
                else
                    lines = Integer.parseInt(text.substring(mt.start() + 2, mt.end() - 2));
            }

            String multiNewLine = "";
            for(int i=0; i<lines; i++){
                multiNewLine = multiNewLine + "\n";
            }

            text = text.replace(mt.group(), multiNewLine);
            mt = pat.matcher(text);
        }

        pat = Pattern.compile("\u001B\\|[!]*bC|ESC\\|[!]*bC");
        mt = pat.matcher(text);
        while(mt.find()) {

            String replaceText;
            // Only the exact bC tag turns emphasis on; a tag with one or more '!' before bC, such
            // as ESC|!bC, turns it off.
            if(mt.group().equals("\u001B|bC") || mt.group().equals("ESC|bC")){
                replaceText = String.format("%c%c%c", 27, 69, 1); // '[ESC] [E] [1]'
            } else {
                replaceText = String.format("%c%c%c", 27, 69, 0); // '[ESC] [E] [0]'
            }
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        pat = Pattern.compile("\u001B\\|[!]*[0-9]*uC|ESC\\|[!]*[0-9]*uC");
        mt = pat.matcher(text);
        while(mt.find()) {

            String replaceText;
            // !uC gives 48 and 2uC gives 50; every other form the pattern accepts, such as uC, 1uC
            // or !!uC, falls through to 49.
            if(mt.group().equals("\u001B|!uC") || mt.group().equals("ESC|!uC")) {
                replaceText = String.format("%c%c%c", 27, 45, 48);// '[ESC] [-] [0]'
            }else if(mt.group().equals("\u001B|2uC") || mt.group().equals("ESC|2uC")) {
                replaceText = String.format("%c%c%c", 27, 45, 50);// '[ESC] [-] [2]'
            }else {
                replaceText = String.format("%c%c%c", 27, 45, 49); // '[ESC] [-] [1]'
            }
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        pat = Pattern.compile("\u001B\\|[1-4]C|ESC\\|[1-4]C");
        mt = pat.matcher(text);
        while(mt.find()) {

            String replaceText;
            // The digits 1–4 map to [GS] [!] values 0, 16, 1 and 17.
            if(mt.group().equals("\u001B|1C") || mt.group().equals("ESC|1C")) {
                replaceText = String.format("%c%c%c", 29, 33, 0);
            }else if(mt.group().equals("\u001B|2C") || mt.group().equals("ESC|2C")) {
                replaceText = String.format("%c%c%c", 29, 33, 16);
            }else if(mt.group().equals("\u001B|3C") || mt.group().equals("ESC|3C")) {
                replaceText = String.format("%c%c%c", 29, 33, 1);
            }else {
                replaceText = String.format("%c%c%c", 29, 33, 17);
            }
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        pat = Pattern.compile("\u001B\\|[0-9]*hC|ESC\\|[0-9]*hC");
        mt = pat.matcher(text);
        while (mt.find()) {

            int times = 0;
            String replaceText;
            if(!mt.group().equals("\u001B|hC") && !mt.group().equals("ESC|hC")) {
                int index = mt.group().indexOf("ESC");
                if(index != -1)
                    times = Integer.parseInt(text.substring(mt.start() + 4, mt.end() - 2));
                else
                    times = Integer.parseInt(text.substring(mt.start() + 2, mt.end() - 2));
            }

            // For n from 2 to 8 the value is (n - 1) * 16, so 3 gives 32; 0, 1 and anything above
            // 8 give 0.
            switch(times) {
                case 0:
                case 1:
                    replaceText = String.format("%c%c%c", 29, 33, 0);
                    break;
                case 2:
                    replaceText = String.format("%c%c%c", 29, 33, 16);
                    break;
                case 3:
                    replaceText = String.format("%c%c%c", 29, 33, 32);
                    break;
                case 4:
                    replaceText = String.format("%c%c%c", 29, 33, 48);
                    break;
                case 5:
                    replaceText = String.format("%c%c%c", 29, 33, 64);
                    break;
                case 6:
                    replaceText = String.format("%c%c%c", 29, 33, 80);
                    break;
                case 7:
                    replaceText = String.format("%c%c%c", 29, 33, 96);
                    break;
                case 8:
                    replaceText = String.format("%c%c%c", 29, 33, 112);
                    break;
                default:
                    replaceText = String.format("%c%c%c", 29, 33, 0);

            }

            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        pat = Pattern.compile("\u001B\\|[0-9]*vC|ESC\\|[0-9]*vC");
        mt = pat.matcher(text);

        while (mt.find()) {

            int times = 0;
            String replaceText;
            if(!mt.group().equals("\u001B|vC") && !mt.group().equals("ESC|vC")) {
                int index = mt.group().indexOf("ESC");
                if(index != -1)
                    times = Integer.parseInt(text.substring(mt.start() + 4, mt.end() - 2));
                else
                    times = Integer.parseInt(text.substring(mt.start() + 2, mt.end() - 2));
            }

            // For n from 2 to 8 the value is n - 1, so 4 gives 3; 0, 1 and anything above 8 give
            // 0. This uses the low four bits of the [GS] [!] parameter, where hC uses the high
            // four.
            switch(times) {
                case 0:
                case 1:
                    replaceText = String.format("%c%c%c", 29, 33, 0);
                    break;
                case 2:
                    replaceText = String.format("%c%c%c", 29, 33, 1);
                    break;
                case 3:
                    replaceText = String.format("%c%c%c", 29, 33, 2);
                    break;
                case 4:
                    replaceText = String.format("%c%c%c", 29, 33, 3);
                    break;
                case 5:
                    replaceText = String.format("%c%c%c", 29, 33, 4);
                    break;
                case 6:
                    replaceText = String.format("%c%c%c", 29, 33, 5);
                    break;
                case 7:
                    replaceText = String.format("%c%c%c", 29, 33, 6);
                    break;
                case 8:
                    replaceText = String.format("%c%c%c", 29, 33, 7);
                    break;
                default:
                    replaceText = String.format("%c%c%c", 29, 33, 0);

            }
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        // rC tags, with or without '!' and digits, are removed and leave no command in their
        // place.
        pat = Pattern.compile("\u001B\\|[!]*[0-9]*rC|ESC\\|[!]*[0-9]*rC");
        mt = pat.matcher(text);
        while(mt.find()) {
            text = text.replace(mt.group(), "");
            mt = pat.matcher(text);
        }

        // fC tags are dropped the same way.
        pat = Pattern.compile("\u001B\\|[0-9]*fC|ESC\\|[0-9]*fC");
        mt = pat.matcher(text);
        while(mt.find()) {
            text = text.replace(mt.group(), "");
            mt = pat.matcher(text);
        }

        // Alignment tags: cA gives [ESC] [a] 49 here, rA gives 50 and lA gives 48 below.
        pat = Pattern.compile("\u001B\\|cA|ESC\\|cA");
        mt = pat.matcher(text);
        while(mt.find()) {
            String replaceText;
            replaceText = String.format("%c%c%c", 27, 97, 49); // '[ESC] [a] [1]'
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        pat = Pattern.compile("\u001B\\|rA|ESC\\|rA");
        mt = pat.matcher(text);
        while(mt.find()) {
            String replaceText;
            replaceText = String.format("%c%c%c", 27, 97, 50); // '[ESC] [a] [2]'
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        pat = Pattern.compile("\u001B\\|lA|ESC\\|lA");
        mt = pat.matcher(text);
        while(mt.find()) {
            String replaceText;
            replaceText = String.format("%c%c%c", 27, 97, 48); // '[ESC] [a] [0]'
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        // N also resets alignment to [ESC] [a] 48, the same bytes as lA.
        pat = Pattern.compile("\u001B\\|N|ESC\\|N");
        mt = pat.matcher(text);
        while(mt.find()) {
            String replaceText;
            replaceText = String.format("%c%c%c", 27, 97, 48); // '[ESC] [a] [0]'
            text = text.replace(mt.group(), replaceText);
            mt = pat.matcher(text);
        }

        // Encoded with the charset field; the null from an unsupported charset reaches the caller
        // unchanged.
        byte[] bs = encodeString(text);
        if(bs != null){
            return bs;
        } else
            return null;
    }

}
