/*
 * Converts strings to boxed numbers, printing the stack trace of any NumberFormatException and
 * returning zero of the matching type instead of throwing.
 */
package com.xd.intl.common.utils;

public final class StringUtils {


    /**
     * A malformed value such as "1.2.3" falls through to the 0.0 return, so callers cannot tell it
     * apart from a parsed zero.
     */
    public static Double toDouble(String value){
        try {
            return Double.parseDouble(value);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return 0.0;
    }

    public static Float toFloat(String value){
        try {
            return Float.parseFloat(value);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return 0.0F;
    }

    public static Integer toInt(String value){
        try {
            return Integer.parseInt(value);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return 0;
    }

    public static Long toLong(String value){
        try {
            return Long.parseLong(value);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return 0L;
    }

}
