/*
 * Shows a help dialog built from the dialog_help_2 layout whose button cancels it, and clears the
 * target fragment when state is saved instead of storing anything.
 */
package com.galrorix.citates.presentation.dialog.help;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.galrorix.citates.R;

@SuppressWarnings("ConstantConditions")
public class DialogHelpCitationView extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog help = new Dialog(getActivity());
        help.setTitle(R.string.help);
        help.setContentView(R.layout.dialog_help_2);

        help.findViewById(R.id.button)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    help.cancel();
                }
            });

        // The dialog is shown here as well as returned, so the fragment hosts this same Dialog
        // object.
        help.show();
        return help;
    }

    @Override // Сбрасываем целевой фрагмент вместо сохранения состояния
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
    }

}
