package com.galrorix.citates.domain.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * Определяет, нужно ли отображать кнопки вперед/назад в активити цитаты
     * @return false значение по умолчанию
     */
    public static boolean isShowPrevNextButton(Context context) {
        // Reads the key "sShow_buttons" and returns false until a value has been stored.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean("sShow_buttons", false);
    }
}
