/*
 * Lists tag names from a cursor's "name" column. Each item shows the full name beside its first
 * character, which is drawn on a background in the current theme's color. newView only inflates
 * the item; bindView fills it on every bind.
 */
package com.galrorix.citates.presentation.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.presentation.Themes;

/**
 * Адаптер для списка тегов
 */
public class TagsCursorAdapter extends CursorAdapter {
    private static final int COLUMN_AUTHOR = 1;
    
    /**
     * Конструктор
     */
    public TagsCursorAdapter(Context context, Cursor data) {
        super(context, data, 0);
    }
	
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvAuthor = (TextView) view.findViewById(R.id.textViewAuthor);
        TextView tvFirstSymbol = (TextView) view.findViewById(R.id.textViewFirstSymbol);

        tvAuthor.setText(cursor.getString(cursor.getColumnIndex("name")));
        // subSequence(0, 1) needs a name of at least one character; "Love" shows "L".
        tvFirstSymbol.setText((cursor.getString(cursor.getColumnIndex("name"))).subSequence(0, 1));
        Resources mRes = context.getResources();
        String pName = context.getPackageName();
        // The color is looked up by name from the theme number, so theme "7" resolves
        // actionBarColor7.
        tvFirstSymbol.setBackgroundColor(ContextCompat.getColor(context, mRes.getIdentifier("actionBarColor" + Themes.getNumTheme(), "color", pName)));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
        // attachToRoot is false, so the list itself adds the returned view to the parent.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        return layoutInflater.inflate(R.layout.list_item_author, parent, false);
    }
}
