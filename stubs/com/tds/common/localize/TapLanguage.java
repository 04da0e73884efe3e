package com.tds.common.localize;

/** Stand-in for the maker's SDK 3 language choices (the ones the tree names). */
public enum TapLanguage {
    AUTO, EN, ZH_HANS, ZH_HANT, JA, KO, DE, FR, ES, PT, RU, TR, ID, TH, VI
}
