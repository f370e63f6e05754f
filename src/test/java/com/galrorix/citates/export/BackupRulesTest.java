/*
 * Robolectric tests of backup and restore below the user interface. One test writes files with the
 * JSON exporters for My citations and favourites, reads them back, and checks that each importer
 * rejects the other's file; it also round-trips a list with SerializableExporter. Two tests use
 * InnerDbOpenHelper directly, to check that favourite rows are keyed by citation id and that
 * FavoriteCitationsRepository.addCitations overwrites an existing favourite instead of adding a
 * second one.
 */
package com.galrorix.citates.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrorix.citates.data.backup.FavoriteCitationsExporter;
import com.galrorix.citates.data.backup.MyCitationsExporter;
import com.galrorix.citates.data.backup.SerializableExporter;
import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.data.database.wrapper.FavoritesCitationCursor;
import com.galrorix.citates.data.entity.FavoriteCitation;
import com.galrorix.citates.data.entity.MyCitation;
import com.galrorix.citates.data.repository.FavoriteCitationsRepository;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The rules under export and import: the JSON exporters, the favourites repository and the favourite rows. */
@RunWith(RobolectricTestRunner.class)
public class BackupRulesTest {

    /**
     * The Robolectric application, which supplies the cache directory and the context for the
     * helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void exportersRoundTripAndRejectTheOtherKind() throws Exception {
        File citm = new File(app.getCacheDir(), "a.citm");
        // The first author holds quotes and the content holds a newline, so the written form has
        // to escape both to read back intact.
        new MyCitationsExporter().export(citm, Arrays.asList(
                new MyCitation(7, "Автор \"в кавычках\"", "Строка 1\nстрока 2"),
                new MyCitation(8, "Я", "Вторая")));
        // The records are compared against copies built with id 0 in place of the ids 7 and 8 that
        // were written.
        List<MyCitation> mine = new MyCitationsExporter().importCit(citm);
        assertEquals(Arrays.asList(new MyCitation(0, "Автор \"в кавычках\"", "Строка 1\nстрока 2"),
                new MyCitation(0, "Я", "Вторая")), mine);

        File citf = new File(app.getCacheDir(), "a.citf");
        new FavoriteCitationsExporter().export(citf, Arrays.asList(
                new FavoriteCitation(3, 9, "Иван Петров", "Маяк светит", "Жизнь")));
        FavoriteCitation favorite = new FavoriteCitationsExporter().importCit(citf).get(0);
        // The favourite's record id 3 comes back as 0, while the citation id 9 and the three texts
        // keep their values.
        assertEquals(0, favorite.getRecordId());
        assertEquals(9, favorite.getCitationId());
        assertEquals("Иван Петров", favorite.getAuthor());
        assertEquals("Маяк светит", favorite.getContent());
        assertEquals("Жизнь", favorite.getTag());

        // Each importer throws JSONException on the other kind's file, so a favourites file can't
        // be read as My citations and the reverse.
        assertThrows(JSONException.class, () -> new MyCitationsExporter().importCit(citf));
        assertThrows(JSONException.class, () -> new FavoriteCitationsExporter().importCit(citm));

        // the older serialized form reads back its citation lists and nothing else
        File ser = new File(app.getCacheDir(), "a.ser");
        SerializableExporter<Object> serialized = new SerializableExporter<>();
        List<MyCitation> list = new ArrayList<>(mine);
        // exportData's return value goes straight into importData, and the list comes back equal
        // to what was written.
        assertEquals(list, serialized.importData(serialized.exportData(ser, list)));
        // The file is overwritten with a Date, so the import below reads an object that is not a
        // list.
        serialized.exportData(ser, new Date(0));
        assertThrows(InvalidClassException.class, () -> serialized.importData(ser));
    }

    @Test
    public void favoriteRowsByCitationId() {
        InnerDbOpenHelper helper = new InnerDbOpenHelper(app);
        // insertFavorite takes the citation id first, then content, author and tag.
        assertFalse(helper.isFavorite(3));
        helper.insertFavorite(3, "a", "b", "c");
        // Citation 3 is inserted twice, yet after one deleteFavorite(3) isFavorite(3) is false,
        // while citation 4 keeps its row.
        helper.insertFavorite(3, "a", "b", "c");
        helper.insertFavorite(4, "d", "e", "f");
        assertTrue(helper.isFavorite(3));
        helper.deleteFavorite(3);
        assertFalse(helper.isFavorite(3));
        assertTrue(helper.isFavorite(4));
    }

    @Test
    public void addCitationsReplacesTheFavouriteOfTheSameCitation() {
        InnerDbOpenHelper helper = new InnerDbOpenHelper(app);
        // Citation 5 already has a favourite with old texts before the repository import runs.
        helper.insertFavorite(5, "старый текст", "старый автор", "старый тег");
        FavoriteCitationsRepository repository = new FavoriteCitationsRepository();
        int added = repository.addCitations(app, Arrays.asList(
                new FavoriteCitation(0, 5, "Анна Соколова", "новый текст", "Любовь"),
                new FavoriteCitation(0, 6, "Пётр Лебедев", "другая", "Труд")));
        // Both entries count as added, the one that replaced citation 5 included.
        assertEquals(2, added);

        // A raw selection on the citates_id column; exactly one row means the old favourite was
        // overwritten, not kept next to the new one.
        FavoritesCitationCursor rows = helper.queryFavorites("citates_id = 5");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        FavoriteCitation replaced = rows.getCitation();
        // The cursor is closed once the entity has been read out of it.
        rows.close();
        assertEquals("новый текст", replaced.getContent());
        assertEquals("Анна Соколова", replaced.getAuthor());
        assertEquals("Любовь", replaced.getTag());
        assertTrue(helper.isFavorite(6));
    }
}
