/*
 * Tests the widget settings screen: each choice made there is stored per widget, the placed widget
 * redraws with those values, and the refresh alarm reschedules. It also tests the app drawer's
 * settings item, which opens one of three screens depending on how many widgets are placed. Each
 * test creates its widgets through the shadowed AppWidgetManager and follows started intents by
 * draining the application's queue of started activities. Both hooks clear the shared labs, so
 * singleton state never passes from one test to the next.
 */
package com.galrorix.citates.widget;

import static com.galrorix.citates.widget.WidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.TestSupport;
import com.galrorix.citates.presentation.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** A widget's settings screen, and reaching it from the app's drawer. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {

    /**
     * Application whose queue of started activities the helpers read.
     */
    private Application app;
    /**
     * Shadow of the real AppWidgetManager; it creates widgets and returns the views they currently
     * show.
     */
    private ShadowAppWidgetManager home;

    @Before
    public void setUp() throws Exception {
        // Clears the labs before each test, so data cached by an earlier test cannot change what
        // these assertions see.
        TestSupport.resetLabs();
        app = RuntimeEnvironment.getApplication();
        home = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() throws Exception {
        // Clears the labs again after each test, so data written here does not reach later test
        // classes.
        TestSupport.resetLabs();
    }

    /**
     * Takes the next intent from the application's queue of started activities and removes it. It
     * returns null once the queue is empty.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Fails unless the next started intent targets the given activity class, then returns that
     * intent so the test can build the screen from it.
     */
    private Intent started(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Setting the selection directly stands in for a user choosing a spinner row.
     */
    private static void select(WidgetSettings settings, int spinner, int position) {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
    }

    @Test
    public void settingsStoreEveryChoiceAndTheWidgetShowsThemAfterSaving() {
        // The widget's settings button sends its PendingIntent; the intent it starts is checked
        // and reused at the end of the test to open the screen a second time.
        int id = home.createWidget(Widget.class, R.layout.widget);
        tap(home, id, R.id.buttonSettings);
        Intent open = started(WidgetSettings.class);
        // setup() runs create, start and resume, so the spinners are already filled from storage.
        WidgetSettings settings = Robolectric.buildActivity(WidgetSettings.class, open).setup().get();
        Spinner themes = settings.findViewById(R.id.spinnerTheme);
        // The theme spinner must offer 4 rows, with "Труд" in the last one (position 3).
        assertEquals(4, themes.getAdapter().getCount());
        assertEquals("Труд", themes.getAdapter().getItem(3));

        select(settings, R.id.spinnerTextColor, 3);
        select(settings, R.id.spinnerBackgroundColor, 5);
        select(settings, R.id.spinnerContent, 2);
        select(settings, R.id.spinnerTheme, 3);
        select(settings, R.id.spinnerRefresh, 2);
        ((SeekBar) settings.findViewById(R.id.seekBarAlpha)).setProgress(90);
        ((CheckBox) settings.findViewById(R.id.checkBoxRounded)).setChecked(false);
        ((EditText) settings.findViewById(R.id.editTextContent)).setText("Текст");
        ((EditText) settings.findViewById(R.id.editTextAuthor)).setText("Автор");

        // The tag filter keeps only «Любовь» (rows by name: Время, Жизнь, Любовь, Труд).
        settings.findViewById(R.id.buttonTags).performClick();
        // Runs the main looper's queued work so the tag dialog is showing before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tags = dialog.findViewById(R.id.listView);
        // Rows 0, 1 and 3 are unticked, which leaves row 2 («Любовь») as the only selected tag.
        for (int row : new int[]{0, 1, 3}) {
            // Builds each row view from the adapter and clicks its checkbox, the same way a tap on
            // a row toggles that tag.
            View view = tags.getAdapter().getView(row, null, tags);
            view.findViewById(R.id.checkBox).performClick();
        }
        // The positive button commits the tag choice to the settings screen; dismissing the dialog
        // would not.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Saving writes every choice and finishes the screen.
        settings.findViewById(R.id.buttonSave).performClick();
        assertTrue(settings.isFinishing());
        WidgetMethods wm = new WidgetMethods(app);
        // Each expected value pairs with a choice made above: text colour position 3 stores
        // 0xFFC62828, background position 5 stores 0xFF1565C0, and the spinner positions are
        // stored as the same numbers.
        assertEquals(0xFFC62828, wm.qGetSaveTextColor(id));
        assertEquals(0xFF1565C0, wm.qGetSaveBackgroundColor(id));
        assertEquals(90, wm.qGetSaveAlpha(id));
        assertFalse(wm.qGetIsRounded(id));
        assertEquals(2, wm.qGetSaveContentItem(id));
        assertEquals(3, wm.qGetSaveNumberOfTheme(id));
        assertEquals(2, wm.qGetSaveRefreshItem(id));
        assertEquals("Текст", wm.qGetMyTextContent(id));
        assertEquals("Автор", wm.qGetMyTextAuthor(id));

        // The widget's view is read only after saving, so it checks that saving also redraws the
        // widget.
        View widget = home.getViewFor(id);
        assertEquals(0xFFC62828, ((TextView) widget.findViewById(R.id.textViewContent)).getCurrentTextColor());
        ImageView background = widget.findViewById(R.id.background);
        assertEquals(90, background.getImageAlpha());
        // With rounding turned off, the background drawable is created from splash_selector, as
        // WidgetTest also asserts.
        assertEquals(R.drawable.splash_selector, shadowOf(background.getDrawable()).getCreatedFromResId());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Refresh choice 2 schedules the alarm to repeat every 300000 ms, which is five minutes.
        assertEquals(300000, alarms.peekNextScheduledAlarm().getIntervalMs());
        // Each load's alarm fires at once and is skipped, so every second firing loads.
        for (int i = 0; i < 6; i++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            // The check holds only for ids 2, 6, 10 and so on. For example, id 6 gives (5 % 4) + 1
            // = 2. Every load must therefore come from the group of citations the saved filters
            // allow.
            assertEquals(2, (wm.qGetCitationID(id) - 1) % 4 + 1);
        }

        // Reopening the screen with the same intent shows that the stored choices are read back
        // into the controls.
        WidgetSettings again = Robolectric.buildActivity(WidgetSettings.class, open).setup().get();
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerTextColor)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerTheme)).getSelectedItemPosition());
        assertEquals(90, ((SeekBar) again.findViewById(R.id.seekBarAlpha)).getProgress());
    }

    @Test
    public void drawerOpensTheOnlyWidgetsSettingsOrTheListOfWidgets() {
        // Starting MainActivity can queue other activities, which the loop below drops.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigation);
        // Empties the queue so each started() call after it sees only the intent sent by the
        // drawer item.
        while (nextStarted() != null) {
            // drops what the start opened
        }

        drawer.getMenu().performIdentifierAction(R.id.widget_settings, 0);
        // With no widgets placed, the drawer item opens the widget list instead of settings, and
        // the list shows its empty-state text.
        WidgetSearcher none = Robolectric.buildActivity(WidgetSearcher.class, started(WidgetSearcher.class)).setup().get();
        assertEquals(0, ((ListView) none.findViewById(R.id.listView)).getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.textViewEmpty).getVisibility());

        int first = home.createWidget(Widget.class, R.layout.widget);
        drawer.getMenu().performIdentifierAction(R.id.widget_settings, 0);
        // With exactly one widget, the drawer opens that widget's settings directly and passes its
        // id under "widget_ID".
        assertEquals(first, started(WidgetSettings.class).getIntExtra("widget_ID", -1));

        int second = home.createWidget(Widget.class, R.layout.widget);
        drawer.getMenu().performIdentifierAction(R.id.widget_settings, 0);
        // With two widgets, the drawer returns to the list, which now has two rows and hides the
        // empty text.
        WidgetSearcher two = Robolectric.buildActivity(WidgetSearcher.class, started(WidgetSearcher.class)).setup().get();
        ListView list = two.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, two.findViewById(R.id.textViewEmpty).getVisibility());
        // Clicking position 1 must open the settings of the second widget created, so the list
        // keeps creation order.
        list.performItemClick(null, 1, 1);
        assertEquals(second, started(WidgetSettings.class).getIntExtra("widget_ID", -1));
    }
}
