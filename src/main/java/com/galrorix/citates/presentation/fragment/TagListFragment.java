/*
 * Lists tags and filters them as the user types in the action-bar SearchView. Each text change
 * that differs from currentQuery sets the loader's filter, runs the query directly and swaps the
 * result into the adapter. Tapping a tag opens AuthorCitationListActivity with type "tag" and the
 * row id. currentQuery lives in the fragment, so rebuilding the menu restores the last search
 * text.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

import com.galrorix.citates.R;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.wrapper.FilterCursorWrapper;
import com.galrorix.citates.presentation.activity.AuthorCitationListActivity;
import com.galrorix.citates.presentation.adapter.TagsCursorAdapter;

/**
 * Фрагмент с отображением списка тегов
 */
public class TagListFragment extends ListFragment{
	
	/**
	 * Адаптер тегов, где данные берутся из курсора
	 */
	private TagsCursorAdapter mCursorAdapter;

	/**
	 * Загрузчик тегов
	 */
	private MyCursorLoader mMyCursorLoader;
	
	/**
	 * Последний поисковый запрос
	 */
	private String currentQuery = "";
	
	/**
	 * Создание фрагмента через newInstance
	 * @return Новый экземпляр фрагмента
	 */
	public static TagListFragment newInstance() {
		return new TagListFragment();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A null bundle leaves the filter null, so the first query returns all tags.
		mMyCursorLoader = new MyCursorLoader(getActivity(), null);
		mCursorAdapter = new TagsCursorAdapter(getActivity(),
				mMyCursorLoader.loadInBackground());
		setListAdapter(mCursorAdapter);
	}

	/** Нажатие на строку в списке */
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The list passes the adapter's row id as a long, and it is narrowed to int for the "ID"
		// extra.
		final Integer tagId = (int) id;
		final Intent intent = new Intent(getActivity(), AuthorCitationListActivity.class);
		intent.putExtra("ID", tagId);
		intent.putExtra("Type", "tag");
		startActivity(intent);
		
		getActivity().overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
		// Redraws rows from the cursor already held; the tag query is not run again here.
		mCursorAdapter.notifyDataSetChanged();
	}
	
	/** Установка меню */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first means the tag menu replaces, rather than adds to, items already in the
		// menu.
		menu.clear();
		inflater.inflate(R.menu.menu_tags, menu);
		// Доступ к действию поиска
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.sort));
		searchView.setQueryHint("Поиск");
		// Puts the last query back without submitting it, for example after the menu is recreated.
		searchView.setQuery(currentQuery, false);
		
		// Слушатель поиска
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				// Returning false leaves submission to SearchView's default handling; filtering
				// happens only on text change.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(final String newText) {
				// The check skips queries when the text is unchanged, such as the change callback
				// that setQuery can trigger with the same text.
				if (!currentQuery.equals(newText)) {
					mMyCursorLoader.setFilter(newText);
					// swapCursor installs the new cursor and returns the old one without closing
					// it.
					mCursorAdapter.swapCursor(mMyCursorLoader.loadInBackground());
					currentQuery = newText;
					Log.i("onQueryTextChange", "getLoaderManager().restartLoader(0, null, MedicationGuideListFragment.this);");
				}
				return false;
			}
		});
	}
	
	/**
	 * Реализация Loader`а для загрузки тегов с фильтрацией
	 * @see AsyncTaskLoader
	 */
	static class MyCursorLoader extends CursorLoader {
		private String mFilter;
		
		public MyCursorLoader(final Context context, final Bundle bundle) {
			super(context);
			if (bundle != null)
				mFilter = bundle.getString("query");
			else
				mFilter = null;
		}
		
		@Override
		public Cursor loadInBackground() {
			// An empty filter, such as after the search box is cleared, returns the full tag list
			// unwrapped.
			if(mFilter == null || mFilter.length() == 0){
				return CitationLab.get(getContext()).getTags();
			}
			// Any non-empty filter wraps the full tag cursor in FilterCursorWrapper together with
			// the filter text.
			return new FilterCursorWrapper(CitationLab.get(getContext()).getTags(), mFilter, 1);
		}

		/**
		 * Only stores the text; the next loadInBackground call applies it.
		 */
		public void setFilter(final String string) {
			mFilter = string;
		}
		
	}

}
