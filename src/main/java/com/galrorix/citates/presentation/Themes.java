package com.galrorix.citates.presentation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Номер выбранной темы оформления, хранится в настройках
 */
public class Themes {

    private static final String KEY_NUM_THEME = "numTheme";

    /** Номер текущей темы ("1" пока тема не выбрана) */
    private static String numTheme = "1";

    private final SharedPreferences prefs;

    /** Загружает сохранённый номер темы */
    public Themes(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        numTheme = prefs.getString(KEY_NUM_THEME, "1");
    }

    public static String getNumTheme() {
        return numTheme;
    }

    /** Сохраняет номер темы */
    public void setNumTheme(String num) {
        numTheme = num;
        prefs.edit().putString(KEY_NUM_THEME, num).apply();
    }
}
