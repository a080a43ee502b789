package com.alibaba.common.logging.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Date format that, unlike SimpleDateFormat, one instance may serve several threads at once.
 * Times are written in the default time zone.
 */
public class FastDateFormat {
    private final DateTimeFormatter formatter;

    private FastDateFormat(String pattern) {
        formatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault());
    }

    public static FastDateFormat getInstance(String pattern) {
        return new FastDateFormat(pattern);
    }

    public String format(long millis) {
        return formatter.format(Instant.ofEpochMilli(millis));
    }
}
