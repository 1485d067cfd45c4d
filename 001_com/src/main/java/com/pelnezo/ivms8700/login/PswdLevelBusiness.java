/*
 * Rates a password against a user name as DANGEROUS, LOW, MID or HIGH for PasswordLevelView, and
 * maps a stored numeric level to a display string. Rating first rejects short passwords and ones
 * equal to the user name or its reverse, then rejects passwords drawn from a single character
 * class. It then tests two-class regular expressions: digits with one letter case give LOW, the
 * other pairs give MID, and anything left gives HIGH. One shared buffer is reused to reverse the
 * user name.
 */
package com.pelnezo.ivms8700.login;

import android.text.TextUtils;

import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.util.RegexUtils;
import com.pelnezo.ivms8700.widget.PasswordLevelView;

import java.util.regex.Pattern;

/**
 * Function: 密码级别计算业务<br/>
 * 
 */

public class PswdLevelBusiness {
    private static final String TAG = PswdLevelBusiness.class.getSimpleName();

    private static final Object syncObj = new Object();

    private static PswdLevelBusiness instance;

    /**
     * Reused by every getReverseStr call, so its contents hold only until the next reversal.
     */
    private static StringBuffer sbuffer = new StringBuffer();

    /**
     * Each of the six patterns matches a string built only from its two character classes, and the
     * lookaheads reject strings drawn from just one of them. The special class is a fixed list of
     * punctuation symbols.
     */
    private static final String REG_NUM_AND_LOWWER_CHAR = "^(?![a-z]+$)(?![0-9]+$)[0-9a-z]+$";
    private static final String REG_SPECIAL_AND_LOWWER_CHAR = "^(?![a-z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001a-z]+$";
    private static final String REG_SPECIAL_AND_HIGHER_CHAR = "^(?![A-Z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001A-Z]+$";
    private static final String REG_NUM_AND_HIGHER_CHAR = "^(?![0-9]+$)(?![A-Z]+$)[0-9A-Z]+$";
    private static final String REG_HIGHER_AND_LOWWER_CHAR = "^(?![A-Z]+$)(?![a-z]+$)[a-zA-Z]+$";
    private static final String REG_NUM_AND_SPECIAL_CHAR = "^(?![0-9]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u30010-9]+$";

    private PswdLevelBusiness() {

    }

    public static PswdLevelBusiness getIns() {
        synchronized (syncObj) {
            if (instance == null) {
                instance = new PswdLevelBusiness();
            }
        }
        return instance;
    }

    private String getReverseStr(final String str) {

        // Clears the previous result before appending; a null str is appended as the text "null",
        // so a null user name is compared against "llun".
        sbuffer.setLength(0);
        return sbuffer.append(str).reverse().toString();
    }

    public PasswordLevelView.Level calculatePswdLevel(final String userName, final String pswd) {

        PasswordLevelView.Level level = PasswordLevelView.Level.DANGEROUS;

        if (TextUtils.isEmpty(pswd)) {
            return PasswordLevelView.Level.DANGEROUS;
        }

        // Eight characters is the minimum length for any rating above DANGEROUS.
        if (8 <= pswd.length() && !pswd.equals(userName)
                && !pswd.equals(getReverseStr(userName))) {
            if (RegexUtils.isAllDigits(pswd) || RegexUtils.isAllUpperCase(pswd) || RegexUtils.isAllLowerCase(pswd)
                    || RegexUtils.isAllSpecialChars(pswd)) {

                return PasswordLevelView.Level.DANGEROUS;
            } else if (8 <= pswd.length() && isPswdLevelLow(pswd)) {
                return PasswordLevelView.Level.LOW;
            } else if (8 <= pswd.length() && isPswdLevelMid(pswd)) {
                return PasswordLevelView.Level.MID;
            } else {
                return PasswordLevelView.Level.HIGH;
            }
        } else {
            return PasswordLevelView.Level.DANGEROUS;
        }

    }

    /**
     * Maps 1 to the MID string and 2 to the HIGH string; any other value, including 0 or a
     * negative, gets the LOW string.
     */
    public String getLevelStrByValue(int levelInt) {

        String levelStr;
        switch (levelInt) {
            case 1:
                levelStr = Constants.PswdLevel.LEVEL_MID_STR;
                break;
            case 2:
                levelStr = Constants.PswdLevel.LEVEL_HIGH_STR;
                break;
            default:
                // 默认为低级
                levelStr = Constants.PswdLevel.LEVEL_LOW_STR;
                break;
        }
        return levelStr;
    }

    /**
     * 判断密码不为危险级且密码长度不少于8时且为数字与小写、数字与大写时密码强度为低
     */
    private boolean isPswdLevelLow(final String string) {
        boolean result = false;

        if (Pattern.compile(REG_NUM_AND_LOWWER_CHAR).matcher(string.toString()).matches()
                || Pattern.compile(REG_NUM_AND_HIGHER_CHAR).matcher(string.toString()).matches()) {

            result = true;

        }
        return result;
    }

    /**
     * 判断密码不为危险级且密码长度不少于8时且数字与特殊字符、大写字母与特殊字符、小写字母与特殊字符、大写与小写字母时密码强度为中
     */
    private boolean isPswdLevelMid(final String string) {
        boolean result = false;

        // A password that mixes three or more classes, or holds a character outside every listed
        // class, matches none of these patterns, so calculatePswdLevel rates it HIGH.
        if (Pattern.compile(REG_NUM_AND_SPECIAL_CHAR).matcher(string.toString()).matches()
                || Pattern.compile(REG_SPECIAL_AND_HIGHER_CHAR).matcher(string.toString()).matches()
                || Pattern.compile(REG_SPECIAL_AND_LOWWER_CHAR).matcher(string.toString()).matches()
                || Pattern.compile(REG_HIGHER_AND_LOWWER_CHAR).matcher(string.toString()).matches()) {

            result = true;
        }
        return result;
    }

}
