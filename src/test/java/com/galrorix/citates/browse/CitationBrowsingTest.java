/*
 * Exercises the citation screens end to end under Robolectric. Activities are chained by taking
 * each intent the app records and building its target with start, which also checks the target
 * class. Helpers read the lists: list waits until the RecyclerView adapter has rows, tapRow lays
 * the list out at a fixed size so the tapped position has a view holder, and ids binds each
 * position in turn to collect citation ids. Preferences set before a launch turn on the pager
 * buttons, set the font size or hide the help dialogs. The labs are dropped around each test, and
 * once mid-test when a restart has to be simulated.
 */
package com.galrorix.citates.browse;

import static com.galrorix.citates.TestSupport.bindRow;
import static com.galrorix.citates.TestSupport.text;
import static com.galrorix.citates.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.TestSupport;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.presentation.activity.AuthorCitationListActivity;
import com.galrorix.citates.presentation.activity.CitationPagerActivity;
import com.galrorix.citates.presentation.activity.CitationSearchActivity;
import com.galrorix.citates.presentation.activity.MainActivity;
import com.galrorix.citates.presentation.adapter.CitationsCursorAdapter;
import com.galrorix.citates.presentation.fragment.CitationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browsing through the app's own screens: the pager, the author popup, the error mail, the
 * bookmark, favourites, shuffle and restore, the author filter, authors, tags and search.
 */
@RunWith(RobolectricTestRunner.class)
public class CitationBrowsingTest {

    /**
     * Ids 1 to 16 in order: the main list of the shipped database, neither shuffled nor filtered.
     */
    private static final List<Long> SEQUENTIAL =
            Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L);

    @Before
    @After
    public void reset() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    public void pagerPagesTheListWithButtonsStarCopyShareAndTextSize() {
        // Turning buttons on makes next, prev, star, copy and share available. The font size is
        // stored as the string 28, and the size check multiplies it by scaledDensity, so 28 sp
        // becomes 28 times the density in pixels.
        prefs().edit().putBoolean("sShow_buttons", true).putString("sFontSize", "28").commit();
        MainActivity main = startMain();
        RecyclerView list = list(main);
        CitationPagerActivity pager = tapRow(list, 1);

        // The subtitle shows position over total. Row index 1 gives page 2 of 16; next moves it to
        // 3, and prev moves it back to 2.
        assertEquals("2 из 16", pager.getSupportActionBar().getSubtitle());
        View next = pager.findViewById(R.id.buttonNext);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        idle();
        assertEquals("3 из 16", pager.getSupportActionBar().getSubtitle());
        pager.findViewById(R.id.buttonPrev).performClick();
        idle();
        assertEquals("2 из 16", pager.getSupportActionBar().getSubtitle());
        // page returns the fragment currently shown, so the author and content read here belong to
        // the second citation.
        View page = page(pager).getView();
        assertEquals("Анна Соколова", text(page, R.id.textViewAuthor));
        float density = pager.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(28 * density, ((TextView) page.findViewById(R.id.textViewContent)).getTextSize(), 0.1);

        ImageButton star = pager.findViewById(R.id.buttonStar);
        // Starring in the pager must reach the main list: row 1 rebinds with a filled star while
        // row 0 keeps the outline.
        star.performClick();
        assertEquals(R.drawable.ic_star, drawable(star));
        assertEquals(R.drawable.ic_star, drawable(bindRow(list, 1).findViewById(R.id.imageButton2)));
        assertEquals(R.drawable.ic_star_border, drawable(bindRow(list, 0).findViewById(R.id.imageButton2)));

        // Copy and share both use the content, then a newline, then the author.
        String expected = text(page, R.id.textViewContent) + "\nАнна Соколова";
        pager.findViewById(R.id.buttonCopy).performClick();
        assertEquals(expected, clipboard());
        pager.findViewById(R.id.buttonShare).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps the send intent in a chooser, so the text is read from the wrapped intent's
        // EXTRA_TEXT.
        assertEquals(expected, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void authorPopupShowsBiographyOrListsTheAuthorsCitations() {
        CitationPagerActivity pager = tapRow(list(startMain()), 0);
        View page = page(pager).getView();
        // In the main list, tapping the author opens a popup. Item 0 opens the biography dialog,
        // and the info menu item opens the same dialog.
        page.findViewById(R.id.textViewAuthor).performClick();
        popupItem(0);
        assertBiography();

        shadowOf(pager).clickMenuItem(R.id.info);
        assertBiography();

        page.findViewById(R.id.textViewAuthor).performClick();
        // Item 1 instead starts the author's own list, which must hold four rows, all by the same
        // author.
        popupItem(1);
        AuthorCitationListActivity authorList = start(AuthorCitationListActivity.class, nextStarted());
        RecyclerView list = list(authorList);
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("Иван Петров", text(bindRow(list, i), R.id.textViewAuthor));
        }
        // Inside an author's list the pager counts within that list, so row 1 is page 2 of 4. A
        // tap on the author there opens the biography directly, with no popup.
        CitationPagerActivity authorPager = tapRow(list, 1);
        assertEquals("2 из 4", authorPager.getSupportActionBar().getSubtitle());
        page(authorPager).getView().findViewById(R.id.textViewAuthor).performClick();
        assertBiography();
    }

    @Test
    public void errorMailCarriesTheCitationId() {
        // Row index 4 is citation 5, and the error mail text must begin with that id.
        CitationPagerActivity pager = tapRow(list(startMain()), 4);
        shadowOf(pager).clickMenuItem(R.id.error);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("ID: 5 "));
    }

    @Test
    public void bookmarkReopensThePagerAtItsPositionAfterARestart() throws Exception {
        MainActivity main = startMain();
        // Before any bookmark exists, the drawer entry only shows a toast.
        drawer(main, R.id.bookmark);
        assertEquals("Закладка не создана", ShadowToast.getTextOfLatestToast());

        AuthorCitationListActivity tagList = tapItem(drawerList(main, R.id.tags), 0);
        // The bookmark is made on page 3 of the first tag's list, so it has to remember the list,
        // the position and the citation.
        CitationPagerActivity pager = tapRow(list(tagList), 2);
        shadowOf(pager).clickMenuItem(R.id.bookmark);
        assertEquals("Закладка создана", ShadowToast.getTextOfLatestToast());

        // Dropping the labs and starting a new MainActivity simulates a restart. The bookmark must
        // then reopen the tag list, with its tag as title, at page 3 of 4 on citation 12.
        TestSupport.resetLabs();
        drawer(startMain(), R.id.bookmark);
        CitationPagerActivity reopened = start(CitationPagerActivity.class, nextStarted());
        assertEquals("Время", reopened.getSupportActionBar().getTitle());
        assertEquals("3 из 4", reopened.getSupportActionBar().getSubtitle());
        assertEquals(12, page(reopened).getArguments().getInt("ID"));
    }

    @Test
    public void favouritesListCopiesSharesAndOpensTheirPager() throws Exception {
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        RecyclerView list = list(main);
        // Rows 2 and 8 are starred from the main list, so favourites holds two entries and the
        // second is citation 9.
        bindRow(list, 2).findViewById(R.id.imageButton2).performClick();
        bindRow(list, 8).findViewById(R.id.imageButton2).performClick();

        drawer(main, R.id.favorite_citations);
        ListView favourites = main.findViewById(android.R.id.list);
        assertEquals(2, favourites.getAdapter().getCount());
        // coming back re-queries and closes the cursor it replaces; the retained list's loader
        // holds no activity
        Cursor shown = ((CursorAdapter) favourites.getAdapter()).getCursor();
        controller.pause().resume();
        assertTrue(shown.isClosed());
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The loader's mContext is reached through two reflective reads; an Activity found there
        // fails the test.
        assertFalse(TestSupport.field(TestSupport.field(fragment, "mMyCursorLoader"), "mContext") instanceof Activity);
        // The row is taken after the re-query, so the copy, share and click below all run against
        // the fresh cursor.
        View row = favourites.getAdapter().getView(1, null, favourites);
        assertEquals("Мария Орлова", text(row, R.id.textViewAuthor));
        row.findViewById(R.id.imageButton3).performClick();
        assertEquals(text(row, R.id.textViewContent) + "\nМария Орлова", clipboard());
        row.findViewById(R.id.imageButton4).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        // Clicking a favourites row opens the pager over the favourites only: page 2 of 2, on
        // citation 9, already starred.
        favourites.performItemClick(row, 1, 1);
        CitationPagerActivity pager = start(CitationPagerActivity.class, nextStarted());
        assertEquals("Избранные", pager.getSupportActionBar().getTitle());
        assertEquals("2 из 2", pager.getSupportActionBar().getSubtitle());
        assertEquals(9, page(pager).getArguments().getInt("ID"));
        assertEquals(R.drawable.ic_star, drawable(pager.findViewById(R.id.buttonStar)));
    }

    @Test
    public void shuffleIsStoredAndRestoreGivesTheOriginalOrder() {
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<MainActivity> controller = mainController();
        MainActivity main = controller.get();
        RecyclerView list = list(main);
        assertEquals(SEQUENTIAL, ids(list));

        // Shuffle asks for confirmation first; confirm idles and then taps the dialog's positive
        // button.
        shadowOf(main).clickMenuItem(R.id.shuffle);
        confirm();
        // The new order does not appear immediately, so the test waits until the ids differ from
        // the sequence. Reading the same order back through the lab's reload shows it was stored,
        // not only displayed.
        waitFor(() -> !ids(list).equals(SEQUENTIAL));
        List<Long> shuffled = ids(list);
        assertEquals(16, shuffled.size());
        assertEquals(shuffled, ids(CitationLab.get(main).reloadCitations()));

        // after a rotation the retained list shows its spinner in the new activity
        MainActivity rotated = controller.recreate().get();
        // unShuffle is tapped without a confirm call here, and the spinner it opens is the newest
        // dialog. Its base context must be the recreated activity, not the destroyed one.
        shadowOf(rotated).clickMenuItem(R.id.unShuffle);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertSame(rotated, ((ContextWrapper) spinner.getContext()).getBaseContext());
        RecyclerView restored = list(rotated);
        waitFor(() -> ids(restored).equals(SEQUENTIAL));
        // Restore also resets the stored order, checked here through the lab using the first
        // activity as context.
        assertEquals(SEQUENTIAL, ids(CitationLab.get(main).reloadCitations()));
    }

    @Test
    public void authorFilterListsCheckedAuthorsAndResetListsAll() {
        MainActivity main = startMain();
        RecyclerView list = list(main);
        shadowOf(main).clickMenuItem(R.id.sort);
        idle();
        // The sort menu item opens the author filter, which is the latest dialog once the looper
        // has idled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView authors = dialog.findViewById(R.id.listView);
        // After button, the fourth author's box reads unchecked. After button2, the first author's
        // box reads checked, and then the first author alone is unticked.
        dialog.findViewById(R.id.button).performClick();
        assertEquals(false, box(authors, 3).isChecked());
        dialog.findViewById(R.id.button2).performClick();
        CheckBox anna = box(authors, 0);
        assertEquals(true, anna.isChecked());
        // Unticking the first author leaves 13 of 16 rows, because that author has three
        // citations: ids 2, 7 and 12.
        anna.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Фильтр применен", ShadowToast.getTextOfLatestToast());
        assertEquals(13, list.getAdapter().getItemCount());
        for (int i = 0; i < 13; i++) {
            assertNotEquals("Анна Соколова", text(bindRow(list, i), R.id.textViewAuthor));
        }
        // The pager follows the filtered list, so row 1 is page 2 of 13.
        CitationPagerActivity pager = tapRow(list, 1);
        assertEquals("2 из 13", pager.getSupportActionBar().getSubtitle());

        shadowOf(main).clickMenuItem(R.id.unSort);
        // Resetting the filter asks for confirmation and brings back all 16 rows once the reload
        // finishes.
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void authorsSearchLiveAndListAnAuthorsCitationsWithInfo() {
        MainActivity main = startMain();
        ListView authors = drawerList(main, R.id.authors);
        // There are five authors. A lowercase query still finds one of them, so the author search
        // ignores case.
        assertEquals(5, authors.getAdapter().getCount());
        search(main, "анна");
        authors = main.findViewById(android.R.id.list);
        assertEquals(1, authors.getAdapter().getCount());

        AuthorCitationListActivity authorList = tapItem(authors, 0);
        // The author's list shows the author in its subtitle and that author's citations 2, 7 and
        // 12. Its info item opens a dialog with a non-empty biography.
        assertEquals("Анна Соколова", authorList.getSupportActionBar().getSubtitle());
        RecyclerView list = list(authorList);
        assertEquals(Arrays.asList(2L, 7L, 12L), ids(list));
        shadowOf(authorList).clickMenuItem(R.id.info);
        idle();
        TextView biography = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(biography.getText().length() > 0);
    }

    @Test
    public void tagsSearchLiveAndListATagsCitations() {
        MainActivity main = startMain();
        ListView tags = drawerList(main, R.id.tags);
        // There are four tags. An uppercase query for part of a tag name matches one of them, so
        // the tag search ignores case and matches partial names.
        assertEquals(4, tags.getAdapter().getCount());
        search(main, "ВРЕ");
        assertEquals(1, tags.getAdapter().getCount());

        AuthorCitationListActivity tagList = tapItem(tags, 0);
        assertEquals("Время", tagList.getSupportActionBar().getSubtitle());
        RecyclerView list = list(tagList);
        // That tag lists citations 4, 8, 12 and 16, and its last row shows the tag text.
        assertEquals(Arrays.asList(4L, 8L, 12L, 16L), ids(list));
        assertEquals("Время", text(bindRow(list, 3), R.id.textViewTag));
    }

    @Test
    public void searchNeedsTwoCharactersBoldsMatchesAndOpensThePager() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.search);
        // The search menu item starts the search activity, which is built from the recorded
        // intent.
        Intent open = nextStarted();
        ActivityController<CitationSearchActivity> controller = Robolectric.buildActivity(CitationSearchActivity.class, open).setup();
        Fragment first = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        ((EditText) controller.get().findViewById(R.id.etSearch)).setText("время");
        // a rotation keeps the search screen's fragment and its query
        CitationSearchActivity search = controller.recreate().get();
        Fragment restored = search.getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreate, the container holds the same fragment class, only one fragment exists,
        // and the typed text is kept.
        assertEquals(first.getClass(), restored.getClass());
        assertEquals(1, search.getSupportFragmentManager().getFragments().size());
        assertEquals("время", ((EditText) search.findViewById(R.id.etSearch)).getText().toString());
        RecyclerView list = search.findViewById(R.id.section_list);
        TextView info = search.findViewById(R.id.tvInfo);

        // Trimmed of its spaces, this query is a single character, below the two the search needs,
        // so it only shows a toast.
        query(search, " в ");
        assertEquals("Введите текст в строку поиска", ShadowToast.getTextOfLatestToast());
        query(search, "абракадабра");
        // A query with no match puts the not-found text in tvInfo. The wait covers the search
        // finishing later.
        waitFor(() -> "Ничего не найдено!".equals(info.getText().toString()));

        query(search, "время");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Citations 4, 8 and 16 contain the word. Citation 12 carries the tag of that name but is
        // absent, so a tag alone does not make a match.
        assertEquals(Arrays.asList(4L, 8L, 16L), ids(list));
        Spanned content = (Spanned) ((TextView) bindRow(list, 0).findViewById(R.id.textViewContent)).getText();
        // Matches are wrapped in bold StyleSpans. The first span's text, lowercased, equals the
        // query, so matching ignores case while the displayed text keeps its own case.
        StyleSpan[] spans = content.getSpans(0, content.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals("время", content.subSequence(content.getSpanStart(spans[0]),
                content.getSpanEnd(spans[0])).toString().toLowerCase());

        // Row index 2 opens page 3 of 3, so the pager moves through the search results only.
        CitationPagerActivity pager = tapRow(list, 2);
        assertEquals("3 из 3", pager.getSupportActionBar().getSubtitle());
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity startMain() {
        return mainController().get();
    }

    private static ActivityController<MainActivity> mainController() {
        // Marks both help dialogs as seen so that no help window covers the screens under test.
        prefs().edit().putBoolean("showHelp1", true).putBoolean("showHelp2", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once if the app started a different activity than expected, then builds the
        // target through setup with the recorded intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.section_list);
        // The adapter is set and filled asynchronously, so the wait covers both a missing adapter
        // and an empty one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static CitationPagerActivity tapRow(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout. A tall, exact 480 by 20000 layout
        // ensures the tapped position has a bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // The click goes to linearMain inside the row, the view that opens the pager.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linearMain).performClick();
        return start(CitationPagerActivity.class, nextStarted());
    }

    private static void drawer(AppCompatActivity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The page the pager shows: the only citation fragment whose menu is visible. */
    private static Fragment page(AppCompatActivity pager) {
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            // A pager keeps neighbouring pages alive as well, and the menu-visible flag is what
            // picks out the current page among them.
            if (fragment instanceof CitationFragment && fragment.isMenuVisible()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static int drawable(View button) {
        // Returns the resource id that Robolectric recorded as the image drawable's source.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Taps an item of the author popup menu. */
    private static void popupItem(int position) {
        // The popup's content view is searched for its ListView, since the list may be nested
        // inside other views.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // performItemClick needs a row view, so one is made from the adapter, and the position is
        // also passed as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
    }

    private static ListView findList(View view) {
        // A depth-first search that returns the first ListView it finds, or null if there is none.
        // Children that are not view groups are skipped.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertBiography() {
        // Checks that the newest dialog shows a non-empty message, then dismisses it so that a
        // later check cannot pass on this same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String biography = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(biography, biography.length() > 0);
        dialog.dismiss();
    }

    private static void confirm() {
        // Idling first lets the confirmation dialog appear. It is cast to the support AlertDialog,
        // while the filter test casts to the framework one.
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<Long> ids(RecyclerView list) {
        // Binds every position into a fresh holder of view type 0 and collects each holder's _id,
        // giving the citation ids in display order.
        CitationsCursorAdapter adapter = (CitationsCursorAdapter) list.getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CitationsCursorAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            ids.add(holder._id);
        }
        return ids;
    }

    private static List<Long> ids(android.database.Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        // Column 0 of each row is taken as the id. The cursor is left past its last row.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        return ids;
    }

    private static CheckBox box(ListView list, int position) {
        // Inflates a fresh row for the position, so isChecked reflects the adapter's state for
        // that author.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox);
    }

    private static ListView drawerList(MainActivity main, int id) {
        drawer(main, id);
        return main.findViewById(android.R.id.list);
    }

    private static void search(MainActivity main, String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.sort).getActionView()).setQuery(query, false);
        idle();
    }

    private static AuthorCitationListActivity tapItem(ListView list, int position) {
        // The item id comes from the adapter, as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        return start(AuthorCitationListActivity.class, nextStarted());
    }

    private static void query(CitationSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        // Fills the search box and taps the search button. Results arrive later, so callers wait
        // for them.
        search.findViewById(R.id.ibSeacrh).performClick();
    }
}
