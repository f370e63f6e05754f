package com.galrorix.citates.domain.util;

import android.content.Intent;

/**
 * Намерения выбора файлов
 */
public class ContentUtils {

    /**
     * Намерение выбора файла типа type (одного или нескольких)
     */
    public Intent getMediaPickerIntent(String type, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return intent;
    }
}
