/*
 * Turns a timestamp in seconds, given as text, into a formatted date string. Null, empty or "null"
 * input gives an empty string.
 */
package com.galberex.cn.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static final String format = "yyyy-MM-dd HH:mm:ss";

    public static String timeStamp2Date(String seconds, String format) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds without arithmetic, so "1" becomes 1000
        // ms.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }


}
