package com.galrorix.citates.presentation.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galrorix.citates.R;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.presentation.activity.MyCitationAddActivity;
import com.galrorix.citates.presentation.activity.MyCitationPagerActivity;
import com.galrorix.citates.presentation.adapter.MyCitationsCursorAdapter;

/**
 * Фрагмент с отображением списка цитат, создавемых пользователем
 */
public class MyCitationListFragment extends ListFragment {

	/**
	 * Адаптер цитат, где данные берутся из курсора
	 */
	private MyCitationsCursorAdapter mCursorAdapter;
	
	/**
	 * Загрузчик цитат
	 */
	private MyCursorLoader mMyCursorLoader;
	
	/**
	 * Создание фрагмента через newInstance
	 * @return Новый экземпляр фрагмента
	 */
	public static MyCitationListFragment newInstance() {
		return new MyCitationListFragment();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
		mMyCursorLoader = new MyCursorLoader(getActivity());
		// The loader's query is called directly on this thread, not through a LoaderManager.
		mCursorAdapter = new MyCitationsCursorAdapter(this, getActivity(), mMyCursorLoader.loadInBackground());
		setListAdapter(mCursorAdapter);
	}

	/** Нажатие на строку в списке */
	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Logs the row position and id.
		Log.d("position", String.valueOf(position));
		Log.d("id", String.valueOf(id));
		final Intent intent = new Intent(getActivity(), MyCitationPagerActivity.class);
		// The pager gets a 1-based position and the total row count.
		intent.putExtra("position", position + 1);
		intent.putExtra("title_name", "Мои цитаты");
		intent.putExtra("count", mCursorAdapter.getCount());
		intent.putExtra("Type", "myCitation");
		startActivity(intent);	
		getActivity().overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
		// The cursor is re-queried on every resume, so citations added or edited elsewhere show up
		// when the user returns; the previous cursor is closed.
		mCursorAdapter.changeCursor(mMyCursorLoader.loadInBackground());
	}
	
	/** Установка меню */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first leaves only this fragment's menu.
		menu.clear(); 
		inflater.inflate(R.menu.menu_list_my_citation, menu);
	}
	
	/** Нажатие на кнопку в меню */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			final Intent i = new Intent(getActivity(), MyCitationAddActivity.class);
			// The extra "add" is passed as true to the add screen.
			i.putExtra("add", true);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.act_slide_down_in, R.anim.act_slide_down_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Реализация Loader`а для загрузки цитат пользователя
	 * @see AsyncTaskLoader
	 */
	private class MyCursorLoader extends CursorLoader {
		private Context mContext;

		public MyCursorLoader(final Context context) {
			super(context);
			// The fragment is retained, so the loader keeps no activity past a rotation.
			mContext = context.getApplicationContext();
		}

		@Override
		public Cursor loadInBackground() {
			// Passes null to MyCitates.
			return InnerObjectManager.get(mContext).MyCitates(null);
		}

	}
	
}
