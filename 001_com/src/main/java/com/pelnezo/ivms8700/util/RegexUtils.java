package com.pelnezo.ivms8700.util;

import java.util.regex.Pattern;

/**
 * Input checks: server address, password character classes, visitor name, car plate, phone.
 */
public class RegexUtils {
    private static final String SPECIAL = "~`@#$%^&*()\\-_+={}\\[\\]|:;\u201c'\u2018<,.>?/\u3001";

    private static boolean matches(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }

    /** An IPv4 address or a domain name. */
    public static boolean isServerAddress(String address) {
        return matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)", address)
                || matches("([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)*[a-zA-Z]([a-zA-Z0-9-]*[a-zA-Z0-9])?", address);
    }

    public static boolean isAllDigits(String input) {
        return matches("[0-9]+", input);
    }

    public static boolean isAllLowerCase(String input) {
        return matches("[a-z]+", input);
    }

    public static boolean isAllUpperCase(String input) {
        return matches("[A-Z]+", input);
    }

    public static boolean isAllLetters(String input) {
        return matches("[a-zA-Z]+", input);
    }

    public static boolean isAllSpecialChars(String input) {
        return matches("[" + SPECIAL + "]+", input);
    }

    /** Chinese characters, letters, digits, spaces and the name dot; empty text passes. */
    public static boolean isLegalName(String input) {
        return matches("[\u4e00-\u9fa5a-zA-Z0-9 \u00b7.]*", input);
    }

    /** Province character, a letter, then five or six letters/digits. */
    public static boolean isCarNumLegal(String carNum) {
        return matches("[\u4e00-\u9fa5][A-Z][A-Z0-9]{5,6}", carNum == null ? null : carNum.toUpperCase());
    }

    public static boolean isMobilePhoneNumLegal(String phone) {
        return matches("1[3-9]\\d{9}", phone);
    }
}
