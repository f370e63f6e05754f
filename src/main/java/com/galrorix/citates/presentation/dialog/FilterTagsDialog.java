/*
 * Lets the user choose which tags are visible from a checked list, and writes changes back through
 * WidgetCitationLab on "Apply". MyCursorLoader queries getTags2 synchronously. TagCursorAdapter
 * copies each row's is_checked and _id into lists indexed by position, and taps on a checkbox or a
 * name update those lists. The apply step compares the lists with each tag's stored visibility.
 * Unlike the author filter, this dialog has no bulk buttons, keeps its lists per adapter instance,
 * and sends no result to a target fragment.
 */
package com.galrorix.citates.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.widget.WidgetCitationLab;

import java.util.ArrayList;

/**
 * Диалоговое окно выбора тегов для отображения
 */
public class FilterTagsDialog extends DialogFragment
{
    private MyCursorLoader mMyCursorLoader;
    /**
     * The only adapter for the dialog's lifetime. It owns the cursor closed in onDestroyView and
     * the lists the apply step reads.
     */
    private TagCursorAdapter mCursorAdapter;

    public static FilterTagsDialog newInstance(){
        return new FilterTagsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.tags_list,null);
        ListView listView = (ListView) dialogView.findViewById(R.id.listView);

        mMyCursorLoader = new MyCursorLoader(getActivity(),null);
        mCursorAdapter = new TagCursorAdapter(getActivity(),mMyCursorLoader.loadInBackground());

        listView.setAdapter(mCursorAdapter);

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setTitle("Фильтр")
                .setPositiveButton("Применить", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Writes only the tags whose tick differs from their stored visibility.
                        // For example, a hidden tag that was ticked leads to upTagIsChecked(id,
                        // true).
                        for(int j=0;j<mCursorAdapter.isAdChecked.size();j++)
                        {
                            if(WidgetCitationLab.get(getActivity()).getTagById(mCursorAdapter.idChecked.get(j)).isVisible() !=
                                    mCursorAdapter.isAdChecked.get(j))
                            {
                                WidgetCitationLab.get(getActivity()).upTagIsChecked(
                                        mCursorAdapter.idChecked.get(j),
                                        mCursorAdapter.isAdChecked.get(j));
                            }
                        }

                    }
                })
                .create();
    }

    @Override
    public void onDestroyView() {
        // The tag cursor goes with the dialog; onCreateDialog queries anew.
        mCursorAdapter.getCursor().close();
        super.onDestroyView();
    }

    /**
     * The constructor ignores args. The query runs on whichever thread calls loadInBackground,
     * which here is the one running onCreateDialog.
     */
    static class MyCursorLoader extends CursorLoader
    {

        public MyCursorLoader(Context context, Bundle args) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            return WidgetCitationLab.get(getContext()).getTags2();
        }
    }

    private static class TagCursorAdapter extends CursorAdapter
    {
        /**
         * Parallel lists indexed by cursor row: isAdChecked holds each row's current tick, and
         * idChecked holds the tag's _id.
         */
        private ArrayList<Boolean> isAdChecked;
        private ArrayList<Integer> idChecked;
        private LayoutInflater mInflater;

        private static class ViewHolder
        {
            TextView tagName;
            CheckBox cbTag;
            long _id;
        }

        /**
         * A null is_checked counts as visible, as does "1", and any other value starts unticked.
         * An empty cursor leaves both lists empty.
         */
        public TagCursorAdapter(Context context, Cursor c)
        {
            super(context,c,0);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            c.moveToFirst();
            isAdChecked = new ArrayList<>(this.getCount());
            idChecked = new ArrayList<>(this.getCount());
            if(!c.isAfterLast()){
                do {
                    if(c.getString(c.getColumnIndex("is_checked"))==null)
                    {
                        isAdChecked.add(true);
                    }
                    else if(c.getString(c.getColumnIndex("is_checked")).contentEquals("1"))
                    {
                        isAdChecked.add(true);
                    }
                    else
                    {
                        isAdChecked.add(false);
                    }
                    idChecked.add(c.getInt(c.getColumnIndex("_id")));
                }while(c.moveToNext());
            }
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor)
        {
            final ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.tagName.setText(cursor.getString(cursor.getColumnIndex("name")));

                // Captured at each bind, so the listeners set up below write to the row currently
                // shown.
                final int position = cursor.getPosition();

            viewHolder.cbTag.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (viewHolder.cbTag.isChecked())
                    {
                        isAdChecked.set(position,true);
                    }
                    else
                    {
                        isAdChecked.set(position, false);
                    }
                }
            });
            viewHolder.tagName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.cbTag.setChecked(!viewHolder.cbTag.isChecked());
                    if (viewHolder.cbTag.isChecked())
                    {
                        isAdChecked.set(position,true);
                    }
                    else
                    {
                        isAdChecked.set(position, false);
                    }
                }
            });

                // Reapplying the tick from the list on each bind stops a recycled row from showing
                // a previous row's state.
                if (isAdChecked.get(position)) {
                    viewHolder.cbTag.setChecked(true);
                } else {
                    viewHolder.cbTag.setChecked(false);
                }

            viewHolder._id = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        @Override
        public View newView(Context context, Cursor cursor, final ViewGroup viewGroup)
        {
            // Reuses the author row layout, which provides the text and checkbox that this adapter
            // fills in.
            View tagView = mInflater.inflate(R.layout.author,viewGroup,false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tagName = (TextView) tagView.findViewById(R.id.textView3);
            viewHolder.cbTag = (CheckBox) tagView.findViewById(R.id.checkBox);
            tagView.setTag(viewHolder);

            return tagView;
        }
    }
}
