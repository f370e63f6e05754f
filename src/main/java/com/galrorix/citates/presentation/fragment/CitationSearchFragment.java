package com.galrorix.citates.presentation.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorix.citates.R;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.presentation.activity.CitationPagerActivity;
import com.galrorix.citates.presentation.adapter.CitationsCursorAdapter;

/**
 * Фрагмент с поиском цитат по тексту, указанному пользователем
 */
public class CitationSearchFragment extends Fragment {
	
	/**
	 * Строка ввода
	 */
	private EditText etSearch;

	/**
	 * Список
	 */
	private RecyclerView recyclerView;
	
	/**
	 * Лейаут с картинкой и текстом (во время поиска и если ничего не найдено)
	 */
	private LinearLayout linearInfo;
	
	/**
	 * Картинка (во время поиска и если ничего не найдено)
	 */
	private ImageView ivInfo;
	
	/**
	 * Инструменты для работы с БД
	 */
	private InnerDbOpenHelper mInnerDbOpenHelper;
	
	/**
	 * Объект доступа к цитатам
	 */
	private CitationLab lab;
	
	/**
	 * Текст (во время поиска и если ничего не найдено)
	 */
	private TextView tvInfo;
	
	/**
	 * Адаптер цитат, где данные берутся из курсора
	 */
	private CitationsCursorAdapter citationsCursorAdapter;
	
	/**
	 * Фоновый поток для поиска цитат
	 */
	private CitationSearcherTask mCitationSearcherTask;
	
	/**
	 * Создание фрагмента через newInstance
	 * @return Новый экземпляр фрагмента
	 */
	public static CitationSearchFragment newInstance() {
		// The arguments bundle is left empty so getArguments() is non-null in the item click
		// handler; its "ID" lookup then yields 0.
		final CitationSearchFragment fragment = new CitationSearchFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lab is read by the background search task, so it must be set before any search can
		// start.
		lab = CitationLab.get(getActivity());
		mInnerDbOpenHelper = new InnerDbOpenHelper(getActivity());
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_citation_search, parent, false);
		
		etSearch = (EditText) v.findViewById(R.id.etSearch);
		recyclerView = (RecyclerView) v.findViewById(R.id.section_list);
		linearInfo = (LinearLayout) v.findViewById(R.id.linearInfo);
		ivInfo = (ImageView) v.findViewById(R.id.ivInfo);
		tvInfo = (TextView) v.findViewById(R.id.tvInfo);
		
		// Item changes do not change the RecyclerView's own size, so it can skip relayout of
		// itself.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		// Нажатие на кнопку поиска
		v.findViewById(R.id.ibSeacrh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Trimmed text with length 0 or 1 is rejected, e.g. "  a " becomes "a" and only
				// shows the toast.
				final String stringSearch = etSearch.getText().toString().trim();
				if (stringSearch.length() <= 1) {
					Toast.makeText(getActivity(), "Введите текст в строку поиска", Toast.LENGTH_SHORT).show();
				} else {
					// An AsyncTask can be executed only once, so each search gets a new task; only
					// the latest one is kept for cancelling.
					mCitationSearcherTask = new CitationSearcherTask();
					mCitationSearcherTask.execute(stringSearch);
				}
			}
		});
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled task does not run onPostExecute, so no results are bound to a paused
		// fragment.
		if (mCitationSearcherTask != null)
			mCitationSearcherTask.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter stays null until the first search that finds something.
		if (citationsCursorAdapter != null)
			citationsCursorAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Выделяет запрос поиска
	 * @param inString Исходная строка
	 * @param partToSelect Фрагмент для выделения
	 * @return Строка с выделением
	 */
	public Spannable selectQueryText(final String inString, final String partToSelect) {
		final Spannable spanText = new SpannableString(inString);
		int start = 0;
		int finish = 0;
		while (start != -1) {
			// The search resumes at the end of the previous match, so matches never overlap.
			start = inString.toLowerCase().indexOf(partToSelect.toLowerCase(), finish);
			finish = start  + partToSelect.toLowerCase().length();
			// The last pass finds nothing (-1) and ends the loop without adding a span.
			if (start != -1)
				spanText.setSpan(new StyleSpan(Typeface.BOLD), start, finish, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanText;
	}
	
	/**
	 * Фоновый поток для поиска цитат
	 */
	private class CitationSearcherTask extends AsyncTask<String, Void, Cursor> {
		private String query;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The old results are detached first, so they are not shown while the new search runs.
			recyclerView.setAdapter(null);
			recyclerView.setVisibility(View.GONE);
			tvInfo.setText("Идет поиск...");
			ivInfo.setImageResource(R.drawable.ic_search);
			linearInfo.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Cursor doInBackground(final String... params) {
			// Runs off the main thread; params[0] is the trimmed query from the click handler.
			query = params[0];
			return lab.getCitationsCursorByContent(params[0]);
		}
		
		@Override
		protected void onPostExecute(final Cursor resultCursor) {
			super.onPostExecute(resultCursor);
			if (resultCursor.getCount() != 0) {
				linearInfo.setVisibility(View.GONE);
				// A fresh adapter is built for each result so the click handler belongs to this
				// result set.
				// Each row shows its text with the query in bold.
				citationsCursorAdapter = new CitationsCursorAdapter(getActivity(), mInnerDbOpenHelper) {
					@Override
					public void onBindViewHolder(final ViewHolder vHolder, final int position) {
						super.onBindViewHolder(vHolder, position);
						final TextView content = (TextView) vHolder.itemView.findViewById(R.id.textViewContent);
						content.setText(selectQueryText(content.getText().toString(), query));
					}
				};
				citationsCursorAdapter.setOnItemClickListener(new CitationsCursorAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(final int position) {
						final Intent intent = new Intent(getActivity(), CitationPagerActivity.class);
						intent.putExtra("Idee", getArguments().getInt("ID"));
						// The pager gets a 1-based position.
						intent.putExtra("position", position + 1);
						intent.putExtra("Type", "search");
						intent.putExtra("author", "");
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
					}
				});
				citationsCursorAdapter.setData(resultCursor);
				recyclerView.setAdapter(citationsCursorAdapter);
				recyclerView.setVisibility(View.VISIBLE);
			}
			
			// Нет таких цитат
			else {
				// The info layout is still visible from onPreExecute; only its image and text
				// change.
				ivInfo.setImageResource(R.drawable.ic_404);
				tvInfo.setText("Ничего не найдено!");
				resultCursor.close();
			}
		}
	}
}
