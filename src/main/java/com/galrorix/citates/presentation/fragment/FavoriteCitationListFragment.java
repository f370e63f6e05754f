/*
 * Lists the saved favourite citations, each row showing text, author and tag with copy and share
 * buttons. A cursor is queried once in onCreate and queried again on every resume, and the adapter
 * turns it into rows. Tapping a row opens CitationPagerActivity with that row's 1-based position
 * and the row count. The fragment is retained, so the adapter and loader outlive activity
 * recreation.
 */
package com.galrorix.citates.presentation.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.domain.Methods;
import com.galrorix.citates.presentation.activity.CitationPagerActivity;

/**
 * Фрагмент списка избранных цитат
 */
public class FavoriteCitationListFragment extends ListFragment {
	
	/**
	 * Загрузчик цитат
	 */
	private MyCursorLoader mMyCursorLoader;
	
	/**
	 * Адаптер цитат, где данные берутся из курсора
	 */
	private CitatesCursorAdapter mCursorAdapter;
	
	/**
	 * Список
	 */
	private ListView listView;
	
	/**
	 * Создание фрагмента через newInstance
	 * @return Новый экземпляр фрагмента
	 */
	public static FavoriteCitationListFragment newInstance() {
		// No arguments bundle is attached, because nothing here reads one.
		return new FavoriteCitationListFragment();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps mCursorAdapter and mMyCursorLoader across rotation instead
		// of querying again in a new fragment.
		setRetainInstance(true);
		// The loader is never registered with a LoaderManager; its loadInBackground is called
		// directly on the calling thread to get a cursor.
		mMyCursorLoader = new MyCursorLoader(getActivity());
		// The adapter takes the first cursor, and later changeCursor calls replace and close it.
		mCursorAdapter = new CitatesCursorAdapter(getActivity(),
				mMyCursorLoader.loadInBackground());
		setListAdapter(mCursorAdapter);
	}

    /** Нажатие на цитату в списке */
	@Override
	public void onListItemClick(final ListView l, final View v, final int position,
			final long id) {
		final Intent i = new Intent(getActivity(), CitationPagerActivity.class);
		// The pager receives a 1-based index; tapping the first row sends 1.
		i.putExtra("position", position + 1);
		i.putExtra("title_name", "Избранные");
		i.putExtra("count", mCursorAdapter.getCount());
		i.putExtra("Type", "favorite");
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		listView = getListView();
		// This runs in onResume because getListView works only once the fragment's view exists.
		listView.setDivider(getResources().getDrawable(android.R.color.transparent));
		// The cursor is re-queried on every resume, so changes made in the pager show up when the
		// user returns; the previous cursor is closed.
		mCursorAdapter.changeCursor(mMyCursorLoader.loadInBackground());
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing leaves this screen with no options items from earlier fragments or the
		// activity.
		menu.clear();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Адаптер цитат, где данные берутся из курсора
	 */
	private static class CitatesCursorAdapter extends CursorAdapter {
		
		private LayoutInflater mInflater;
		Methods m;
		public CitatesCursorAdapter(final Context context, final Cursor cursor) {
			super(context, cursor,0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			m = new Methods(context);
		}
		
		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			// The holder was attached by newView, so each view passed here, new or recycled,
			// already carries one.
			final ViewHolder viewHolder = (ViewHolder) view.getTag();
			
			// Columns are looked up by name; if one is missing, getColumnIndex returns -1 and the
			// read fails.
			viewHolder.TextCitates.setText(cursor.getString(cursor.getColumnIndex("citates_name")));
			viewHolder.TextAuthor.setText(cursor.getString(cursor.getColumnIndex("citates_authore_name")));
			viewHolder.TextTag.setText(cursor.getString(cursor.getColumnIndex("citates_tag")));
			viewHolder._id = cursor.getInt(cursor.getColumnIndex("_id"));
			// The favourite toggle is hidden for every row of this list.
			viewHolder.bFavorite.setVisibility(View.GONE);
			
			// Listeners are set again on every bind and read the holder's texts at click time, so
			// a recycled view copies the row it currently shows.
			viewHolder.bCopy.setOnClickListener(new View.OnClickListener() {
				 
			    @Override
			    public void onClick(final View v) {
			        m.qClipboard(viewHolder.TextCitates.getText().toString(), viewHolder.TextAuthor.getText().toString());
			    }
			});
			
			viewHolder.bShare.setOnClickListener(new View.OnClickListener() {
				 
			    @Override
			    public void onClick(final View v) {
			        m.qShare(viewHolder.TextCitates.getText().toString(), viewHolder.TextAuthor.getText().toString());
			    }
			});
			
		}
		

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
			final ViewHolder viewHolder = new ViewHolder();
			final View view = mInflater.inflate(R.layout.list_item_citation, viewGroup, false);
			viewHolder.TextCitates = (TextView)view.findViewById(R.id.textViewContent);
			viewHolder.TextAuthor = (TextView)view.findViewById(R.id.textViewAuthor);
			viewHolder.TextTag = (TextView)view.findViewById(R.id.textViewTag);
			viewHolder.bFavorite = (ImageButton)view.findViewById(R.id.imageButton2);
			viewHolder.bCopy = (ImageButton)view.findViewById(R.id.imageButton3);
			viewHolder.bShare = (ImageButton)view.findViewById(R.id.imageButton4);
			// Focusable buttons inside a list row would take the touch focus and stop
			// onListItemClick from firing for the row.
			viewHolder.bFavorite.setFocusable(false);
			viewHolder.bCopy.setFocusable(false);
			viewHolder.bShare.setFocusable(false);
			view.setTag(viewHolder);
			
			return view;
		}
		
		/**
		 * Холдер элементов вью
		 */
		private static class ViewHolder {
			public TextView TextCitates;
			public TextView TextAuthor;
			public TextView TextTag;
			/**
			 * Holds the row id, which bindView reads with getInt.
			 */
			long _id;
			public ImageView bFavorite;
			public ImageView bCopy;
			public ImageView bShare;
		}
		

	}
	
	/**
	 * Лоадер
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
			return InnerObjectManager.get(mContext).FavoritesCitates(null);
		}

	}

}
