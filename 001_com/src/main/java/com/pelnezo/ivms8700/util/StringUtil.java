/*
 * Provides empty and blank checks, MD5 hex digests and password encoding. encrypt uses a public
 * key from EncryptUtil plus Base64 when AppConfig selects server type 1 and has a server address.
 * Otherwise it uses the upper-case MD5 digest.
 */
package com.pelnezo.ivms8700.util;

import android.util.Base64;

import com.pelnezo.ivms8700.api.AppConfig;

import java.security.MessageDigest;
import java.security.PublicKey;

public class StringUtil {
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Whitespace-only strings count as blank, unlike isNotEmpty, which treats " " as non-empty.
     */
    public static boolean isBlank(String str) {
        boolean b = false;
        if (str == null || str.trim().length() <= 0) {
            b = true;
        }
        return b;
    }

    /**
     * Returns 32 hex characters for the 16-byte MD5 digest, or null if hashing throws.
     */
    public static String md5HexUpper(String input) {
        // 16进制字符
        char[] md5Chars = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String s = null;
        try {
            byte[] btInput = input.getBytes("UTF-8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成16进制的字符串形式
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int before the shift, and the mask keeps only the
                // high nibble. For example, byte 0xAB (-85) becomes 0xFFFFFFAB, shifts to
                // 0x0FFFFFFA and masks to 0xA, giving 'A'. The next line takes the low nibble 0xB.
                str[k++] = md5Chars[byte0 >>> 4 & 0xf];
                str[k++] = md5Chars[byte0 & 0xf];
            }
            s = new String(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Same as md5HexUpper except that it uses lower-case hex letters.
     */
    public static String md5Hex(String input) {
        char[] md5Chars = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String s = null;
        try {
            byte[] btInput = input.getBytes("UTF-8");
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = md5Chars[byte0 >>> 4 & 0xf];
                str[k++] = md5Chars[byte0 & 0xf];
            }
            s = new String(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    public static String encrypt(String plain) {
        if (StringUtil.isBlank(plain))
            return "";

        String encryPass = "";
        // If the key cannot be obtained, pk stays null and the result is the empty string; there
        // is no MD5 fallback on this path.
        if (AppConfig.serverType == 1 && isNotEmpty(AppConfig.serverAddress)) {// 公钥加密
            PublicKey pk = null;
            try {
                pk = EncryptUtil.getPublicKey(AppConfig.serverAddress); // 生成公钥
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != pk) {
                // 对明文进行加密
                byte[] passwordEncr = EncryptUtil.encrypt(plain.getBytes(), pk);
                // 用base64进行转码
                encryPass = Base64.encodeToString(passwordEncr, Base64.DEFAULT);
                // Base64.DEFAULT inserts line breaks into long output, and these are stripped so
                // the value is a single line.
                encryPass = encryPass.replaceAll("\r|\n", "");
            }
        } else {
            encryPass = md5HexUpper(plain);
        }

        return encryPass;
    }
}
