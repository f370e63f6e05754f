package com.galrorix.citates.domain.util;

import android.app.Activity;

/**
 * Установка темы оформления активности
 */
public class Utils {

    /** Перезапускает активность в новой теме (номер темы уже сохранён вызывающим) */
    public static void changeToTheme(Activity activity, int theme) {
        activity.recreate();
    }

    /** Задаёт тему с номером theme (стиль ThemeN); вызывать до setContentView */
    public static void onActivityCreateSetTheme(Activity activity, int theme) {
        activity.setTheme(activity.getResources().getIdentifier("Theme" + theme, "style", activity.getPackageName()));
    }

    public static void onActivityCreateSetTheme(Activity activity, String theme) {
        onActivityCreateSetTheme(activity, Integer.parseInt(theme));
    }
}
