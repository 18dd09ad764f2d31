package com.calbenia.util;

import java.io.IOException;
import java.util.Random;

public class SecurityUtil {

    public static final String ASDFGHIJK = "asdfghjik";
    public static final int MAX_WORDS = 5;
    private static Random r = new Random();

    /**
     * Because the prefix is random, the same input gives a different result on each call.
     */
    public static String easyEncrypt(String data) {
        StringBuilder result = new StringBuilder();
        int i = ASDFGHIJK.length();
        // random prefix of MAX_WORDS characters, stripped again by easyDecrypt
        for (int j = 0; j < MAX_WORDS; ++j) {
            result.append(ASDFGHIJK.charAt(r.nextInt(ASDFGHIJK.length())));
        }
        String r = Base64.encode(data.getBytes(), 0, data.length());
        result.append(r);
        return result.toString();
    }

    public static String easyDecrypt(String data) {
        // The 5 must equal MAX_WORDS. Input shorter than 5 characters throws here.
        String result = data.substring(5);
        String s = null;
        try {
            // A decode failure is swallowed, so the method then returns null.
            s = new String(Base64.decode(result));
        } catch (IOException e) {
        }
        return s;
    }
}
