/*
 * Shows an author's biography in a simple alert with a single close button. newInstance stores the
 * author id in the arguments bundle, and onCreateDialog reads it back to look the author up
 * through CitationLab, so the fragment has to be created through newInstance.
 */
package com.galrorix.citates.presentation.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.entity.Author;

/**
 * Диалоговое окно для вывода информации об авторе
 */
public class AuthorInfoDialog extends DialogFragment
{

    /**
     * Keeping the id in the arguments rather than in a field lets it survive the fragment being
     * recreated by the system.
     */
    public static AuthorInfoDialog newInstance(int id)
    {
        Bundle args = new Bundle();
        args.putInt("ID",id);
        AuthorInfoDialog fragment = new AuthorInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CitationLab citationLab = CitationLab.get(getActivity());
        Author tempAuthor = citationLab.getAuthorById(getArguments().getInt("ID"));

        return new AlertDialog.Builder(getActivity())
                .setTitle("Об авторе")
                .setMessage(tempAuthor.getBiography())
                .setNegativeButton("Закрыть",null)
                .create();
    }
}
