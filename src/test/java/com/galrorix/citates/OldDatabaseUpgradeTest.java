/*
 * Checks that MainActivity, on its first start, copies the is_checked flags from a legacy citates
 * database into database_v2, then deletes the legacy file and its journal. The test builds a
 * legacy authors table with authors 2 and 4 switched off and adds a journal file. It then starts
 * the activity and waits for the citation list to fill before opening the new database read-only.
 */
package com.galrorix.citates;

import static com.galrorix.citates.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import com.galrorix.citates.presentation.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** An old `citates` database beside the new one is carried over and deleted. */
@RunWith(RobolectricTestRunner.class)
public class OldDatabaseUpgradeTest {

    @Before
    @After
    public void resetLabs() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    public void oldSwitchedOffAuthorsStayOffAndTheOldFilesGo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File old = app.getDatabasePath("citates");
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE authors(_id INTEGER PRIMARY KEY, is_checked INTEGER)");
        for (int id = 1; id <= 5; id++) {
            // Ids 2 and 4 get 0 and the rest get 1, giving rows (1,1), (2,0), (3,1), (4,0), (5,1).
            db.execSQL("INSERT INTO authors VALUES(?, ?)", new Object[]{id, id == 2 || id == 4 ? 0 : 1});
        }
        db.close();
        // The journal name is the database path plus -journal, which is the file SQLite pairs with
        // that database.
        File journal = new File(old.getPath() + "-journal");
        try (FileOutputStream out = new FileOutputStream(journal)) {
            out.write(new byte[512]); // a cold journal: SQLite itself leaves it alone
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.section_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The full set holds 16 citations; removing the 3 of each unchecked author leaves 10.
        assertEquals(10, list.getAdapter().getItemCount()); // authors 2 and 4 have 3 citations each

        SQLiteDatabase current = SQLiteDatabase.openDatabase(app.getDatabasePath("database_v2").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder off = new StringBuilder();
        try (Cursor c = current.rawQuery("SELECT _id, is_checked FROM authors ORDER BY _id", null)) {
            while (c.moveToNext()) off.append(c.getInt(0)).append(':').append(c.getInt(1)).append(' ');
        }
        current.close();
        // Each row is appended as id:flag plus a space, so the string lists all five authors, with
        // 2 and 4 still off.
        assertEquals("1:1 2:0 3:1 4:0 5:1 ", off.toString());
        assertFalse(old.exists());
        assertFalse(journal.exists());
        assertTrue(app.getDatabasePath("database_v2").exists());
    }
}
