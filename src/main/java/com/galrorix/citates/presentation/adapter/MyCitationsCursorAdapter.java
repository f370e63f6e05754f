/*
 * Binds rows of a quote cursor to list items that show the quote text, the author, and edit, copy
 * and share buttons. newView inflates an item, tints its buttons for the current theme and stores
 * a ViewHolder as the view's tag. bindView, which CursorAdapter calls with the cursor already on
 * the row, reads that holder back and fills it from the _id, citates_name and citates_authore_name
 * columns. It then attaches one click listener that switches on the button id. Editing opens
 * MyCitationAddActivity for the row's id and applies the transition through the owning fragment's
 * activity.
 */
package com.galrorix.citates.presentation.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.domain.Methods;
import com.galrorix.citates.presentation.Themes;
import com.galrorix.citates.presentation.activity.MyCitationAddActivity;
import com.galrorix.citates.presentation.fragment.MyCitationListFragment;

/**
 * Адаптер для списка "Мои цитаты"
 */
public class MyCitationsCursorAdapter extends CursorAdapter {

    /**
     * Фрагмент списка цитат
     */
    private MyCitationListFragment myCitationListFragment;

    /**
     * Методы копирования и отправки цитаты
     */
    private Methods methods;


    /**
     * Конструктор
     */
    public MyCitationsCursorAdapter(MyCitationListFragment myCitationListFragment, Context context, Cursor data) {
        // Flags 0 register no content observer, so the list is not refreshed automatically when
        // the data changes.
        super(context, data, 0);
        this.myCitationListFragment = myCitationListFragment;
        this.methods = new Methods(context);
    }

    @Override
    public void bindView (View view, final Context context, Cursor cursor) {
        // The tag is set only in newView, so every view passed here must have come from newView.
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        // The id is stored in the holder, which the listener reads at click time. A recycled view
        // therefore edits the row it currently shows.
        viewHolder._id = cursor.getInt(cursor.getColumnIndex("_id"));

        viewHolder.TextCitates.setText(cursor.getString(cursor.getColumnIndex("citates_name")));
        viewHolder.TextAuthor.setText(cursor.getString(cursor.getColumnIndex("citates_authore_name")));

        // OnClick listener кнопок
        View.OnClickListener mOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Copy and share read the text back from the TextViews instead of the cursor,
                // whose position has moved on by click time.
                switch (view.getId()) {

                    case R.id.imageButton1:
                        Intent intent = new Intent(context, MyCitationAddActivity.class);
                        intent.putExtra("add", false);
                        intent.putExtra("my_id", viewHolder._id);
                        context.startActivity(intent);
                        // overridePendingTransition needs an Activity, so it is called on the
                        // fragment's activity right after startActivity.
                        myCitationListFragment.getActivity().overridePendingTransition(R.anim.act_slide_down_in, R.anim.act_slide_down_out);
                        break;

                    case R.id.imageButton2:
                        methods.qClipboard(viewHolder.TextCitates.getText().toString(), viewHolder.TextAuthor.getText().toString());
                        break;

                    case R.id.imageButton3:
                        methods.qShare(viewHolder.TextCitates.getText().toString(), viewHolder.TextAuthor.getText().toString());
                        break;

                }
            }
        };

        // установка на кнопки OnClick listener
        viewHolder.bEdit.setOnClickListener(mOnClick);
        viewHolder.bCopy.setOnClickListener(mOnClick);
        viewHolder.bShare.setOnClickListener(mOnClick);
    }

    @Override
    public View newView (Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        View view = LayoutInflater.from(context).inflate(R.layout.list_item_mycitation, parent, false);
        viewHolder.TextCitates = (TextView) view.findViewById(R.id.textViewContent);
        viewHolder.TextAuthor = (TextView) view.findViewById(R.id.textViewAuthor);

        viewHolder.bEdit = (ImageView) view.findViewById(R.id.imageButton1);
        viewHolder.bCopy = (ImageView) view.findViewById(R.id.imageButton2);
        viewHolder.bShare = (ImageView) view.findViewById(R.id.imageButton3);

        String pName = context.getPackageName();
        Resources mRes = context.getResources();

        int color;
        // Themes below 21 use the color resource named from the theme number, so "5" gives
        // actionBarColor5. Themes 21 and above use material_grey2.
        if (Integer.parseInt(Themes.getNumTheme()) < 21) {
            color = mRes.getColor(mRes.getIdentifier("actionBarColor" + Themes.getNumTheme(), "color", pName));
        } else {
            color = mRes.getColor(R.color.material_grey2);
        }
        viewHolder.bEdit.setColorFilter(color);
        viewHolder.bCopy.setColorFilter(color);
        viewHolder.bShare.setColorFilter(color);

        // отключение фокусировки
        viewHolder.bEdit.setFocusable(false);
        // In a ListView, focusable child buttons stop the row itself from receiving item clicks,
        // so all three buttons are made unfocusable.
        viewHolder.bCopy.setFocusable(false);
        viewHolder.bShare.setFocusable(false);

        // bindView gets the holder back from this tag instead of repeating the findViewById
        // lookups.
        view.setTag(viewHolder);

        return view;
    }

    /** ViewHolder */
    private class ViewHolder {
        TextView TextCitates;
        TextView TextAuthor;

        ImageView bEdit;
        ImageView bCopy;
        ImageView bShare;

        /**
         * The holder holds a long but is filled from getInt on the _id column.
         */
        long _id;
    }
}
