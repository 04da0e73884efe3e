/*
 * Holds integer codes for supported UI languages and converts between them: code to
 * java.util.Locale, "language_COUNTRY" string to code, code back to that string, and string to a
 * short tag. Every conversion is a chain of exact comparisons with an English fallback. A language
 * added as a constant must therefore also get a branch in each method and an entry in the Type
 * annotation.
 */
package com.xd.intl.common.base;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public abstract class Lang {
    /**
     * AUTO has no branch in any conversion, so createLocale(AUTO) gives Locale.US and
     * langDefToLocale(AUTO) gives "en_US".
     */
    public static final int AUTO = -1;
    public static final int ZH_CN = 0;
    public static final int ZH_TW = 1;
    public static final int EN = 2;
    // ---- 添加语言在下边添加标记

    public static final int TH = 3;
    /**
     * Indonesian is written with the language code "in", both in createLocale and in the "in_ID"
     * string, while langToSimpleLocal turns it into "id".
     */
    public static final int ID = 4;
    public static final int KR = 5;
    public static final int JP = 6;
    public static final int DE = 7;
    public static final int FR = 8;
    public static final int PT = 9;
    public static final int ES = 10;
    public static final int TR = 11;
    public static final int RU = 12;
    public static final int VI = 13;


    // ---- 注意上边添加的语言还要在这里进行语言类型的添加
    public static Locale createLocale(int langType) {
        // EN has no branch of its own; it and any unlisted code, such as 14, fall through to
        // Locale.US. Only the two Chinese cases carry a country, and the rest are language-only
        // locales.
        if (ZH_CN == langType) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (ZH_TW == langType) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (ID == langType) {
            return new Locale("in");
        } else if (TH == langType) {
            return new Locale("th");
        } else if (KR == langType) {
            return Locale.KOREAN;
        } else if (JP == langType) {
            return Locale.JAPANESE;
        }else if (DE == langType) {
            return Locale.GERMAN;
        }else if (FR == langType) {
            return Locale.FRENCH;
        }else if (PT == langType) {
            return new Locale("pt");
        }else if (ES == langType) {
            return new Locale("es");
        }else if (TR == langType) {
            return new Locale("tr");
        }else if (RU == langType) {
            return new Locale("ru");
        }else if (VI == langType) {
            return new Locale("vi");
        }
        // ---- 添加新语言在这里添加
        return Locale.US;
    }

    /**
     * Matching is exact and case-sensitive with an underscore, so "zh-CN", "ZH_CN" or "en_GB" all
     * give EN. A null argument throws NullPointerException from locale.equals.
     */
    public static int getLangType(String locale) {
        if (locale.equals("zh_CN")) return ZH_CN;
        if (locale.equals("zh_TW")) return ZH_TW;
        if (locale.equals("in_ID")) return ID;
        if (locale.equals("th_TH")) return TH;
        if (locale.equals("ko_KR")) return KR;
        if (locale.equals("ja_JP")) return JP;
        if (locale.equals("de_DE")) return DE;
        if (locale.equals("fr_FR")) return FR;
        // Only Portugal's form matches; "pt_BR" falls through to EN.
        if (locale.equals("pt_PT")) return PT;
        if (locale.equals("es_ES")) return ES;
        if (locale.equals("tr_TR")) return TR;
        if (locale.equals("ru_RU")) return RU;
        if (locale.equals("vi_VN")) return VI;
        return EN;
    }

    /**
     * Inverse of getLangType: getLangType(langDefToLocale(x)) returns x for every code from 0 to
     * 13, while AUTO (-1) comes back as EN (2) via "en_US".
     */
    public static String langDefToLocale(int langType) {
        if (ZH_CN == langType) {
            return "zh_CN";
        }
        if (ZH_TW == langType) {
            return "zh_TW";
        }
        if (ID == langType) {
            return "in_ID";
        }
        if (TH == langType) {
            return "th_TH";
        }
        if (KR == langType) {
            return "ko_KR";
        }
        if (JP == langType) {
            return "ja_JP";
        }
        if (DE == langType) {
            return "de_DE";
        }
        if (FR == langType) {
            return "fr_FR";
        }
        if (PT == langType) {
            return "pt_PT";
        }
        if (ES == langType) {
            return "es_ES";
        }
        if (TR == langType) {
            return "tr_TR";
        }
        if (RU == langType) {
            return "ru_RU";
        }
        if (VI == langType) {
            return "vi_VN";
        }
        return "en_US";
    }

    /**
     * Takes the same strings as getLangType. The two Chinese forms become the region-style tags
     * "cn" and "tw", and most others become their language part. Any unmatched string, including
     * "en_US", gives "en".
     */
    public static String langToSimpleLocal(String locale) {
        if (locale.equals("zh_CN")) return "cn";
        if (locale.equals("zh_TW")) return "tw";
        if (locale.equals("in_ID")) return "id";
        if (locale.equals("th_TH")) return "th";
        if (locale.equals("ko_KR")) return "ko";
        if (locale.equals("ja_JP")) return "ja";
        if (locale.equals("de_DE")) return "de";
        if (locale.equals("fr_FR")) return "fr";
        if (locale.equals("pt_PT")) return "pt";
        if (locale.equals("es_ES")) return "es";
        if (locale.equals("tr_TR")) return "tr";
        if (locale.equals("ru_RU")) return "ru";
        if (locale.equals("vi_VN")) return "vi";
        return "en";
    }


    /**
     * Source retention means the annotation exists only for compile-time lint checks on values
     * annotated with Lang.Type and adds nothing at run time.
     */
    @IntDef({AUTO, ZH_CN, EN, ZH_TW, TH, ID, KR, JP, DE, FR, PT, ES ,TR ,RU, VI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
