package com.xd.sdk.taptap.wrapper.model

/**
 * A closed set of language choices, each a single shared object, so values can be compared by
 * identity or with `is`. Adding a language means adding another object of the same shape.
 */
sealed interface LanguageWrapper {

    /**
     * Leaves the language choice to automatic selection instead of fixing one.
     */
    object AUTO : LanguageWrapper

    object VI : LanguageWrapper

    object PT : LanguageWrapper

    object JP : LanguageWrapper

    object TH : LanguageWrapper

    /**
     * Traditional and simplified Chinese are separate choices, alongside ZH_CN.
     */
    object ZH_TW : LanguageWrapper

    object KR : LanguageWrapper

    object EN : LanguageWrapper

    object FR : LanguageWrapper

    object DE : LanguageWrapper

    object ES : LanguageWrapper

    object TR : LanguageWrapper

    object ID : LanguageWrapper

    object RU : LanguageWrapper

    object ZH_CN : LanguageWrapper
}
