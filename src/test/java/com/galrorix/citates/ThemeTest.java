/*
 * Checks theme handling through the numTheme preference and the colours the activity applies. The
 * toolbar background must equal the colour resource named actionBarColor followed by the theme
 * number. The drawer item text must be one of two greys, chosen by whether the theme number is
 * below 21. The dialog test taps a theme button and expects the controller to hold a new activity
 * instance in that theme. The list test seeds a favourite and an own citation so that every drawer
 * list has a row, then walks those lists in themes 5 and 25.
 */
package com.galrorix.citates;

import static com.galrorix.citates.TestSupport.bindRow;
import static com.galrorix.citates.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.presentation.activity.AuthorCitationListActivity;
import com.galrorix.citates.presentation.activity.MainActivity;
import com.galrorix.citates.presentation.dialog.DialogThemeChanger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The theme dialog, the recreated activity in the chosen theme, list screens in both kinds. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * The application context, used both for preferences and for resolving resource ids by name.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetLabs() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    public void themeDialogStoresTheTappedThemeAndRecreatesInIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // With no numTheme stored, the activity uses theme 1 and the darker drawer text colour.
        assertColours(activity, 1, "#404040");
        NavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(R.id.change_theme, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The theme dialog is found by type among all fragments rather than by a tag.
        DialogFragment themes = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogThemeChanger) themes = (DialogFragment) f;
        Dialog dialog = themes.getDialog();
        // Buttons imageButton1 to imageButton40 are resolved by name. Only the current theme's
        // button, number 1 here, shows the done mark; all the others show the transparent image.
        for (int n = 1; n <= 40; n++) {
            ImageButton button = dialog.findViewById(button(n));
            assertEquals(n == 1 ? R.drawable.ic_done_white : R.drawable.ic_transparent,
                    shadowOf(button.getDrawable()).getCreatedFromResId());
        }

        // Tapping button 27 stores the number as the string "27" and recreates the activity, after
        // which the controller holds a different instance.
        dialog.findViewById(button(27)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("27", PreferenceManager.getDefaultSharedPreferences(app).getString("numTheme", null));
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        // Theme 27 is 21 or above, so the drawer text uses the lighter grey, the same rule the
        // second test applies.
        assertColours(recreated, 27, "#b7b7b7");
    }

    @Test
    public void listScreensOpenInALightAndADarkTheme() {
        // Rows are inserted directly through the helper so that the favourites and own-citations
        // lists are not empty. The waits on a count above zero further down depend on this.
        InnerDbOpenHelper inner = new InnerDbOpenHelper(app);
        inner.insertFavorite(1, "Жизнь похожа на дорогу", "Иван Петров", "Жизнь");
        inner.insertMyCitates("Моя цитата", "Я");
        // 5 and 25 fall on either side of 21, the number at which the expected drawer text colour
        // switches.
        for (int theme : new int[]{5, 25}) {
            // showHelp1 is set to true so the first-start help does not open over the lists.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("numTheme", "" + theme)
                    .putBoolean("showHelp1", true).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertColours(activity, theme, theme < 21 ? "#404040" : "#b7b7b7");
            RecyclerView all = activity.findViewById(R.id.section_list);
            waitFor(() -> all.getAdapter().getItemCount() == 16);
            // Binding one row runs the adapter's binding code in the current theme, so a failure
            // there surfaces for that theme.
            bindRow(all, 0);
            NavigationView navigation = activity.findViewById(R.id.navigation);
            for (int item : new int[]{R.id.authors, R.id.tags, R.id.favorite_citations, R.id.user_citations}) {
                navigation.getMenu().performIdentifierAction(item, 0);
                shadowOf(Looper.getMainLooper()).idle();
                ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
                ListView view = list.getListView();
                waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
                // getView with a null convertView forces a fresh row to be inflated in the current
                // theme.
                assertNotNull(view.getAdapter().getView(0, null, view));
                if (item == R.id.tags) {
                    // Only the tags list is followed further. Clicking its first row starts a tag
                    // list, which is built from the recorded intent.
                    list.onListItemClick(view, null, 0, list.getListAdapter().getItemId(0));
                    Intent tag = shadowOf(activity).getNextStartedActivity();
                    Activity tagList = Robolectric.buildActivity(AuthorCitationListActivity.class, tag).setup().get();
                    RecyclerView rows = tagList.findViewById(R.id.section_list);
                    // The first tag holds four citations in the shipped data.
                    waitFor(() -> rows.getAdapter().getItemCount() == 4);
                    bindRow(rows, 0);
                    // A null drawer text skips the navigation check, so this screen is checked
                    // only for its toolbar colour.
                    assertColours(tagList, theme, null);
                }
            }
        }
    }

    private void assertColours(Activity activity, int theme, String drawerText) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The colour resource is looked up by name, for example actionBarColor27 for theme 27. The
        // toolbar background must be a ColorDrawable, or the cast throws.
        int colour = ContextCompat.getColor(app, app.getResources().getIdentifier("actionBarColor" + theme, "color", app.getPackageName()));
        assertEquals(colour, ((ColorDrawable) toolbar.getBackground()).getColor());
        if (drawerText == null) return;
        NavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(Color.parseColor(drawerText), navigation.getItemTextColor().getDefaultColor());
    }

    private int button(int n) {
        // Resolves imageButton followed by n to a view id through the resources, so imageButton27
        // gives the id for theme 27's button.
        return app.getResources().getIdentifier("imageButton" + n, "id", app.getPackageName());
    }
}
