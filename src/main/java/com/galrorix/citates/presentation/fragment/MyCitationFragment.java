/*
 * Shows one user-written citation, looked up by the "ID" argument when the fragment is created,
 * with the author in a TextView and the content in an EditText. Text sizes come from the
 * "sFontSize" preference when the view is built. onClick runs the m helpers for the copy or share
 * button ids and ignores any other id. The fragment is retained, so the loaded citation survives
 * rotation without a second lookup.
 */
package com.galrorix.citates.presentation.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.data.entity.MyCitation;
import com.galrorix.citates.domain.Methods;

/**
 * Фрагмент цитаты пользователя
 */
public class MyCitationFragment extends Fragment implements View.OnClickListener {

	private TextView author;
	private EditText content;
	private SharedPreferences prefs;
	private MyCitation mCitation;
	private Methods m;
	
	/**
	 * Создание фрагмента через newInstance
	 * @param citationId ID цитаты, которую следует отобразить
	 * @param type тип отображаемых цитат
	 * @return Новый экземпляр фрагмента
	 */
	public static MyCitationFragment newInstance(final Integer citationId, final String type) {
		final Bundle args = new Bundle();
		// The Integer is unboxed here, so a null citationId throws NullPointerException.
		args.putInt("ID", citationId);
		args.putString("Type", type);
		final MyCitationFragment fragment = new MyCitationFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
		m = new Methods(getActivity());
		// Runs once per retained instance, so edits saved elsewhere are not read again by this
		// fragment.
		mCitation = InnerObjectManager.get(getActivity()).getMyCitate(getArguments()
				.getInt("ID"));
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_citation, parent, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		
		author = (TextView) v.findViewById(R.id.textViewAuthor);
		content = (EditText) v.findViewById(R.id.textViewContent);
		
		author.setText(mCitation.getAuthor());
		content.setText(mCitation.getContent());

		// This element of the shared citation layout is hidden on this screen.
		v.findViewById(R.id.textView8).setVisibility(View.GONE);
		
		setTextSize();
		
		return v;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()){
			case R.id.buttonCopy:
				m.qClipboard(mCitation.getContent(), mCitation.getAuthor());
				break;
			case R.id.buttonShare:
				m.qShare(mCitation.getContent(), mCitation.getAuthor());
				break;
		}
	}
	
	/** Установка меню */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_my_citation, menu);
	}
	
	/** Нажатие на пункт меню */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/** Установка размера текста */
	private void setTextSize() {
		// The preference is stored as a string, so a non-numeric value makes Integer.valueOf
		// throw. With the default "20", the content is 20 and the author 18.
		final int textSize = Integer.valueOf(prefs.getString("sFontSize", "20"));
		content.setTextSize(textSize);
		author.setTextSize(textSize - 2);
	}
	
}
