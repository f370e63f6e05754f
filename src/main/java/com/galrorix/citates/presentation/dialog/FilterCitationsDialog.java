/*
 * Lets the user choose which authors are visible from a checked list, with two buttons that untick
 * or tick every author. Changed flags are written back through CitationLab on "Apply". Rows come
 * from CitationLab.getAuthors2, queried synchronously through MyCursorLoader. Each
 * AuthorCursorAdapter copies the cursor's is_checked and _id columns into lists indexed by row
 * position, and taps on a row edit those lists. Swapping adapters for the bulk buttons closes the
 * previous cursor, and the cursor on screen is closed in onDestroyView. After applying, the target
 * fragment, if one is set, receives RESULT_OK.
 */
package com.galrorix.citates.presentation.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.galrorix.citates.data.CitationLab;

import java.util.ArrayList;

/**
 * Диалоговое окно выбора авторов для отображения
 */
public class FilterCitationsDialog extends DialogFragment {
    /**
     * Serves only as a query helper: loadInBackground is called directly on the calling thread,
     * not through a LoaderManager.
     */
    private MyCursorLoader mMyCursorLoader;
    /**
     * The adapter built when the dialog opens. The apply step reads ids from its idChecked list,
     * even after a bulk button has installed another adapter.
     */
    private AuthorCursorAdapter mCursorAdapter;

    public static FilterCitationsDialog newInstance() {
        return new FilterCitationsDialog();
    }

    /**
     * Passes the result through the target's onActivityResult without Intent data, and does
     * nothing when no target is set.
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.authors_list, null);
        final ListView listView = (ListView) dialogView.findViewById(R.id.listView);

        mMyCursorLoader = new MyCursorLoader(getActivity(), null);
        // Passing false for both flags means the initial ticks come from the stored is_checked
        // values.
        mCursorAdapter = new AuthorCursorAdapter(getActivity(), mMyCursorLoader.loadInBackground(), false, false);

        listView.setAdapter(mCursorAdapter);

        dialogView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true for setOff makes every row start unticked. Building this adapter
                // also replaces the static isAdChecked list that the apply step reads.
                AuthorCursorAdapter cursorAdapter = new AuthorCursorAdapter(getActivity(),
                        mMyCursorLoader.loadInBackground(), true, false);
                // The replaced list's cursor is closed; its ids stay in mCursorAdapter.idChecked.
                Cursor replaced = ((CursorAdapter) listView.getAdapter()).getCursor();
                listView.setAdapter(cursorAdapter);
                replaced.close();
            }
        });

        dialogView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true for setOn makes every row start ticked; like the other button, it
                // replaces the static isAdChecked list.
                AuthorCursorAdapter cursorAdapter = new AuthorCursorAdapter(getActivity(),
                        mMyCursorLoader.loadInBackground(), false, true);
                // The replaced list's cursor is closed; its ids stay in mCursorAdapter.idChecked.
                Cursor replaced = ((CursorAdapter) listView.getAdapter()).getCursor();
                listView.setAdapter(cursorAdapter);
                replaced.close();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setTitle("Фильтр")
                .setPositiveButton("Применить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The loop runs over the static isAdChecked, which holds the ticks of
                        // whichever adapter was built last, and pairs each entry with an id by row
                        // position. Only rows whose tick differs from the author's stored
                        // visibility are written, so untouched authors cause no update. For
                        // example, a visible author whose row was unticked leads to
                        // upIsChecked(id, false).
                        for (int j = 0; j < AuthorCursorAdapter.isAdChecked.size(); j++) {
                            if (CitationLab.get(getActivity()).getAuthorById(mCursorAdapter.idChecked.get(j)).isVisible() !=
                                    AuthorCursorAdapter.isAdChecked.get(j)) {
                                CitationLab.get(getActivity()).upIsChecked(
                                        mCursorAdapter.idChecked.get(j),
                                        AuthorCursorAdapter.isAdChecked.get(j));
                            }
                        }

                        // Sent after all the writes, so the target can reload with the new
                        // visibility.
                        sendResult(Activity.RESULT_OK);
                    }
                });

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // The cursor of the list shown last goes with the dialog; onCreateDialog queries anew.
        ListView listView = (ListView) getDialog().findViewById(R.id.listView);
        ((CursorAdapter) listView.getAdapter()).getCursor().close();
        super.onDestroyView();
    }

    /**
     * The constructor ignores args, and loadInBackground simply returns CitationLab's author
     * cursor.
     */
    static class MyCursorLoader extends CursorLoader {

        public MyCursorLoader(Context context, Bundle args) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            return CitationLab.get(getContext()).getAuthors2();
        }
    }

    private static class AuthorCursorAdapter extends CursorAdapter {
        /**
         * Static, so constructing any AuthorCursorAdapter replaces this list for every instance.
         * It is indexed by cursor row position, in step with idChecked.
         */
        public static ArrayList<Boolean> isAdChecked;
        private ArrayList<Integer> idChecked;
        private LayoutInflater mInflater;
        private static class ViewHolder {
            long _id;
            TextView authorName;
            CheckBox cbAuthor;
        }

        /**
         * setOff takes precedence over setOn. With both false, each row reads is_checked: a null
         * or "1" ticks the row, and any other value leaves it clear. For example, the values null,
         * "0" and "1" give true, false and true.
         */
        public AuthorCursorAdapter(Context context, Cursor c, Boolean setOff, Boolean setOn) {
            super(context, c, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Calling moveToFirst and then checking isAfterLast handles an empty cursor, which
            // leaves both lists empty.
            c.moveToFirst();
            isAdChecked = new ArrayList<>(getCount());
            idChecked = new ArrayList<>(getCount());
            if (!c.isAfterLast()) {
                do {
                    if (setOff) {
                        isAdChecked.add(false);
                    } else if (setOn) {
                        isAdChecked.add(true);
                    } else if (c.getString(c.getColumnIndex("is_checked")) == null) {
                        isAdChecked.add(true);
                    } else if (c.getString(c.getColumnIndex("is_checked")).contentEquals("1")) {
                        isAdChecked.add(true);
                    } else {
                        isAdChecked.add(false);
                    }
                    idChecked.add(c.getInt(c.getColumnIndex("_id")));
                } while (c.moveToNext());
            }
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.authorName.setText(cursor.getString(cursor.getColumnIndex("author")));

            // The position is captured at each bind, so the listeners below write to the row this
            // view currently shows. Rebinding a recycled view replaces the listeners.
            final int position = cursor.getPosition();

            viewHolder.cbAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.cbAuthor.isChecked()) {
                        isAdChecked.set(position, true);
                    } else {
                        isAdChecked.set(position, false);
                    }
                }
            });
            viewHolder.authorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name toggles the box and records the new state, just as tapping
                    // the box itself does.
                    viewHolder.cbAuthor.setChecked(!viewHolder.cbAuthor.isChecked());
                    if (viewHolder.cbAuthor.isChecked()) {
                        isAdChecked.set(position, true);
                    } else {
                        isAdChecked.set(position, false);
                    }
                }
            });

            // Restores the tick from the list on every bind, so a recycled view does not keep
            // another row's state.
            if (isAdChecked.get(position)) {
                viewHolder.cbAuthor.setChecked(true);
            } else {
                viewHolder.cbAuthor.setChecked(false);
            }

            viewHolder._id = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        @Override
        public View newView(Context context, Cursor cursor, final ViewGroup viewGroup) {
            // The ViewHolder caches the name and checkbox views, so bindView does not have to look
            // them up again.
            View authorView = mInflater.inflate(R.layout.author, viewGroup, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.authorName = (TextView) authorView.findViewById(R.id.textView3);
            viewHolder.cbAuthor = (CheckBox) authorView.findViewById(R.id.checkBox);
            authorView.setTag(viewHolder);

            return authorView;
        }
    }
}
