package com.galrorix.citates.browse;

import static com.galrorix.citates.TestSupport.bindRow;
import static com.galrorix.citates.TestSupport.text;
import static com.galrorix.citates.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7-11: shuffle and restore, the author filter, authors, tags and search. */
@RunWith(RobolectricTestRunner.class)
public class CitationListsTest {

    private static final List<Long> SEQUENTIAL =
            Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L);

    @Before
    @After
    public void reset() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    public void shuffleIsStoredAndRestoreGivesTheOriginalOrder() {
        MainActivity main = startMain();
        RecyclerView list = list(main);
        assertEquals(SEQUENTIAL, ids(list));

        shadowOf(main).clickMenuItem(R.id.shuffle);
        confirm();
        waitFor(() -> !ids(list).equals(SEQUENTIAL));
        List<Long> shuffled = ids(list);
        assertEquals(16, shuffled.size());
        assertEquals(shuffled, ids(CitationLab.get(main).reloadCitations()));

        shadowOf(main).clickMenuItem(R.id.unShuffle);
        waitFor(() -> ids(list).equals(SEQUENTIAL));
        assertEquals(SEQUENTIAL, ids(CitationLab.get(main).reloadCitations()));
    }

    @Test
    public void authorFilterListsCheckedAuthorsAndResetListsAll() {
        MainActivity main = startMain();
        RecyclerView list = list(main);
        shadowOf(main).clickMenuItem(R.id.sort);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView authors = dialog.findViewById(R.id.listView);
        dialog.findViewById(R.id.button).performClick();
        assertEquals(false, box(authors, 3).isChecked());
        dialog.findViewById(R.id.button2).performClick();
        CheckBox anna = box(authors, 0);
        assertEquals(true, anna.isChecked());
        anna.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Фильтр применен", ShadowToast.getTextOfLatestToast());
        assertEquals(13, list.getAdapter().getItemCount());
        for (int i = 0; i < 13; i++) {
            assertNotEquals("Анна Соколова", text(bindRow(list, i), R.id.textViewAuthor));
        }
        CitationPagerActivity pager = tapRow(list, 1);
        assertEquals("2 из 13", pager.getSupportActionBar().getSubtitle());

        shadowOf(main).clickMenuItem(R.id.unSort);
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void authorsSearchLiveAndListAnAuthorsCitationsWithInfo() {
        MainActivity main = startMain();
        ListView authors = drawerList(main, R.id.authors);
        assertEquals(5, authors.getAdapter().getCount());
        search(main, "анна");
        authors = main.findViewById(android.R.id.list);
        assertEquals(1, authors.getAdapter().getCount());

        AuthorCitationListActivity authorList = tapItem(authors, 0);
        assertEquals("Анна Соколова", authorList.getSupportActionBar().getSubtitle());
        RecyclerView list = list(authorList);
        assertEquals(Arrays.asList(2L, 7L, 12L), ids(list));
        shadowOf(authorList).clickMenuItem(R.id.info);
        shadowOf(Looper.getMainLooper()).idle();
        TextView biography = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(biography.getText().length() > 0);
    }

    @Test
    public void tagsSearchLiveAndListATagsCitations() {
        MainActivity main = startMain();
        ListView tags = drawerList(main, R.id.tags);
        assertEquals(4, tags.getAdapter().getCount());
        search(main, "ВРЕ");
        assertEquals(1, tags.getAdapter().getCount());

        AuthorCitationListActivity tagList = tapItem(tags, 0);
        assertEquals("Время", tagList.getSupportActionBar().getSubtitle());
        RecyclerView list = list(tagList);
        assertEquals(Arrays.asList(4L, 8L, 12L, 16L), ids(list));
        assertEquals("Время", text(bindRow(list, 3), R.id.textViewTag));
    }

    @Test
    public void searchNeedsTwoCharactersBoldsMatchesAndOpensThePager() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.search);
        CitationSearchActivity search = start(CitationSearchActivity.class, nextStarted());
        RecyclerView list = search.findViewById(R.id.section_list);
        TextView info = search.findViewById(R.id.tvInfo);

        query(search, " в ");
        assertEquals("Введите текст в строку поиска", ShadowToast.getTextOfLatestToast());
        query(search, "абракадабра");
        waitFor(() -> "Ничего не найдено!".equals(info.getText().toString()));

        query(search, "время");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList(4L, 8L, 16L), ids(list));
        Spanned content = (Spanned) ((TextView) bindRow(list, 0).findViewById(R.id.textViewContent)).getText();
        StyleSpan[] spans = content.getSpans(0, content.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals("время", content.subSequence(content.getSpanStart(spans[0]),
                content.getSpanEnd(spans[0])).toString().toLowerCase());

        CitationPagerActivity pager = tapRow(list, 2);
        assertEquals("3 из 3", pager.getSupportActionBar().getSubtitle());
    }

    private static MainActivity startMain() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showHelp1", true).putBoolean("showHelp2", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.section_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static List<Long> ids(RecyclerView list) {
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
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        return ids;
    }

    private static CitationPagerActivity tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linearMain).performClick();
        return start(CitationPagerActivity.class, nextStarted());
    }

    private static CheckBox box(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox);
    }

    private static ListView drawerList(MainActivity main, int id) {
        NavigationView navigation = main.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(android.R.id.list);
    }

    private static void search(MainActivity main, String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.sort).getActionView()).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AuthorCitationListActivity tapItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        return start(AuthorCitationListActivity.class, nextStarted());
    }

    private static void query(CitationSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        search.findViewById(R.id.ibSeacrh).performClick();
    }
}
