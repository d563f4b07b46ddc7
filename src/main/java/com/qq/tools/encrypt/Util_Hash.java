package com.qq.tools.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Util_Hash {
    /**
     * The first length hex digits of the MD5 of value, e.g. the package name's id in the config URL.
     */
    public static String generateUniqueId(String value, int length) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, length);
        } catch (Exception e) {
            return "";
        }
    }
}
