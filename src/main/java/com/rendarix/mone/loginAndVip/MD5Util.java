package com.rendarix.mone.loginAndVip;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

/**
 * Digests for sign-in: the password MD5 the app server stores, and the two NetEase request
 * signatures (Yidun one-tap check and IM SMS).
 */
public class MD5Util {

    /** The password as the server receives and stores it: lower-case hex MD5. */
    public static String getPasswordMd5(String password) {
        return digest("MD5", password);
    }

    /**
     * NetEase Yidun signature: the parameters sorted by name, each name followed by its value
     * (null as ""), then the secret key, all MD5'd to lower-case hex.
     */
    public static String genSignature(String secretKey, Map<String, String> params) {
        String[] names = params.keySet().toArray(new String[0]);
        Arrays.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            String value = params.get(name);
            text.append(name).append(value == null ? "" : value);
        }
        text.append(secretKey);
        return digest("MD5", text.toString());
    }

    /** NetEase IM CheckSum: SHA-1 (not MD5) of appSecret + nonce + curTime, lower-case hex. */
    public static String getCheckSum(String appSecret, String nonce, String curTime) {
        return digest("SHA-1", appSecret + nonce + curTime);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
