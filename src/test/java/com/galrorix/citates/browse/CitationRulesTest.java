/*
 * Robolectric tests of how citations are browsed, run against the database that CitationLab and
 * DataBaseHelper open. The filter test needs no database: it wraps an in-memory MatrixCursor in
 * FilterCursorWrapper and checks which rows match and how the cursor moves. The other tests check
 * four things: author and theme flags narrowing the list and content search, the shuffled order
 * being stored and then undone, and getCitations handing back one cached cursor until that cursor
 * is closed. Each test is bracketed by TestSupport.resetLabs, and the lab is fetched only after
 * that reset.
 */
package com.galrorix.citates.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.galrorix.citates.TestSupport;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.DataBaseHelper;
import com.galrorix.citates.data.database.wrapper.FilterCursorWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules browsing rests on: the live-search filter, the citation queries, the cached cursors. */
@RunWith(RobolectricTestRunner.class)
public class CitationRulesTest {

    /**
     * The CitationLab taken from CitationLab.get in open(), right after the reset.
     */
    private CitationLab lab;

    @Before
    public void open() throws Exception {
        TestSupport.resetLabs();
        lab = CitationLab.get(RuntimeEnvironment.getApplication());
    }

    @After
    public void reset() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    public void filterCursorWrapperMapsFilteredPositionsAndMoves() {
        // The filter on column 1 ignores case: "AB" keeps "Abc" and "ab" and drops "xyz", so
        // filtered positions 0 and 1 map to source rows 0 and 2, which is why getLong(0) then
        // reads _id 3.
        FilterCursorWrapper found = new FilterCursorWrapper(names(), "AB", 1);
        assertEquals(2, found.getCount());
        assertTrue(found.moveToFirst());
        assertEquals("Abc", found.getString(1));
        assertTrue(found.moveToNext());
        assertEquals("ab", found.getString(1));
        assertEquals(3, found.getLong(0));
        // A failed move leaves the position where it was, so moveToPrevious from the last match
        // lands on "Abc" at position 0, not on "ab".
        assertFalse(found.moveToNext());
        assertTrue(found.moveToPrevious());
        assertEquals("Abc", found.getString(1));
        assertTrue(found.move(1));
        assertEquals("ab", found.getString(1));
        assertFalse(found.move(1));
        assertTrue(found.moveToLast());
        assertEquals("ab", found.getString(1));
        // Positions outside 0..count-1 are refused, including -1.
        assertFalse(found.moveToPosition(2));
        assertFalse(found.moveToPosition(-1));
        // A fresh wrapper starts before its first match, so a plain moveToNext works as the first
        // step of a loop.
        FilterCursorWrapper loop = new FilterCursorWrapper(names(), "AB", 1);
        assertTrue(loop.moveToNext());
        assertEquals("Abc", loop.getString(1));

        // An empty filter keeps every row in source order: position 1 is "xyz", the row the "AB"
        // filter dropped.
        FilterCursorWrapper all = new FilterCursorWrapper(names(), "", 1);
        assertEquals(3, all.getCount());
        assertTrue(all.moveToNext());
        assertEquals("Abc", all.getString(1));
        assertTrue(all.moveToPosition(1));
        assertEquals("xyz", all.getString(1));

        FilterCursorWrapper none = new FilterCursorWrapper(names(), "q", 1);
        assertEquals(0, none.getCount());
        assertFalse(none.moveToFirst());
    }

    @Test
    public void authorFlagsHideCitationsFromTheListAndTheSearch() {
        // Unticking author 2 takes the list from 16 to 13 rows, and getCitationsByAuthor(2) still
        // returns those 3 rows, so that query ignores the flag while isVisible reports it.
        lab.upIsChecked(2, false);
        assertEquals(13, lab.reloadCitations().getCount());
        assertFalse(authors(lab.reloadCitations()).contains("Анна Соколова"));
        assertFalse(lab.getAuthorById(2).isVisible());
        assertEquals(3, lab.getCitationsByAuthor(2).getCount());

        // The content search also honours author flags: "маяк" finds citation 9 until author 4 is
        // unticked, and then finds nothing.
        assertEquals(Arrays.asList(4L, 8L, 16L), ids(lab.getCitationsCursorByContent("время")));
        assertEquals(Arrays.asList(9L), ids(lab.getCitationsCursorByContent("маяк")));
        lab.upIsChecked(4, false);
        assertEquals(0, lab.getCitationsCursorByContent("маяк").getCount());

        // qUnSort brings back every citation and makes author 2 visible again.
        lab.qUnSort();
        assertEquals(16, lab.reloadCitations().getCount());
        assertTrue(lab.getAuthorById(2).isVisible());
    }

    @Test
    public void themeFlagsAndTagQueries() throws Exception {
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // The helper must be opened before the flag updates and queries below run on it.
        helper.openDataBase();
        // Themes 1, 2 and 4 are unticked, which leaves theme 3 as the only ticked one.
        for (long theme : new long[]{1, 2, 4}) {
            helper.updateTagIsChecked(theme, false);
        }
        // The query is run five times, so whatever row it puts first must come from "Труд", the
        // theme in column 3.
        for (int i = 0; i < 5; i++) {
            Cursor random = helper.getCitationsFilterByTag2();
            random.moveToFirst();
            assertEquals("Труд", random.getString(3));
        }
        // getCitationsByTag(3) gives every fourth id from 3 up, and an unticked theme such as 4
        // still resolves by id.
        assertEquals(Arrays.asList(3L, 7L, 11L, 15L), ids(lab.getCitationsByTag(3)));
        assertEquals("Время", lab.getTagById(4).getTitle());
        helper.close();
    }

    @Test
    public void shuffleStoresANewOrderAndRestoreGivesIdOrder() {
        // Before any shuffle the list comes back in id order, 1 through 16.
        List<Long> sequential = ids(lab.reloadCitations());
        assertEquals(16, sequential.size());
        assertEquals(Long.valueOf(1), sequential.get(0));
        assertEquals(Long.valueOf(16), sequential.get(15));

        // The shuffled order is stored, not drawn again on each query: two reloads agree, and the
        // empty content search starts with the same three ids.
        lab.qShuffle();
        List<Long> shuffled = ids(lab.reloadCitations());
        assertNotEquals(sequential, shuffled);
        assertEquals(shuffled, ids(lab.reloadCitations()));
        assertEquals(shuffled.subList(0, 3), ids(lab.getCitationsCursorByContent("")).subList(0, 3));

        // qUnShuffle returns the list to the id order captured above.
        lab.qUnShuffle();
        assertEquals(sequential, ids(lab.reloadCitations()));
    }

    @Test
    public void cachedCitationsCursorIsQueriedAgainWhenClosed() {
        // getCitations and the no-argument getCitationsCursorByContent hand back one cached
        // instance.
        Cursor cached = lab.getCitations();
        assertSame(cached, lab.getCitations());
        assertSame(cached, lab.getCitationsCursorByContent());
        // Once the cached cursor is closed, the next getCitations runs a new query: a different,
        // open cursor holding all 16 rows.
        cached.close();
        Cursor fresh = lab.getCitations();
        assertNotSame(cached, fresh);
        assertFalse(fresh.isClosed());
        assertEquals(16, fresh.getCount());

        // reloadCitations replaces the cache, so getCitations then returns the reloaded cursor.
        Cursor reloaded = lab.reloadCitations();
        assertSame(reloaded, lab.getCitations());
    }

    /**
     * A new cursor is built for each wrapper, because a wrapper moves its source.
     */
    private static MatrixCursor names() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        cursor.addRow(new Object[]{1, "Abc"});
        cursor.addRow(new Object[]{2, "xyz"});
        cursor.addRow(new Object[]{3, "ab"});
        return cursor;
    }

    /**
     * Reads column 0 of every row, starting from the first; on an empty cursor moveToFirst fails,
     * isAfterLast is already true, and the list stays empty.
     */
    private static List<Long> ids(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        return ids;
    }

    /**
     * Collects column 1 of every row, which authorFlagsHideCitationsFromTheListAndTheSearch
     * compares against an author name.
     */
    private static List<String> authors(Cursor cursor) {
        List<String> authors = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            authors.add(cursor.getString(1));
        }
        return authors;
    }
}
