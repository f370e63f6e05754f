/*
 * Robolectric end-to-end test of the export screen. It first checks that both the drawer item and
 * the toolbar item of MainActivity start ExportActivity. Then, in this order, it exports own
 * citations and favourites to files, checks the permission gate on import, and imports those files
 * back through the picker, using a file Uri for one and a content Uri for the other. pick() drives
 * each import by clicking a button, checking the chooser that wraps the picker, and handing the
 * result back to the activity.
 */
package com.galrorix.citates.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.TestSupport;
import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.data.database.InnerObjectManager;
import com.galrorix.citates.presentation.activity.ExportActivity;
import com.galrorix.citates.presentation.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** Export of My citations and favourites to files, import through the picker. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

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
     * The text view shows a fixed prefix and then the absolute path of the file; the assertion
     * message is the shown text, so a failure prints what was actually there.
     */
    private static String exportedPath(Activity activity, int textId) {
        String shown = ((TextView) activity.findViewById(textId)).getText().toString();
        assertTrue(shown, shown.startsWith("Экспортировано в:\n"));
        return shown.substring("Экспортировано в:\n".length());
    }

    /** Taps an import button and answers the picker it opens with the given file. */
    private void pick(Activity activity, int button, Uri file, String type) {
        // The click starts a chooser whose EXTRA_INTENT is the ACTION_GET_CONTENT picker with the
        // given MIME type.
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        // The result is delivered against the chooser intent, because that is the intent the
        // activity started for a result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    public void exportAndImportThroughTheScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears whatever setup started, so the next started activity is the one the drawer item
        // opens.
        shadowOf(app).clearNextStartedActivities();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(R.id.citations_export, 0);
        // This intent is kept to build ExportActivity later in the test.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), open.getComponent().getClassName());
        // The looper is idled so the toolbar menu is inflated before the export item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.export));
        shadowOf(main).clickMenuItem(R.id.export);
        assertEquals(ExportActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Two own citations and one favourite are stored before ExportActivity is built, so the
        // counts in the toasts are 2 and 1.
        InnerObjectManager.get(app).insertMyCitate("Моя первая", "Я");
        InnerObjectManager.get(app).insertMyCitate("Моя вторая", "Тоже я");
        InnerDbOpenHelper helper = new InnerDbOpenHelper(app);
        helper.insertFavorite(9, "Маяк светит", "Иван Петров", "Жизнь");
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, open).setup().get();

        export.findViewById(R.id.button_export).performClick();
        // The export is written to the external cache directory, with a .citm name that contains
        // no colon.
        File citm = new File(exportedPath(export, R.id.text_view_uri));
        assertEquals(app.getExternalCacheDir(), citm.getParentFile());
        assertTrue(citm.getName().endsWith(".citm") && citm.isFile() && !citm.getName().contains(":"));
        assertEquals("Экспортировано цитат: 2", ShadowToast.getTextOfLatestToast());
        export.findViewById(R.id.button_export_favorites).performClick();
        File citf = new File(exportedPath(export, R.id.text_view_uri_favorites));
        assertTrue(citf.getName().endsWith(".citf") && citf.isFile() && !citf.getName().contains(":"));
        assertEquals("Экспортировано избранных цитат: 1", ShadowToast.getTextOfLatestToast());

        // without the read permission: the message and the request, no picker
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        export.findViewById(R.id.button_import).performClick();
        assertEquals("Для импорта цитат необходимо предоставить доступ на чтение файлов",
                ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(export).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Importing the file just exported adds both records again, 2 + 2 = 4, so import appends
        // and does not merge.
        pick(export, R.id.button_import, Uri.fromFile(citm), "*/citm");
        assertEquals("Импортировано цитат: 2", ShadowToast.getTextOfLatestToast());
        assertEquals(4, TestSupport.ownCount(app));

        // a favourites file picked as My citations: the error toast, nothing added
        pick(export, R.id.button_import, Uri.fromFile(citf), "*/citm");
        assertEquals("Ошибка импорта цитат", ShadowToast.getTextOfLatestToast());
        assertEquals(4, TestSupport.ownCount(app));

        // favourites from a content: Uri, as pickers give them
        helper.deleteFavorite(9);
        Uri content = Uri.parse("content://picker/favorites.citf");
        // The shadow resolver serves the exported file's bytes for the content Uri, so the import
        // must read through the content resolver and not through a file path.
        shadowOf(app.getContentResolver()).registerInputStream(content, new FileInputStream(citf));
        pick(export, R.id.button_import_favorites, content, "*/citf");
        assertEquals("Импортировано избранных цитат: 1", ShadowToast.getTextOfLatestToast());
        assertTrue(helper.isFavorite(9));
        // Only the citation in the file is added; citation 1 stays absent.
        assertFalse(helper.isFavorite(1));
    }
}
