/*
 * Launches MainActivity on the database bundled with the app and checks the main list once loading
 * has filled it. waitFor pumps the main looper because the rows come from a background load.
 */
package com.galrorix.citates;

import static com.galrorix.citates.TestSupport.bindRow;
import static com.galrorix.citates.TestSupport.text;
import static com.galrorix.citates.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrorix.citates.presentation.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the app starts on the shipped database and lists all its citations. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Clears the singleton labs on both sides of the test, so the activity opens its database
     * afresh instead of reusing one held from another test.
     */
    @Before
    @After
    public void resetLabs() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    public void mainActivityListsTheShippedCitations() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.section_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Sixteen rows make up the whole shipped set. The first bound row must show the first
        // citation's author and content.
        assertEquals(16, list.getAdapter().getItemCount());
        View first = bindRow(list, 0);
        assertEquals("Иван Петров", text(first, R.id.textViewAuthor));
        assertEquals("Жизнь похожа на дорогу: важен не только конец пути, но и каждый шаг.",
                text(first, R.id.textViewContent));
    }
}
