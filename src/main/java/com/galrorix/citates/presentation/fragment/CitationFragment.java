/*
 * Shows one citation: its text in an EditText and its author and tag in text views, sized from the
 * sFontSize preference. The citation is loaded once in onCreate from the ID argument and kept
 * across rotation by the retained instance. The Type argument decides both the options menu
 * (favorite or citation) and what tapping the author does: the biography dialog directly, or a
 * popup offering the biography or the author's citation list. The error menu item opens a mail
 * with the citation ID filled in.
 */
package com.galrorix.citates.presentation.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.entity.Author;
import com.galrorix.citates.data.entity.Citation;
import com.galrorix.citates.domain.Methods;
import com.galrorix.citates.presentation.activity.AuthorCitationListActivity;

/**
 * Фрагмент с одной цитатой
 */
public class CitationFragment extends Fragment {

	/**
	 * Argument keys; showAuthorCitations reuses them as intent extra keys when it opens
	 * AuthorCitationListActivity.
	 */
	private static final String ARGUMENT_CITATION_ID = "ID";
    private static final String ARGUMENT_TYPE = "Type";

    private EditText textViewContent;
    private TextView textViewAuthor;
	private TextView textViewTag;
	/**
	 * Loaded in onCreate; because the instance is retained, it is not reloaded when the view is
	 * rebuilt after rotation.
	 */
	private Citation mCurrentCitation;
	private SharedPreferences prefs;
	private Methods methods;
	private CitationLab lab;

    /**
     * Добавление параметров в фрагмент
     * @param citationId id цитаты для отображения в фрагменте
     * @param type режим переданного фрагмента
     */
    public static CitationFragment newInstance(Integer citationId, String type) {
        Bundle args = new Bundle();
		// putInt unboxes citationId, so a null id throws NullPointerException here.
		args.putInt(ARGUMENT_CITATION_ID, citationId);
		args.putString(ARGUMENT_TYPE, type);
		CitationFragment fragment = new CitationFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
        //Ставим флаг, что не надо пересоздавать фрагмент при повороте
		setRetainInstance(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		methods = new Methods(getActivity());

		lab = CitationLab.get(getActivity());
		int ID = getArguments().getInt(ARGUMENT_CITATION_ID);
		mCurrentCitation = lab.getCitation(ID);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_citation, parent, false);

		textViewAuthor = (TextView)v.findViewById(R.id.textViewAuthor);
		textViewContent = (EditText)v.findViewById(R.id.textViewContent);
		textViewTag = (TextView)v.findViewById(R.id.textView8);

		textViewAuthor.setText(mCurrentCitation.getAuthor());
		textViewContent.setText(mCurrentCitation.getContent());
		textViewTag.setText(mCurrentCitation.getTag());

		//При нажатии на автора - показываем меню (или инфо об авторе)
		textViewAuthor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// "textViewAuthor" is the type showAuthorCitations sends with the author's list;
				// with it the tap goes straight to the biography instead of the popup.
				if ("textViewAuthor".equals(getArguments().getString(ARGUMENT_TYPE))) {
					showAuthorBiography();
				} else {
					showPopupMenu(view);
				}
			}
		});

		setTextSize();

        return v;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items already in the menu before inflating this fragment's own set; the Type
		// argument must not be null here, or equals throws.
		menu.clear();
		if (getArguments().getString(ARGUMENT_TYPE).equals("favorite")) {
			inflater.inflate(R.menu.menu_favorite, menu);
		} else {
			inflater.inflate(R.menu.menu_citation, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.info:
				showAuthorBiography();
				return true;

			case R.id.error:
				// The mail body starts with this citation's ID so the report can be matched to it.
				methods.mSendMail("ID: " + getArguments().getInt(ARGUMENT_CITATION_ID) + " (не удалять)" + "\nОпишите найденную ошибку:\n");
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	// Диалог с краткой биографией автора
	public void showAuthorBiography() {
		// The author is looked up by the name currently shown in the author view, not by an id.
		Author author = lab.getAuthorByName(textViewAuthor.getText().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Об авторе")
		.setMessage(author.getBiography())
		.setCancelable(true)
		.setNegativeButton("ОК",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}
		);

		AlertDialog alert = builder.create();
		alert.show();
	}

	// Запуск списка цитат автора текущей цитаты
	public void showAuthorCitations() {
		// Looked up by the stored citation's author name; that author's id goes out under the same
		// "ID" key this fragment reads.
		Author author = lab.getAuthorByName(mCurrentCitation.getAuthor());
		Integer id = author.getId();
		Intent intent = new Intent(getActivity(), AuthorCitationListActivity.class);
		intent.putExtra(ARGUMENT_CITATION_ID, id);
		intent.putExtra(ARGUMENT_TYPE, "textViewAuthor");
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
    }

	private void showPopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), v);
		popupMenu.inflate(R.menu.popupmenu);
		popupMenu.setOnMenuItemClickListener(
		new PopupMenu.OnMenuItemClickListener() {           
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu1: showAuthorBiography(); return true;
					case R.id.menu2: showAuthorCitations(); return true;
					default: return false;
				}
			}
		});
		popupMenu.show();
	}


	private void setTextSize() {
		// The preference is stored as a string, and Integer.valueOf throws NumberFormatException
		// on non-numeric text. With the default "20" the content is 20sp, the author 18sp and the
		// tag 17sp.
		int textSize = Integer.valueOf(prefs.getString("sFontSize", "20"));

		textViewContent.setTextSize(textSize);
		textViewAuthor.setTextSize(textSize - 2);
		textViewTag.setTextSize(textSize - 3);
	}
}
