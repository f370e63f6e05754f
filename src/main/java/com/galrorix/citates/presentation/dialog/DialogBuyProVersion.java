/*
 * Shows a custom layout that invites the user to the PRO version. Its only action is a button in
 * that layout, which hands off to Methods.mGoToGooglePlayPro with the hosting activity. The dialog
 * adds no buttons of its own.
 */
package com.galrorix.citates.presentation.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.galrorix.citates.R;
import com.galrorix.citates.domain.Methods;

/**
 * Диалоговое окно позволяющее перейти в PRO версию
 */
public class DialogBuyProVersion extends DialogFragment
{
    public static DialogBuyProVersion newInstance(){
        return new DialogBuyProVersion();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The parent is null because AlertDialog supplies the container once the view is set on
        // the builder.
        View needBuy = getActivity().getLayoutInflater().inflate(R.layout.dialog_buy_pro_version,null);

        Button bGoToPro = (Button) needBuy.findViewById(R.id.bGoToPro);
        bGoToPro.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new Methods is built on each click around the current activity. Nothing here
                // dismisses the dialog, so it stays open after the call.
                new Methods(getActivity()).mGoToGooglePlayPro();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(needBuy);

        return builder.create();
    }
}
