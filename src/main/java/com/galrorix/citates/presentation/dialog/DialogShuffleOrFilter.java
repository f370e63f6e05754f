package com.galrorix.citates.presentation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Диалоговое окно для подтверждения действия - перемешать или сбросить фильтр
 */
public class DialogShuffleOrFilter extends DialogFragment
{

    /**
     * Passes only the result code to the target fragment, with a null Intent. Does nothing if no
     * target fragment was set.
     */
    private void sendResult(int resultCode)
    {
        if (getTargetFragment() == null)
        {
            return;
        }
        Intent intent = null;
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Title and text depend only on the request code. Any code other than 645456 gets the
        // reset-filter wording.
        String title;
        String text;
        // Код запроса перемешивания
        if(getTargetRequestCode() == 645456)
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
                        // Only "Да" reports RESULT_OK. "Нет" and cancelling send nothing to the
                        // target.
                        sendResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton("Нет", null);

        return builder.create();
    }
}
