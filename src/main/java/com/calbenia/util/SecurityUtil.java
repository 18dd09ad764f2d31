/*
 * Hides text by Base64-encoding it behind a random prefix of MAX_WORDS letters; easyDecrypt drops
 * exactly that many characters and decodes the rest, so it only accepts easyEncrypt's format.
 */
package com.calbenia.util;

import java.io.IOException;
import java.util.Random;

public class SecurityUtil {

    public static final String PREFIX_CHARS = "asdfghjik";
    public static final int MAX_WORDS = 5;
    private static Random random = new Random();

    public static String easyEncrypt(String data) {
        StringBuilder result = new StringBuilder();
        // random prefix of MAX_WORDS characters, stripped again by easyDecrypt
        for (int j = 0; j < MAX_WORDS; ++j) {
            result.append(PREFIX_CHARS.charAt(random.nextInt(PREFIX_CHARS.length())));
        }
        // Uses the platform default charset, the same one new String applies when decoding.
        String encoded = Base64.encode(data.getBytes(), 0, data.length());
        result.append(encoded);
        return result.toString();
    }

    public static String easyDecrypt(String data) {
        // Input shorter than MAX_WORDS characters throws here.
        String encoded = data.substring(MAX_WORDS);
        String decoded = null;
        try {
            // An IOException leaves decoded null, so callers get null instead of an exception.
            decoded = new String(Base64.decode(encoded));
        } catch (IOException e) {
        }
        return decoded;
    }
}
