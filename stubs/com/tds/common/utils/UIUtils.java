package com.tds.common.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.tds.common.localize.LocalizeManager;

import java.util.Locale;

/** Stand-in for the maker's common library's UI helpers (not in the tree). */
public class UIUtils {
    /** The string in the language LocalizeManager prefers. */
    public static String getLocalizedString(Context context, int id) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(LocalizeManager.getPreferredLanguageString()));
        return context.createConfigurationContext(configuration).getString(id);
    }
}
