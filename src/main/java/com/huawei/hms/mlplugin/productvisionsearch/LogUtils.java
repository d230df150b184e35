package com.huawei.hms.mlplugin.productvisionsearch;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrappers over android.util.Log that drop null or empty messages.
 */
public class LogUtils {
    /**
     * maskSensitive matches it against single characters. Digits, ASCII letters, '|' and
     * characters in the listed range all match.
     */
    public static final Pattern maskPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    /**
     * Print error log.
     *
     * @param tag String type tag.
     * @param msg String type msg.
     */
    public static void logError(String tag, String msg) {
        // Every logging method passes needMask false, so messages are logged unmasked.
        if (!TextUtils.isEmpty(msg)) {
            Log.e(tag, maskSensitive(msg, false));
        }
    }

    /**
     * Print information log.
     *
     * @param tag String type tag.
     * @param msg String type msg.
     */
    public static void logInfo(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.i(tag, maskSensitive(msg, false));
        }
    }

    /**
     * Debug logging is disabled; this method does nothing.
     *
     * @param tag String type tag.
     * @param msg String type msg.
     */
    public static void logDebug(String tag, String msg) {
    }

    /**
     * Print warning log.
     *
     * @param tag String type tag.
     * @param msg String type msg.
     */
    public static void logWarning(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.w(tag, maskSensitive(msg, false));
        }
    }

    /**
     * With needMask false, returns msg unchanged, or "" for null or empty input. With needMask
     * true, a one-character message becomes "*". Otherwise every second matching character becomes
     * '*', and non-matching characters are kept without advancing the count: "abc12" gives "a*c*2"
     * and "ab-cd" gives "a*-c*".
     */
    public static String maskSensitive(String msg, boolean needMask) {
        StringBuilder builder = new StringBuilder(512);
        if (!TextUtils.isEmpty(msg)) {
            if (needMask) {
                if (!TextUtils.isEmpty(msg)) {
                    int length = msg.length();
                    if (1 == length) {
                        msg = String.valueOf('*');
                    } else {
                        StringBuilder tmpBuilder = new StringBuilder(length);
                        int matchCount = 1;
                        for (int index = 0; index < length; index++) {
                            char tmpChar = msg.charAt(index);
                            Matcher matcher = maskPattern.matcher(String.valueOf(tmpChar));
                            boolean matched = matcher.matches();
                            if (matched) {
                                if (matchCount % 2 == 0) {
                                    tmpChar = '*';
                                }
                                matchCount++;
                            }
                            tmpBuilder.append(tmpChar);
                        }
                        msg = tmpBuilder.toString();
                    }
                }
                builder.append(msg);
            } else {
                builder.append(msg);
            }
        }
        return builder.toString();
    }
}
