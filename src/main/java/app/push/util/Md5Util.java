/*
 * Computes lowercase hex MD5 strings through one shared MessageDigest created when the class
 * loads.
 */
package app.push.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(Md5Util.class.getName() + "初始化失败，MessageDigest不支持MD5Util。");
            e.printStackTrace();
        }
    }

    public static String md5String(String input) {
        // getBytes uses the platform default charset.
        return md5DigestToHex(input.getBytes());
    }

    public static void appendHexPair(byte md5digestByte, StringBuffer buffer) {
        // High nibble first, then low nibble, e.g. byte 0xA7 appends a then 7; the masks strip the
        // sign of negative bytes.
        buffer.append(HEX_DIGITS[(md5digestByte & 240) >> 4]);
        buffer.append(HEX_DIGITS[md5digestByte & 15]);
    }

    public static String toHex(byte[] bytes, int offset, int length) {
        StringBuffer stringBuffer = new StringBuffer(length * 2);
        int end = length + offset;
        while (offset < end) {
            appendHexPair(bytes[offset], stringBuffer);
            ++offset;
        }
        return stringBuffer.toString();
    }

    public static String toHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

    public static String md5DigestToHex(byte[] input) {
        digest.update(input);
        // digest() returns the 16-byte hash and resets the digest, so the next update starts
        // fresh; toHex then yields 32 characters.
        byte[] digestResult = digest.digest();
        return toHex(digestResult);
    }
}
