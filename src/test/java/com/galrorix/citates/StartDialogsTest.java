/*
 * Drives MainActivity under Robolectric through a series of launches and reads the default shared
 * preferences to check what each launch records and shows. The keys involved are showHelp1,
 * openCount and mReview: tests either seed them before a launch or inspect them after it. The labs
 * are dropped around every test, so no database singleton carries over from another test. The main
 * looper is idled after launches so that posted dialog and fragment work has run before the
 * assertions. The open helper builds one launch, returns its rate dialog if one is showing, and
 * tears the launch down otherwise.
 */
package com.galrorix.citates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.galrorix.citates.presentation.activity.MainActivity;
import com.galrorix.citates.presentation.fragment.AuthorListFragment;
import com.galrorix.citates.presentation.fragment.CitationListFragment;
import com.galrorix.citates.presentation.fragment.FavoriteCitationListFragment;
import com.galrorix.citates.presentation.fragment.MyCitationListFragment;
import com.galrorix.citates.presentation.fragment.TagListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start beyond the list: first-start help, the open counter, the rate dialog, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {

    /**
     * These are the same default preferences the activity reads and writes, so a test can set keys
     * before a launch and check them afterwards.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Runs both before and after each test. The labs are process-wide singletons, and clearing
     * them on both sides keeps one test's database from reaching the next.
     */
    @Before
    @After
    public void resetLabs() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    public void firstStartShowsTwoPageHelpOnceAndRotationDoesNotCount() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A dialog fragment is attached through an asynchronous fragment transaction, so the
        // looper is idled before the help fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("dialog_help");
        Dialog dialog = help.getDialog();
        assertTrue(dialog.isShowing());
        // The page-one text is kept so the test can show that the first tap replaced it with the
        // page-two string rather than starting on that string.
        String page1 = ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
        // On page one, this button advances the help to page two instead of closing it.
        dialog.findViewById(R.id.button).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.help_1_2),
                ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        assertFalse(page1.equals(RuntimeEnvironment.getApplication().getString(R.string.help_1_2)));
        // On page two the same button shows its last-page caption, and the second tap dismisses
        // the dialog.
        assertEquals("Закрыть", ((TextView) dialog.findViewById(R.id.button)).getText().toString());
        dialog.findViewById(R.id.button).performClick();
        assertFalse(dialog.isShowing());
        // Closing the help stores it as seen, and this first launch has already been counted once.
        assertTrue(prefs.getBoolean("showHelp1", false));
        assertEquals(1, prefs.getInt("openCount", 0));

        // A rotation keeps the count; a new start counts and shows no help.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("openCount", 0));
        // The first launch is fully torn down so that the next build is a separate start, with the
        // help already marked as seen.
        controller.pause().stop().destroy();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("openCount", 0));
        // Because showHelp1 is now true, the second start adds no help fragment at all.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("dialog_help"));
    }

    @Test
    public void rateDialogEveryFifthOpenUntilAnswered() {
        // Marks the help as seen so it cannot cover the rate dialog, and starts the counter at 3
        // so the next two opens are the 4th and the 5th.
        prefs.edit().putBoolean("showHelp1", true).putInt("openCount", 3).apply();
        assertNull(open());                          // 4
        Dialog rate = open();                        // 5
        assertNotNull(rate);
        rate.findViewById(R.id.button2).performClick(); // later
        assertFalse(rate.isShowing());
        // Answering later stores mReview as false. The lookup default of true makes the check fail
        // if the key was never written.
        assertFalse(prefs.getBoolean("mReview", true));
        // Opens 6 to 9 are not multiples of five, so none of them shows the dialog.
        for (int i = 6; i < 10; i++) assertNull(open());
        rate = open();                               // 10: asked again
        rate.findViewById(R.id.button3).performClick(); // no
        // Answering no sets mReview to true and starts no store page.
        assertTrue(prefs.getBoolean("mReview", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Open 15 is a multiple of five yet shows nothing, because mReview is now true.
        for (int i = 11; i <= 15; i++) assertNull(open());

        // Clearing mReview by hand makes the prompt show again, so the rate answer can be tested
        // at open 20.
        prefs.edit().putBoolean("mReview", false).apply();
        // Opens 16 to 19 only advance the counter; their results are not checked.
        for (int i = 16; i < 20; i++) open();
        open().findViewById(R.id.button1).performClick(); // 20: rate
        // Rating also sets mReview to true, and it starts a view intent for the expected store
        // page.
        assertTrue(prefs.getBoolean("mReview", false));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.galrorix.citatespro", store.getDataString());
    }

    @Test
    public void drawerOpensAndListsItsFiveLists() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation and then idling lets isDrawerOpen report true at once.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // The three arrays are parallel. The menu item at index i must put the fragment class at
        // index i in the container and set the title string at index i. For example, all_citations
        // maps to CitationListFragment and title_section1.
        int[] items = {R.id.authors, R.id.tags, R.id.favorite_citations, R.id.user_citations, R.id.all_citations};
        Class<?>[] lists = {AuthorListFragment.class, TagListFragment.class, FavoriteCitationListFragment.class,
                MyCitationListFragment.class, CitationListFragment.class};
        int[] titles = {R.string.title_section2, R.string.title_section3, R.string.title_section4,
                R.string.title_section5, R.string.title_section1};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction passes through the menu's selection handling as a tap would.
            // Idling then lets the fragment transaction commit before the container is read.
            navigation.getMenu().performIdentifierAction(items[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(lists[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(activity.getString(titles[i]), activity.getTitle().toString());
            // The chosen entry must also become the checked item of the navigation menu.
            assertTrue(navigation.getMenu().findItem(items[i]).isChecked());
        }
    }

    /** One open of the app; the rate dialog it shows, or null. The activity is closed after. */
    private static Dialog open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // getLatestDialog returns the newest dialog of any kind, possibly one from an earlier
        // open, so a dismissed dialog is filtered out by isShowing.
        Dialog latest = ShadowDialog.getLatestDialog();
        // A showing dialog counts as the rate dialog only if it contains button3, the view the
        // test taps for the no answer.
        Dialog rate = latest != null && latest.isShowing() && latest.findViewById(R.id.button3) != null ? latest : null;
        // A launch that shows the rate dialog is left running so the caller can tap its buttons.
        // Any other launch is torn down at once.
        if (rate == null) controller.pause().stop().destroy();
        return rate;
    }
}
