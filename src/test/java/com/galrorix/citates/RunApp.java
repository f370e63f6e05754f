/*
 * Starts MainActivity as the launcher would and prints its toolbar title, up to five rows of
 * author and content, and the total count. It asserts nothing, so it works as a manual run of the
 * app rather than a check.
 */
package com.galrorix.citates;

import static com.galrorix.citates.TestSupport.bindRow;
import static com.galrorix.citates.TestSupport.text;
import static com.galrorix.citates.TestSupport.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.galrorix.citates.presentation.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the app (README): MainActivity started from the manifest's launcher intent, its
 * toolbar title and the first citations of the list printed. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() {
        // Uses the package manager's launch intent, so the activity receives the intent the
        // manifest's launcher entry produces.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.section_list);
        // The list fills after setup returns, so counting before this wait could report 0 items.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        System.out.println("== " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle() + " ==");
        int count = list.getAdapter().getItemCount();
        // Math.min caps the output at five rows, or fewer when the list is shorter.
        for (int i = 0; i < Math.min(5, count); i++) {
            View row = bindRow(list, i);
            System.out.println(text(row, R.id.textViewAuthor) + ": " + text(row, R.id.textViewContent));
        }
        System.out.println("(" + count + " citations)");
    }
}
