/*
 * Lists authors from CitationLab in a ListFragment and narrows them as the user types in the
 * action-bar SearchView. A nested CursorLoader subclass serves only as a builder: calling its
 * loadInBackground directly creates a new AuthorsCursorAdapter, over all authors or over a
 * FilterCursorWrapper for the current query, and installs it as the list adapter. Tapping a row
 * opens AuthorCitationListActivity for that author with a slide transition.
 */
package com.galrorix.citates.presentation.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galrorix.citates.R;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.wrapper.FilterCursorWrapper;
import com.galrorix.citates.presentation.activity.AuthorCitationListActivity;
import com.galrorix.citates.presentation.adapter.AuthorsCursorAdapter;

public class AuthorListFragment extends ListFragment {

    @SuppressWarnings("FieldCanBeLocal")
    private MyCursorLoader mMyCursorLoader;
    /**
     * Replaced by every loadInBackground call; the search listener uses it, so the first call in
     * onCreate must run before any query change.
     */
    private AuthorsCursorAdapter authorsCursorAdapter;
    /**
     * Last query applied; compared in onQueryTextChange so a repeated text, such as the empty one
     * set when the menu is built, triggers no rebuild.
     */
    private String currentQueryText = "";


    public static AuthorListFragment newInstance() {
        return new AuthorListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mMyCursorLoader = new MyCursorLoader(getActivity());
        // Called directly rather than through a LoaderManager; with no filter set yet, this builds
        // and installs the adapter over all authors.
        mMyCursorLoader.loadInBackground();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), AuthorCitationListActivity.class);
        // The row id is narrowed to int; Type "author" is one of the values CitationListFragment
        // maps to its author mode.
        intent.putExtra("ID", (int) id);
        intent.putExtra("Type", "author");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list view exists only after the view is created, so the divider is made transparent
        // here on each resume.
        getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_authors, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.sort));
        searchView.setQueryHint("Поиск");
        currentQueryText = "";
        searchView.setQuery(currentQueryText, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!currentQueryText.equals(newText)) {
                    // The filter is stored before the rebuild so loadInBackground sees it; an
                    // empty text returns to the unfiltered author list.
                    mMyCursorLoader.setFilterQuery(newText);
                    authorsCursorAdapter.swapCursor(mMyCursorLoader.loadInBackground());
                    currentQueryText = newText;
                }

                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private class MyCursorLoader extends CursorLoader {

        private String filterQuery;

        public MyCursorLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            // A null or empty query both mean no filter, so clearing the search to "" shows every
            // author again.
            if (filterQuery == null || filterQuery.length() == 0) {
                authorsCursorAdapter = new AuthorsCursorAdapter(getActivity(),
                        CitationLab.get(getContext()).getAuthors());
            } else {
                authorsCursorAdapter = new AuthorsCursorAdapter(getActivity(),
                        new FilterCursorWrapper(CitationLab.get(getContext()).getAuthors(), filterQuery, 1));
            }

            setListAdapter(authorsCursorAdapter);

            // Адаптер задаётся здесь напрямую, поэтому курсор не возвращается
            return null;
        }


        public String getFilterQuery() {
            return filterQuery;
        }

        public void setFilterQuery(String query) {
            filterQuery = query;
        }
    }
}
