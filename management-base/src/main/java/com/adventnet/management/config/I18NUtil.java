package com.adventnet.management.config;

/**
 * Message text lookup. No translations are shipped, so a key is its own text.
 */
public class I18NUtil {
    public static String getString(String key) {
        return key;
    }
}
