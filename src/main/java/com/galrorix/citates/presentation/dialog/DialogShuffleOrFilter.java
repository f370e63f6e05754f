/*
 * Asks the user to confirm either a shuffle of the citation list or a reset of the filter, and
 * reports a "yes" back to the fragment that opened it. The caller must set a target fragment and
 * request code before showing it. The request code picks the wording and is passed back unchanged,
 * so the target can tell which action was confirmed. "No" just closes the dialog and sends
 * nothing.
 */
package com.galrorix.citates.presentation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.galrorix.citates.presentation.fragment.CitationListFragment;

/**
 * Диалоговое окно для подтверждения действия - перемешать или сбросить фильтр
 */
public class DialogShuffleOrFilter extends DialogFragment
{

    /**
     * Delivers the answer straight through the target's onActivityResult, with no Intent data.
     * Without a target fragment, the answer is dropped silently.
     */
    private void sendResult(int resultCode)
    {
        if (getTargetFragment() == null)
        {
            return;
        }
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Title and text depend only on the request code. Any code other than DIALOG_SHUFFLE gets
        // the reset-filter wording.
        String title;
        String text;
        // Код запроса перемешивания
        if(getTargetRequestCode() == CitationListFragment.DIALOG_SHUFFLE)
        {
            title = "Перемешивание";
            text = "Вы действительно хотите перемешать список цитат?\n(изменения можно будет вернуть через меню опций)";
        }
        else
        {
            title = "Сброс фильтра";
            text = "Вы действительно хотите сбросить фильтр?\n(Его можно будет настроить снова через меню опций)";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("Да", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Only the positive answer is reported, as RESULT_OK. The target gets no
                        // callback on "No" or on cancel.
                        sendResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton("Нет", null);

        return builder.create();
    }
}
