package com.zenleren.interestingsale.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a server time in seconds as e.g. "2024年05月01日".
     */
    public static String formatChineseDate(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        return format.format(new Date(seconds * 1000L));
    }
}
