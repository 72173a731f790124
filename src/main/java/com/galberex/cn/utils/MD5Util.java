/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, two characters from
 * HEX_DIGITS per digest byte.
 */
package com.galberex.cn.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要：所有发往服务器的密码都先经过这里。
 */
public class MD5Util {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制，例如 "123456" 得到 "e10adc3949ba59abbe56e057f20f883e"。
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null str throws NullPointerException here; it is not caught.
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask is needed because a negative byte sign-extends when shifted: byte 0xE1
                // (-31) >> 4 is -2, and -2 & 0x0f is 14, giving 'e'.
                out[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java 平台都必须提供 MD5
            throw new IllegalStateException(e);
        }
    }
}
