/*
 * Reuses the tag-row binding for author rows by wrapping each cursor. A lookup of the column name
 * resolves to the author column, and every other column lookup passes through unchanged.
 */
package com.galrorix.citates.presentation.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.view.View;

/**
 * Адаптер для списка авторов: строка автора как строка тега, с именем автора вместо названия
 */
public class AuthorsCursorAdapter extends TagsCursorAdapter {

    /**
     * Конструктор
     */
    public AuthorsCursorAdapter(Context context, Cursor data) {
        super(context, data);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, new CursorWrapper(cursor) {
            @Override
            public int getColumnIndex(String columnName) {
                // For example, getColumnIndex("name") returns the index of "author", so parent
                // code reading name shows the author.
                return super.getColumnIndex("name".equals(columnName) ? "author" : columnName);
            }
        });
    }
}
