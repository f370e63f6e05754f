/*
 * Drives the settings flow through the UI. Choosing Settings in the drawer must start Prefs, where
 * the buttons checkbox starts off and the font size starts at 20. Toggling the checkbox and
 * picking the seventh size must store sShow_buttons as true and sFontSize as "28" in the default
 * preferences. Opening the first citation of the full list must then show a pager with prev and
 * next buttons and content text at 28sp.
 */
package com.galrorix.citates;

import static com.galrorix.citates.TestSupport.bindRow;
import static com.galrorix.citates.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorix.citates.presentation.activity.CitationPagerActivity;
import com.galrorix.citates.presentation.activity.MainActivity;
import com.galrorix.citates.presentation.activity.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen from the drawer, and the pager following its two settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    @After
    public void resetLabs() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsAreShownStoredAndReachThePager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = main.findViewById(R.id.navigation);
        // Selecting the item runs the drawer's listener; Robolectric records the started intent
        // instead of launching it.
        navigation.getMenu().performIdentifierAction(R.id.settings, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Prefs.class.getName(), settings.getComponent().getClassName());
        // Prefs is built from the recorded intent, so it starts exactly as the drawer asked.
        Prefs prefs = Robolectric.buildActivity(Prefs.class, settings).setup().get();

        CheckBoxPreference buttons = (CheckBoxPreference) prefs.findPreference("sShow_buttons");
        ListPreference size = (ListPreference) prefs.findPreference("sFontSize");
        assertFalse(buttons.isChecked());
        assertEquals("20", size.getValue());
        ListView list = prefs.getListView();
        // Item 0 is the buttons checkbox, which a click flips to true; item 1 is the font size
        // list, which opens a choice dialog.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        android.app.AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 6 is the seventh entry, which the assertion below expects to be stored as "28".
        shadowOf(sizes).clickOnItem(6);
        // The item click posts the dismiss to the dialog's decor view, which the host never runs.
        sizes.dismiss();
        // Idling the main looper runs the pending work, so the preference changes are stored
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(stored.getBoolean("sShow_buttons", false));
        assertEquals("28", stored.getString("sFontSize", null));

        RecyclerView all = main.findViewById(R.id.section_list);
        // 16 is the full citation count, so the wait ends only when the whole list is loaded.
        waitFor(() -> all.getAdapter().getItemCount() == 16);
        bindRow(all, 0).findViewById(R.id.linearMain).performClick();
        CitationPagerActivity pager = Robolectric.buildActivity(CitationPagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.buttonPrev).getVisibility());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.buttonNext).getVisibility());
        ViewPager viewPager = pager.findViewById(R.id.viewPaggg);
        TextView content = viewPager.getChildAt(0).findViewById(R.id.textViewContent);
        // getTextSize is in pixels, so 28sp is scaled by scaledDensity; at a density of 1 the
        // expected size is 28.0.
        assertEquals(28 * pager.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01);
    }
}
