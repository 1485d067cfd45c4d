/*
 * Grades a password against a user name and maps numeric levels to hint texts. A password stays
 * DANGEROUS unless it has at least 8 characters, differs from the user name and its reverse, and
 * is not made only of digits, lowercase letters, uppercase letters, letters or special characters.
 * A password that passes is LOW if hasLetterAndDigit matches, else MID if isComplexPassword
 * matches, else HIGH. For example, "abc12345" is LOW, "abc!@#$%" is MID and "Abc12345" is HIGH.
 */
package com.pelnezo.ivms8700.login;

import android.text.TextUtils;

import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.util.RegexUtils;
import com.pelnezo.ivms8700.widget.PasswordLevelView;

import java.util.regex.Pattern;

/**
 * 密码强度检测
 * 
 */
public class PasswordChecker {

    @SuppressWarnings("unused")
    private final static String TAG = PasswordChecker.class.getSimpleName();

    @SuppressWarnings("unused")
    private static final Object LOCK = new Object();

    /**
     * Static and reused across calls; reversePassword clears it before each use.
     */
    private static StringBuffer reverseBuffer = new StringBuffer();


    // 利用一个内部类来维护单例
    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, when the holder class is loaded.
         */
        private static final PasswordChecker INSTANCE = new PasswordChecker();
    }

    public static PasswordChecker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PasswordChecker()
    {
    }

    public PasswordLevelView.LevelInfo checkPasswordLevel(String userName, String pwd) {
        PasswordLevelView.LevelInfo passworkLevel = PasswordLevelView.LevelInfo.DANGEROUS;
        // A null user name is appended to the buffer as the text "null", so the password is then
        // compared against "llun".
        if ((!TextUtils.isEmpty(pwd)
                && 8 <= pwd.length())
                && (!pwd.equals(userName))
                && (!pwd.equals(reversePassword(userName)))
                && (!RegexUtils.isAllDigits(pwd))
                && (!RegexUtils.isAllLowerCase(pwd))
                && (!RegexUtils.isAllUpperCase(pwd))
                && (!RegexUtils.isAllLetters(pwd))
                && (!RegexUtils.isAllSpecialChars(pwd))) {
            if (8 <= pwd.length() && hasLetterAndDigit(pwd)) {
                passworkLevel = PasswordLevelView.LevelInfo.LOW;
            } else if (8 <= pwd.length() && isComplexPassword(pwd)) {

                passworkLevel = PasswordLevelView.LevelInfo.MID;
            } else {

                passworkLevel = PasswordLevelView.LevelInfo.HIGH;
            }
        } 
        return passworkLevel;
    }

    public String getLevelHint(int passwordLevel) {
        // Any level other than 0, 1 or 2 keeps this low-level text.
        String levelHint = AppConfig.PasswordLevel.lowLevelText;
        switch (passwordLevel) {
            case 0:

                levelHint = AppConfig.PasswordLevel.lowLevelText;
                break;
            case 1:

                levelHint = AppConfig.PasswordLevel.midLevelText;
                break;
            case 2:

                levelHint = AppConfig.PasswordLevel.highLevelText;
                break;
        }
        return levelHint;
    }

    /**
     * 低级密码：同时包含有英文和数字
     * 
     * @param password 密码
     * @return 是否符合低级密码检测
     */
    private boolean hasLetterAndDigit(String password) {
        // Matches only a mix of lowercase letters and digits, or of uppercase letters and digits,
        // with both kinds present; mixed-case passwords do not match.
        return Pattern.compile("^(?![a-z]+$)(?![0-9]+$)[0-9a-z]+$").matcher(password.toString()).matches() || Pattern.compile("^(?![0-9]+$)(?![A-Z]+$)[0-9A-Z]+$").matcher(password.toString()).matches();
    }

    /**
     * 中级密码：同时包含有大小写、数字、符号四种类型中的其中两种 高级密码：同时包含有大小写、数字、符号四种类型中的其中三种及以上
     * 
     * @param password 密码
     * @return 是否符合中级密码检测
     */
    private boolean isComplexPassword(String password) {
        // Matches digits with symbols, uppercase with symbols, lowercase with symbols, or
        // mixed-case letters, each requiring both kinds in the pair and nothing outside it.
        return Pattern.compile("^(?![0-9]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、0-9]+$").matcher(password.toString()).matches() || Pattern.compile("^(?![A-Z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、A-Z]+$").matcher(password.toString()).matches() || Pattern.compile("^(?![a-z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、a-z]+$").matcher(password.toString()).matches() || Pattern.compile("^(?![A-Z]+$)(?![a-z]+$)[a-zA-Z]+$").matcher(password.toString()).matches();
    }

    private String reversePassword(String userName) {
        // Resetting the length first keeps text left from the previous call out of the result.
        reverseBuffer.setLength(0);
        return reverseBuffer.append(userName).reverse().toString();
    }
}
