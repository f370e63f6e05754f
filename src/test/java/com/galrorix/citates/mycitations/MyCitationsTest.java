/*
 * Robolectric tests of the My citations screens and of text shared from other apps. Citations are
 * added, edited and deleted through MyCitationAddActivity, opened either from the list fragment in
 * MainActivity or from an ACTION_SEND intent. They are browsed, copied, shared and deleted in
 * MyCitationPagerActivity. Each screen is started from the intent the previous one launched, taken
 * with nextStarted(), and results are checked through InnerObjectManager and TestSupport.ownCount.
 * Toolbar menus and fragment transactions only appear after the main looper is idled, so the
 * helpers idle it before reading them.
 */
package com.galrorix.citates.mycitations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrorix.citates.R;
import com.galrorix.citates.TestSupport;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.data.database.wrapper.MyCitationsCursor;
import com.galrorix.citates.data.entity.MyCitation;
import com.galrorix.citates.presentation.activity.MainActivity;
import com.galrorix.citates.presentation.activity.MyCitationAddActivity;
import com.galrorix.citates.presentation.activity.MyCitationPagerActivity;
import com.galrorix.citates.presentation.fragment.MyCitationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** My citations (list, add, edit, delete, pager) and text shared into the app. */
@RunWith(RobolectricTestRunner.class)
public class MyCitationsTest {

    /**
     * Set again in reset, after TestSupport.resetLabs.
     */
    private Application app;

    /**
     * The same method runs before and after each test, so both the setup and the teardown go
     * through resetLabs.
     */
    @Before
    @After
    public void reset() throws Exception {
        TestSupport.resetLabs();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The InnerObjectManager for the application, used to insert and read own citations.
     */
    private InnerObjectManager inner() {
        return InnerObjectManager.get(app);
    }

    /** MainActivity with My citations opened from the drawer; returns the list fragment. */
    private static MyCitationListFragment openMyCitations(MainActivity activity) {
        // The drawer item replaces the container's fragment; the looper has to be idled before
        // findFragmentById can see the new fragment.
        NavigationView nav = activity.findViewById(R.id.navigation);
        nav.getMenu().performIdentifierAction(R.id.user_citations, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (MyCitationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Whether the toolbar's menu offers that item to the user. */
    private static boolean offers(Activity activity, int id) {
        // Idling first lets a pending menu inflation or invalidation take effect before the item
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    /**
     * Pops the next intent the application started; tests also call it only to discard an earlier
     * intent, so that later calls see the one they expect.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listAddEditAndDeleteFromTheEditMenu() throws Exception {
        // Inserted before MainActivity is set up, so the list shows one row, and "Я Сам" becomes
        // an own author for the suggestions.
        inner().insertMyCitate("Своя мысль", "Я Сам");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MyCitationListFragment list = openMyCitations(main.get());
        assertEquals(1, list.getListAdapter().getCount());
        // Discards an intent started during setup or navigation, so the next pop is the add
        // screen.
        nextStarted();

        // add: suggestions are the database's authors and the earlier own ones
        assertTrue(offers(main.get(), R.id.add));
        shadowOf(main.get()).clickMenuItem(R.id.add);
        Intent addIntent = nextStarted();
        assertEquals(MyCitationAddActivity.class.getName(), addIntent.getComponent().getClassName());
        MyCitationAddActivity add = Robolectric.buildActivity(MyCitationAddActivity.class, addIntent).setup().get();
        AutoCompleteTextView author = add.findViewById(R.id.autoCompleteTextViewAuthor);
        // In add mode the menu offers save but not delete.
        assertTrue(offers(add, R.id.save) && !offers(add, R.id.delete));
        ListAdapter suggestions = author.getAdapter();
        // The last of the six suggestions, index 5, is "Я Сам" from the insert above, so own
        // authors are listed after the database ones.
        assertEquals(6, suggestions.getCount());
        assertEquals("Анна Соколова", suggestions.getItem(0));
        assertEquals("Я Сам", suggestions.getItem(5));
        author.setText("Новый Автор");
        ((EditText) add.findViewById(R.id.editText2)).setText("Новая цитата");
        // button11 saves the new citation and finishes the add screen.
        add.findViewById(R.id.button11).performClick();
        assertTrue(add.isFinishing());

        // coming back re-queries and closes the cursor it replaces; the loader holds no activity
        Cursor shown = ((CursorAdapter) list.getListAdapter()).getCursor();
        main.pause().resume();
        assertTrue(shown.isClosed());
        // TestSupport.field reads private fields, here the loader's mContext.
        assertFalse(TestSupport.field(TestSupport.field(list, "mMyCursorLoader"), "mContext") instanceof Activity);
        ListView listView = list.getListView();
        assertEquals(2, listView.getAdapter().getCount());

        // edit from the row's button, then save from the menu
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("Новая цитата", TestSupport.text(row, R.id.textViewContent));
        row.findViewById(R.id.imageButton1).performClick();
        Intent editIntent = nextStarted();
        // The default of true means the assertion fails if the "add" extra is missing, not only if
        // it is true.
        assertFalse(editIntent.getBooleanExtra("add", true));
        MyCitationAddActivity edit = Robolectric.buildActivity(MyCitationAddActivity.class, editIntent).setup().get();
        // In edit mode the menu offers delete as well as save.
        assertTrue(offers(edit, R.id.save) && offers(edit, R.id.delete));
        EditText content = edit.findViewById(R.id.editText2);
        assertEquals("Новая цитата", content.getText().toString());
        assertEquals("Новый Автор", ((EditText) edit.findViewById(R.id.autoCompleteTextViewAuthor)).getText().toString());
        content.setText("Исправленная цитата");
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        // The edited record is found by the "my_id" extra; the count stays 2, so saving an edit
        // updates the record in place.
        long id = editIntent.getLongExtra("my_id", -1);
        assertEquals("Исправленная цитата", inner().getMyCitate(id).getContent());
        assertEquals(2, TestSupport.ownCount(app));

        // delete from the edit menu
        MyCitationAddActivity again = Robolectric.buildActivity(MyCitationAddActivity.class, editIntent).setup().get();
        shadowOf(again).clickMenuItem(R.id.delete);
        assertTrue(again.isFinishing());
        assertEquals(1, TestSupport.ownCount(app));
        // Once deleted, getMyCitate returns null for the id.
        assertEquals(null, inner().getMyCitate(id));
    }

    @Test
    public void pagerCopiesSharesPagesAndDeletes() {
        inner().insertMyCitate("Первая", "Автор А");
        inner().insertMyCitate("Вторая", "Автор Б");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = openMyCitations(main).getListView();
        nextStarted();
        // Clicking row 1 opens the pager on that citation, which is why the current item is 1.
        View row = listView.getAdapter().getView(1, null, listView);
        listView.performItemClick(row, 1, listView.getAdapter().getItemId(1));
        Intent pagerIntent = nextStarted();
        assertEquals(MyCitationPagerActivity.class.getName(), pagerIntent.getComponent().getClassName());

        MyCitationPagerActivity pager = Robolectric.buildActivity(MyCitationPagerActivity.class, pagerIntent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.viewPaggg);
        assertEquals(1, viewPager.getCurrentItem());
        // The subtitle is the 1-based position over the count: item 1 of 2 reads "2 из 2".
        assertEquals("2 из 2", pager.getSupportActionBar().getSubtitle());
        // instantiateItem returns the page fragment for index 1, whose view shows that citation's
        // content.
        Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
        assertEquals("Вторая", TestSupport.text(page.getView(), R.id.textViewContent));

        pager.findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the content, a newline and the author on the clipboard; share sends the same
        // text in an ACTION_SEND intent wrapped in a chooser.
        assertEquals("Вторая\nАвтор Б", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pager.findViewById(R.id.buttonShare).performClick();
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Вторая\nАвтор Б", share.getStringExtra(Intent.EXTRA_TEXT));

        // Next on the last page keeps the pager on item 1; Prev moves it to 0 and the subtitle
        // follows.
        pager.findViewById(R.id.buttonNext).performClick();
        assertEquals(1, viewPager.getCurrentItem());
        pager.findViewById(R.id.buttonPrev).performClick();
        assertEquals(0, viewPager.getCurrentItem());
        assertEquals("1 из 2", pager.getSupportActionBar().getSubtitle());
        pager.findViewById(R.id.buttonCopy).performClick();
        assertEquals("Первая\nАвтор А", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // delete from the pager menu; the pager closes after the last one
        assertTrue(offers(pager, R.id.delete));
        // Delete removes the citation on the current page, "Первая", and the pager stays open on
        // "Вторая" as "1 из 1".
        shadowOf(pager).clickMenuItem(R.id.delete);
        assertEquals(1, TestSupport.ownCount(app));
        assertEquals("Вторая", firstContent());
        assertEquals("1 из 1", pager.getSupportActionBar().getSubtitle());
        assertFalse(pager.isFinishing());
        pager.findViewById(R.id.buttonCopy).performClick();
        assertEquals("Вторая\nАвтор Б", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Deleting the only citation left finishes the pager.
        shadowOf(pager).clickMenuItem(R.id.delete);
        assertEquals(0, TestSupport.ownCount(app));
        assertTrue(pager.isFinishing());
    }

    private String firstContent() {
        // Reads the first row of MyCitates(null) and closes the cursor once the entity is built;
        // callers use it only when at least one row exists.
        MyCitationsCursor c = inner().MyCitates(null);
        c.moveToFirst();
        MyCitation citation = c.getCitation();
        c.close();
        return citation.getContent();
    }

    @Test
    public void sharedTextOpensTheAddScreenAndIsSaved() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Текст из другого приложения");
        // The manifest resolves ACTION_SEND with text/plain to MyCitationAddActivity, so other
        // apps can share text to it.
        assertNotNull(app.getPackageManager().resolveActivity(send, 0));
        assertEquals(MyCitationAddActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, 0).activityInfo.name);

        MyCitationAddActivity add = Robolectric.buildActivity(MyCitationAddActivity.class, send).setup().get();
        EditText content = add.findViewById(R.id.editText2);
        // EXTRA_TEXT is put into the content field when the screen opens.
        assertEquals("Текст из другого приложения", content.getText().toString());
        ((EditText) add.findViewById(R.id.autoCompleteTextViewAuthor)).setText("Кто-то");
        add.findViewById(R.id.button11).performClick();
        assertTrue(add.isFinishing());
        // Saving shows the confirmation toast and stores exactly one citation, the shared text.
        assertEquals("Добавлено в \"Мои цитаты\"", ShadowToast.getTextOfLatestToast());
        assertEquals("Текст из другого приложения", firstContent());
        assertEquals(1, TestSupport.ownCount(app));
    }
}
