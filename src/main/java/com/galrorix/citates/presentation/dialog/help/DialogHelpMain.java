/*
 * Shows a two-step help dialog from the dialog_help_1 layout. The first button press swaps the
 * image and text for the second page and relabels the button. The second press cancels the dialog.
 * The step is kept in a one-element array that the click listener captures, and the target
 * fragment is cleared when state is saved.
 */
package com.galrorix.citates.presentation.dialog.help;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorix.citates.R;

@SuppressWarnings("ConstantConditions")
public class DialogHelpMain extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Strings for the second page are read through the application context's resources, taken
        // once before the listener is built.
        final Context context = getActivity().getApplication();
        final Resources mRes = context.getResources();
        // A one-element array because the anonymous listener can only capture final locals yet
        // must change this flag; it starts false, becomes true on the first click and then stays
        // true, so every later click cancels.
        final Boolean first[] = new Boolean[]{false};
        final Dialog help = new Dialog(getActivity());
        help.setTitle(R.string.help);
        help.setContentView(R.layout.dialog_help_1);

        help.findViewById(R.id.button)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!first[0]) {
                        first[0] = true;
                        ((ImageView) help.findViewById(R.id.imageView))
                                .setImageResource(R.drawable.ic_help_1);

                        ((TextView) help.findViewById(R.id.textView1))
                                .setText(mRes.getString(R.string.help_1_2));

                        ((Button) help.findViewById(R.id.button)).setText("Закрыть");
                    } else {
                        help.cancel();
                    }
                }
            });

        help.show();
        return help;
    }

    @Override // Сбрасываем целевой фрагмент вместо сохранения состояния
    public void onSaveInstanceState(Bundle outState) {
        setTargetFragment(null, -1);
    }

}
