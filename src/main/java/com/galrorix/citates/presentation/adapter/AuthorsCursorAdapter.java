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
 * Адаптер для списка авторов
 */
public class AuthorsCursorAdapter extends CursorAdapter {

    /**
     * Конструктор
     */
    public AuthorsCursorAdapter(Context context, Cursor data) {
        super(context, data, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvAuthor = (TextView) view.findViewById(R.id.textViewAuthor);
        TextView tvFirstSymbol = (TextView) view.findViewById(R.id.textViewFirstSymbol);

        String author = cursor.getString(cursor.getColumnIndex("author"));
        tvAuthor.setText(author);
        // Первая буква имени автора на цветном значке темы
        tvFirstSymbol.setText(author.subSequence(0, 1));
        Resources mRes = context.getResources();
        String pName = context.getPackageName();
        tvFirstSymbol.setBackgroundColor(ContextCompat.getColor(context, mRes.getIdentifier("actionBarColor" + Themes.getNumTheme(), "color", pName)));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return layoutInflater.inflate(R.layout.list_item_author, parent, false);
    }
}
