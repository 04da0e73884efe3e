/*
 * Formats a millisecond timestamp as year-month-day and 24-hour time in the device's default time
 * zone.
 */
package com.xd.intl.common.utils;

import android.text.format.DateFormat;

import java.util.Date;

public class TimeUtil {

    public static String getFullTime(long time){
        try {
            return DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(time)).toString();
        }catch (NumberFormatException e){

        }
        return "";
    }

}
