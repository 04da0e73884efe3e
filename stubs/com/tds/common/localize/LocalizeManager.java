package com.tds.common.localize;

/** Stand-in for the maker's SDK 3 language setting: keeps the language the game chose for the SDK's pages. */
public class LocalizeManager {
    private static volatile TapLanguage gameSelectedLanguage = TapLanguage.AUTO;

    public static void changeGameSelectedLanguage(TapLanguage language) {
        gameSelectedLanguage = language;
    }
}
