/*
 * Lets the user pick one of 40 numbered themes from a grid of image buttons, and marks the current
 * choice and each tapped choice with a tick. Buttons are found at run time by their resource
 * names, "imageButton1" to "imageButton40". A tap passes the theme number to the hosting activity
 * through qChangeTheme. The host must therefore be a MainActivity, and the layout must contain all
 * 40 ids.
 */
package com.galrorix.citates.presentation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import com.galrorix.citates.R;
import com.galrorix.citates.presentation.Themes;
import com.galrorix.citates.presentation.activity.MainActivity;

/**
 * Диалоговое окно выбора темы
 */
public class DialogThemeChanger extends DialogFragment
{
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The application context supplies the package name and resources needed for the
        // name-based id lookups.
        Context context = getActivity().getApplication();
        final String packageName = context.getPackageName();
        final Resources resources = context.getResources();

        final View dialogThemeView = getActivity().getLayoutInflater().inflate(R.layout.dialog_theme, null);

        // Ticks the button of the theme currently in use; for example, theme 7 resolves
        // "imageButton7".
        ImageButton curButton = (ImageButton) dialogThemeView.findViewById(
                resources.getIdentifier("imageButton" + Themes.getNumTheme(), "id",packageName));
        curButton.setImageResource(R.drawable.ic_done_white);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Выберите тему:");

        for (int inc = 1; inc <= 40; inc++)
        {
            dialogThemeView.findViewById(
                    resources.getIdentifier("imageButton" + inc, "id",packageName)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clears every tick first, so only the tapped button carries the mark
                    // afterwards.
                    for (int inc = 1; inc <= 40; inc++)
                    {
                        ((ImageButton) dialogThemeView.findViewById(
                                resources.getIdentifier("imageButton" + inc,
                                        "id",packageName))).setImageResource(R.drawable.ic_transparent);
                    }
                    ((ImageButton) v).setImageResource(R.drawable.ic_done_white);
                    String sId = resources.getResourceEntryName(v.getId());

                    // Номер темы следует за префиксом "imageButton"
                    int numTheme = Integer.valueOf(sId.substring(11, sId.length()));
                    ((MainActivity)getActivity()).qChangeTheme(numTheme);
                }
            });
        }

        builder.setView(dialogThemeView);

        return builder.create();
    }
}
