/*
 * Converts times between epoch milliseconds and two text patterns, a slashed "yyyy/MM/dd HH:mm:ss"
 * and a compact "yyyyMMdd HH:mm:ss", in the default time zone. Each method builds its own
 * SimpleDateFormat per call, so no formatter is shared between threads. The normalize methods
 * rewrite one pattern into the other and fall back to the current time on empty or unparsable
 * input. The parse methods return 0 when parsing fails.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.logging.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
	
    public static String formatTime(long time) {
        String result = "";
        DateFormat aFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        try {
            result = aFormatter.format(new Date(time));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Reads compact text and writes it slashed: eight date digits, a space and the time come back
     * with a slash after the year and after the month, with the time unchanged.
     */
    public static String normalizeTime(String value) {        
        DateFormat aFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        DateFormat bFormatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
        String result;
        if (StringUtils.isEmpty(value)) {
            result = aFormatter.format(new Date());
        } else {
            try {
                result = aFormatter.format(bFormatter.parse(value));
            } catch (ParseException e) {
                result = aFormatter.format(new Date());
            }
        }
        return result;
    }
    
    public static String formatCompactTime(long time) {
        String result = "";
        DateFormat aFormatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
        try {
            result = aFormatter.format(new Date(time));
        } catch (Exception e) {

        }
        return result;
    }

    public static String normalizeCompactTime(String value) {        
        DateFormat aFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        DateFormat bFormatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
        String result;
        if (StringUtils.isEmpty(value)) {
            result = bFormatter.format(new Date());
        } else {
            try {
                result = bFormatter.format(aFormatter.parse(value));
            } catch (ParseException e) {
                result = bFormatter.format(new Date());
            }
        }
        return result;
    }
    
    /**
     * A result of 0 means the text did not parse. DateFormat.parse reads from the start of the
     * text and ignores anything after a match.
     */
    public static long parseTime(String value) {
        long result = 0;
        DateFormat aFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        try {
            result =  aFormatter.parse(value).getTime();
        } catch (ParseException e) {
        }
        return result;
    }
    
    public static long parseCompactTime(String value) {
        long result = 0;
        DateFormat aFormatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
        try {
            result = aFormatter.parse(value).getTime();
        } catch (ParseException e1) {
        }
        return result;
    }

}
