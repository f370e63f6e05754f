/*
 * Shows a list of citations in a RecyclerView fed by cursor loaders. The Type argument picks a
 * mode (tag, author or all) that sets the title, subtitle, options menu and the query of the
 * default loader. Menu items either restart a loader directly or open a dialog with this fragment
 * as target; dialog results come back through onActivityResult, which restarts the shuffle or
 * unfilter loader or reloads filtered data from CitationLab. Each loader result reaches the one
 * retained adapter in onLoadFinished, which also closes the progress spinner shown while loading.
 */
package com.galrorix.citates.presentation.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrorix.citates.R;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.domain.loader.CitationsListLoader;
import com.galrorix.citates.domain.loader.CitationsShuffleLoader;
import com.galrorix.citates.domain.loader.CitationsUnFilterLoader;
import com.galrorix.citates.domain.loader.CitationsUnShuffleLoader;
import com.galrorix.citates.presentation.ShowModes;
import com.galrorix.citates.presentation.activity.CitationPagerActivity;
import com.galrorix.citates.presentation.adapter.CitationsCursorAdapter;
import com.galrorix.citates.presentation.dialog.AuthorInfoDialog;
import com.galrorix.citates.presentation.dialog.DialogShuffleOrFilter;
import com.galrorix.citates.presentation.dialog.FilterCitationsDialog;

/**
 * Фрагмент с массивом цитат
 */
public class CitationListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = CitationListFragment.class.getSimpleName();
    /**
     * Request codes for the target-fragment dialogs. They are compared in onActivityResult, and
     * DialogShuffleOrFilter picks its wording by DIALOG_SHUFFLE.
     */
    public static final int DIALOG_SHUFFLE = 645456;
    private static final int DIALOG_FILTER = 612422;
    private static final int DIALOG_UNFILTER = 123456;
    /**
     * Loader ids; onCreateLoader maps each one to its loader class, and id 0 and any unknown id
     * both get CitationsListLoader.
     */
    private static final int LOADER_ALL_CITATIONS = 0;
    private static final int LOADER_SHUFFLE = 1;
    private static final int LOADER_UNSHUFFLE = 2;
    private static final int LOADER_UNFILTER = 3;
    private static final String ARGUMENT_ID = "ID";
    private static final String ARGUMENT_TYPE = "Type";
    private CitationLab lab;
    private RecyclerView recyclerView;
    private CitationsCursorAdapter adapter;
    /**
     * Set once in onCreate from the Type argument and used for the menu and the default loader.
     */
    private ShowModes currentMode;
    private InnerDbOpenHelper mInnerDbOpenHelper;
    private String mType;
    /**
     * Stays empty in the all mode; in the tag mode it holds the tag title, yet it is still passed
     * to the pager under the "author" key.
     */
    private String subtitleText = "";
    /**
     * Null until onActivityCreated runs, which is why every use checks for null first.
     */
    private ProgressDialog mProgressDialog;

    public static CitationListFragment newInstance(int ID, String type) {
        CitationListFragment mFragment = new CitationListFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, ID);
        args.putString(ARGUMENT_TYPE, type);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true); //не пересоздавать на каждое изменение конфигурации


        mInnerDbOpenHelper = new InnerDbOpenHelper(getActivity());
        lab = CitationLab.get(getActivity());
        // The adapter is created once here; because the instance is retained, the RecyclerView
        // rebuilt after rotation gets the same adapter with its data.
        adapter = new CitationsCursorAdapter(getActivity(), mInnerDbOpenHelper);

        // A missing type defaults to "all". "textViewAuthor" (the author popup) lists the author's
        // citations too; any other value gives ShowModes.ALL.
        mType = getArguments().getString(ARGUMENT_TYPE, "all");

        if (mType.equals("tag")) {
            currentMode = ShowModes.TAG;
        } else if (mType.equals("author") || mType.equals("textViewAuthor")) {
            currentMode = ShowModes.AUTHOR;
        } else {
            currentMode = ShowModes.ALL;
        }


        if (currentMode == ShowModes.TAG) {
            getActivity().setTitle("Цитаты по тегу");
            // The ID argument is read as a tag id or as an author id depending on the mode; in the
            // all mode it is not used here and the title is left unchanged.
            subtitleText = lab.getTagById(getArguments().getInt(ARGUMENT_ID)).getTitle();
        } else if (currentMode == ShowModes.AUTHOR) {
            getActivity().setTitle("Цитаты автора");
            subtitleText = lab.getAuthorById(getArguments().getInt(ARGUMENT_ID)).getName();
        }

        // Any failure, such as the activity not being an AppCompatActivity or having no action
        // bar, is logged and the subtitle is skipped.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(subtitleText);
        } catch (Exception e) {
            Log.d("Exception", e.getMessage());
        }


        // Задаем действие при нажатии на цитату
        adapter.setOnItemClickListener(new CitationsCursorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), CitationPagerActivity.class);
                intent.putExtra("Idee", getArguments().getInt(ARGUMENT_ID));
                // The pager gets a one-based position: the first row, adapter position 0, is sent
                // as 1, while the ID goes under the "Idee" key.
                intent.putExtra("position", (position + 1));
                intent.putExtra("Type", getArguments().getString(ARGUMENT_TYPE));
                intent.putExtra("author", subtitleText);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_left_out);
            }
        });
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_fragment_citation_list, parent, false);
		recyclerView = (RecyclerView)v.findViewById(R.id.section_list);

        // The list's own size does not depend on its content, which lets RecyclerView avoid
        // relaying out the whole view when items change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

		recyclerView.setAdapter(adapter);

		return v;
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built for every activity the retained fragment joins, so the spinner never shows in a
        // destroyed one.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Загрузка...\nПожалуйста, подождите");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader creates CitationsListLoader with these arguments only when no loader with id
        // 0 exists yet; otherwise it reuses that loader and redelivers its last cursor.
        getLoaderManager().initLoader(LOADER_ALL_CITATIONS, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the fragment resumes, so the rows redraw from the adapter's
        // current data after returning from the pager.
        adapter.notifyDataSetChanged();
    }


    // Создаем Меню
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The tag mode adds no items; the author and all modes inflate their own menus.
        switch(currentMode) {
            case TAG: break;
            case AUTHOR:
                inflater.inflate(R.menu.menu_author_citations, menu);
                break;
            case ALL:
                inflater.inflate(R.menu.menu_main, menu);
                break;
        }
    }
    
    // Обработчик нажатий в меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Показываем информацию об авторе
            case (R.id.info):
                // Looks up the author by the ID argument and passes that author's id to the
                // dialog, with this fragment as its target.
                AuthorInfoDialog authorInfoDialog = AuthorInfoDialog.newInstance(lab.getAuthorById(getArguments().getInt(ARGUMENT_ID)).getId());
                authorInfoDialog.setTargetFragment(this, 0);
                authorInfoDialog.show(getActivity().getSupportFragmentManager(), null);
                return true;

            // Перемешать все цитаты
            case R.id.shuffle:
                DialogShuffleOrFilter dialogShuffleOrFilter = new DialogShuffleOrFilter();
                // An OK result comes back to onActivityResult under this code and restarts
                // LOADER_SHUFFLE.
                dialogShuffleOrFilter.setTargetFragment(this, DIALOG_SHUFFLE);
                dialogShuffleOrFilter.show(getActivity().getSupportFragmentManager(), null);
                return true;

            // Вернуть все цитаты на свои места
            case R.id.unShuffle:
                if (mProgressDialog != null) {
                    // The spinner stays up until onLoadFinished cancels it when the unshuffle
                    // cursor arrives.
                    mProgressDialog.show();
                }

                // This runs CitationsUnShuffleLoader. restartLoader discards any earlier result for
                // that id.
                getLoaderManager().restartLoader(LOADER_UNSHUFFLE, null, this);

                return true;

            // Выбрать цитаты для показа в виде массива
            case R.id.sort :
                FilterCitationsDialog filterCitatesFragment = FilterCitationsDialog.newInstance();
                // A result under this code reaches the filter branch of onActivityResult, which
                // reloads from CitationLab without a loader.
                filterCitatesFragment.setTargetFragment(this, DIALOG_FILTER);
                filterCitatesFragment.show(getActivity().getSupportFragmentManager(), null);
                return true;

            // Вернуть все цитаты
            case R.id.unSort:
                DialogShuffleOrFilter dialogUnfilter = new DialogShuffleOrFilter();
                // Reuses the shuffle dialog class; the DIALOG_UNFILTER code sends its OK result to
                // the unfilter loader.
                dialogUnfilter.setTargetFragment(this, DIALOG_UNFILTER);
                dialogUnfilter.show(getActivity().getSupportFragmentManager(), null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
	// Реакция на выбор в диалогах
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The spinner is shown before branching; the two loader branches leave it for
        // onLoadFinished to close, while the filter branch closes it itself.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }

	    if (resultCode == Activity.RESULT_OK && requestCode == DIALOG_SHUFFLE) {
            getLoaderManager().restartLoader(LOADER_SHUFFLE, null, this);

        } else if (resultCode == Activity.RESULT_OK && requestCode == DIALOG_UNFILTER) {
            getLoaderManager().restartLoader(LOADER_UNFILTER, null, this);

        // filter
        } else if (resultCode == Activity.RESULT_OK || requestCode == DIALOG_FILTER) {
            // The same adapter, so a tapped row still opens the pager.
			adapter.setData(lab.reloadCitations());
			recyclerView.setAdapter(adapter);
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			Toast.makeText(getActivity(), "Фильтр применен", Toast.LENGTH_SHORT).show();
		}
	}



    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        Log.d(TAG, "onCreateLoader " + loaderId);
        CursorLoader loader;

        // Only the default loader uses the fragment arguments and the mode; the shuffle, unshuffle
        // and unfilter loaders are built with null arguments.
        switch (loaderId) {
            case LOADER_SHUFFLE:
                loader = new CitationsShuffleLoader(getActivity(), null);
                break;

            case LOADER_UNSHUFFLE:
                loader = new CitationsUnShuffleLoader(getActivity(), null);
                break;

            case LOADER_UNFILTER:
                loader = new CitationsUnFilterLoader(getActivity(), null);
                break;

            case LOADER_ALL_CITATIONS:
            default:
                loader = new CitationsListLoader(getActivity(), getArguments(), currentMode);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished " + loader.getId());

        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }

        // Every loader's cursor, whatever its id, replaces the adapter's data, so the list shows
        // whichever result finished last.
        adapter.setData(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
