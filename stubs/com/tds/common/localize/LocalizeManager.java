package com.tds.common.localize;

import java.util.Locale;

/** Stand-in for the maker's SDK 3 language setting: keeps the language the game chose for the SDK's pages. */
public class LocalizeManager {
    /** Language tags in the order of TapLanguage; AUTO follows the device. */
    private static final String[] TAGS = {"", "en", "zh-Hans", "zh-Hant", "ja", "ko", "de", "fr", "es", "pt", "ru",
            "tr", "id", "th", "vi"};
    private static volatile TapLanguage gameSelectedLanguage = TapLanguage.AUTO;

    public static void changeGameSelectedLanguage(TapLanguage language) {
        gameSelectedLanguage = language;
    }

    public static String getPreferredLanguageString() {
        return gameSelectedLanguage == TapLanguage.AUTO ? Locale.getDefault().toLanguageTag()
                : TAGS[gameSelectedLanguage.ordinal()];
    }
}
