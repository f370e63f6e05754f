/*
 * Tests the home-screen widget end to end: how it is placed and refreshed, its six content modes
 * and their placeholders, its citation screen, the refresh alarm, and cleanup when the widget is
 * removed. Taps on widget views go through their PendingIntents, and the main looper runs after
 * each tap so the broadcast is handled before the test checks anything. Settings are written
 * directly through WidgetMethods before a refresh to choose what the next load shows. Several
 * checks depend on one alarm rule: each load sets the alarm again with a start in the past, and
 * the firing that follows at once is skipped.
 */
package com.galrorix.citates.widget;

import static com.galrorix.citates.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrorix.citates.R;
import com.galrorix.citates.TestSupport;
import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.data.database.InnerDbOpenHelper;
import com.galrorix.citates.data.entity.Citation;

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


/** The home-screen widget, its content modes, alarm, citation screen and removal. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Application used as the context and as the source of started activities.
     */
    private Application app;
    private ShadowAppWidgetManager home;
    /**
     * Reads and writes each widget's stored settings, which lets the tests prepare modes without
     * opening the settings screen.
     */
    private WidgetMethods wm;

    @Before
    public void setUp() throws Exception {
        // Resets the shared labs so each test starts from the same data.
        TestSupport.resetLabs();
        app = RuntimeEnvironment.getApplication();
        home = shadowOf(AppWidgetManager.getInstance(app));
        wm = new WidgetMethods(app);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetLabs();
    }

    /** Taps a view of the placed widget; its PendingIntent reaches the manifest's receiver. */
    static void tap(ShadowAppWidgetManager home, int widget, int viewId) {
        // Clicking the view fires its PendingIntent. Idling the main looper lets the receiver
        // handle the broadcast and update the widget before the caller reads it.
        home.getViewFor(widget).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int widget) {
        // Reads the citation text the widget shows right now.
        return text(home.getViewFor(widget), R.id.textViewContent);
    }

    private String refresh(int widget) {
        // Sends a manual refresh, then returns the text the widget shows after it.
        tap(home, widget, R.id.buttonRefresh);
        return shown(widget);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void placedWidgetShowsRefreshesOpensItsCitationAndSettingsAndForgetsAllOnRemoval() {
        int id = home.createWidget(Widget.class, R.layout.widget);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Placing a widget with default settings schedules a repeating alarm every 3600000 ms,
        // which is one hour.
        assertEquals(3600000, alarms.peekNextScheduledAlarm().getIntervalMs());
        // The first firing loads a citation. The second firing, at 255, is the skipped one that
        // follows each load.
        fire(alarms);
        assertEquals(WidgetCitationLab.get(app).getCitation(wm.qGetCitationID(id)).getContent(), shown(id));
        fire(alarms);
        wm.qSetSaveTextColor(Color.RED, id);
        wm.qSetSaveBackgroundColor(Color.BLUE, id);
        wm.qSetSaveAlpha(70, id);
        wm.qSetIsRounded(false, id);

        String content = refresh(id);
        View widget = home.getViewFor(id);
        assertEquals(Color.RED, ((TextView) widget.findViewById(R.id.textViewContent)).getCurrentTextColor());
        ImageView background = widget.findViewById(R.id.background);
        assertEquals(70, background.getImageAlpha());
        // The stored background colour is applied as a colour filter on the background image,
        // while the alpha value sets the image alpha.
        assertEquals(Color.BLUE, ((PorterDuffColorFilter) background.getColorFilter()).getColor());
        assertEquals(R.drawable.splash_selector, shadowOf(background.getDrawable()).getCreatedFromResId());
        Citation citation = WidgetCitationLab.get(app).getCitation(wm.qGetCitationID(id));
        assertEquals(citation.getContent(), content);
        assertEquals(citation.getAuthor(), text(widget, R.id.textViewAuthor));

        tap(home, id, R.id.linearCitation);
        Intent open = nextStarted();
        assertEquals(WidgetCitationView.class.getName(), open.getComponent().getClassName());
        WidgetCitationView view = Robolectric.buildActivity(WidgetCitationView.class, open).setup().get();
        // The citation screen opened from the widget shows the same text the widget showed, with
        // the tag in textView8.
        assertEquals(content, text(view.getWindow().getDecorView(), R.id.textViewContent));
        assertEquals(citation.getTag(), text(view.getWindow().getDecorView(), R.id.textView8));
        view.findViewById(R.id.buttonStar).performClick();
        assertTrue(new InnerDbOpenHelper(app).isFavorite(citation.getId()));
        view.findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        // Copying puts the content and the author on the clipboard, joined by a newline.
        assertEquals(content + "\n" + citation.getAuthor(), clipboard.getPrimaryClip().getItemAt(0).getText());
        view.findViewById(R.id.buttonShare).performClick();
        // Sharing starts a chooser, so the text is read from the intent wrapped in EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(content + "\n" + citation.getAuthor(), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(view).clickMenuItem(R.id.info);
        TextView biography = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(CitationLab.get(app).getAuthorByName(citation.getAuthor()).getBiography(),
                biography.getText().toString());
        shadowOf(view).clickMenuItem(R.id.error);
        // The error report text must begin with "ID: " followed by the citation id and a space.
        assertTrue(nextStarted().getStringExtra(Intent.EXTRA_TEXT).startsWith("ID: " + citation.getId() + " "));

        tap(home, id, R.id.buttonSettings);
        Intent settings = nextStarted();
        assertEquals(WidgetSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals(id, settings.getIntExtra("widget_ID", -1));

        // Sends the deletion broadcast straight to the receiver. Afterwards the "widget"
        // preferences must be empty and no alarm may remain scheduled.
        new Widget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertTrue(app.getSharedPreferences("widget", 0).getAll().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachContentModeLoadsFromItsSourceOrShowsItsPlaceholder() {
        int id = home.createWidget(Widget.class, R.layout.widget);
        // Refresh choice 0 leaves the widget with no alarm, so only the manual refreshes in this
        // test change the text.
        wm.qSetSaveRefreshItem(0, id);
        CitationLab lab = CitationLab.get(app);
        // Unticking authors 1 to 5 empties the filtered list, so content mode 1 shows its
        // placeholder and stores -1 as the citation id.
        for (int author = 1; author <= 5; author++) {
            lab.upIsChecked(author, false);
        }
        wm.qSetSaveContentItem(1, id);
        assertEquals("Список отфильтрованных цитат пуст.\nОбновите фильтр", refresh(id));
        assertEquals(-1, wm.qGetCitationID(id));
        // Ticking author 2 alone makes the next filtered load come from that author and record the
        // type "filter".
        lab.upIsChecked(2, true);
        refresh(id);
        assertEquals("Анна Соколова", text(home.getViewFor(id), R.id.textViewAuthor));
        assertEquals("filter", wm.qGetCitationType(id));

        wm.qSetSaveContentItem(3, id);
        wm.qSetSaveNumberOfTheme(4, id);
        for (int i = 0; i < 5; i++) {
            refresh(id);
            // With content mode 3 and theme 4, every load must have an id divisible by 4, for
            // example 4, 8 or 12.
            assertEquals(0, wm.qGetCitationID(id) % 4);
        }

        wm.qSetSaveContentItem(4, id);
        assertEquals("Нет избранных цитат", refresh(id));
        InnerDbOpenHelper inner = new InnerDbOpenHelper(app);
        inner.insertFavorite(9, "Избранная", "Мария Орлова", "Жизнь");
        assertEquals("Избранная", refresh(id));
        assertEquals(9, wm.qGetCitationID(id));
        tap(home, id, R.id.linearCitation);
        // A citation loaded in favourites mode opens from the favourites data, so the author comes
        // from the inserted row.
        WidgetCitationView favourite = Robolectric.buildActivity(WidgetCitationView.class, nextStarted()).setup().get();
        assertEquals("Мария Орлова", text(favourite.getWindow().getDecorView(), R.id.textViewAuthor));
        favourite.findViewById(R.id.buttonStar).performClick();
        assertFalse(inner.isFavorite(9));
        tap(home, id, R.id.linearCitation);
        // After the favourite is removed, opening its citation makes the screen finish at once.
        assertTrue(Robolectric.buildActivity(WidgetCitationView.class, nextStarted()).setup().get().isFinishing());
        assertEquals("Нет избранных цитат", refresh(id));
        tap(home, id, R.id.linearCitation);
        // When the placeholder is showing, tapping the citation area starts no activity.
        assertNull(nextStarted());

        wm.qSetSaveContentItem(5, id);
        assertEquals("Личные цитаты отсутствуют", refresh(id));
        inner.insertMyCitates("Моя мысль", "Я");
        assertEquals("Моя мысль", refresh(id));
        // The widget stores the own-citation id as 100001, but the intent carries 1, so the
        // opening path takes 100000 off before launching the screen.
        assertEquals(100001, wm.qGetCitationID(id));
        tap(home, id, R.id.linearCitation);
        Intent open = nextStarted();
        assertEquals(1, open.getIntExtra("citation_ID", -1));
        WidgetCitationView view = Robolectric.buildActivity(WidgetCitationView.class, open).setup().get();
        // Idles the looper before reading the screen, so the own citation's text has been loaded
        // and shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Моя мысль", text(view.getWindow().getDecorView(), R.id.textViewContent));
        // For own citations the screen hides the star button and the tag and shows no toolbar
        // menu.
        assertEquals(View.GONE, view.findViewById(R.id.buttonStar).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.textView8).getVisibility());
        assertEquals(0, ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().size());

        wm.qSetSaveContentItem(6, id);
        // Mode 6 shows the text and author saved in the settings. With nothing saved it shows a
        // prompt, and the citation id is -1 in both cases.
        assertEquals("Отредактируйте текст своей цитаты в настройках виджета", refresh(id));
        wm.qSetMyTextContent("Свой текст", id);
        wm.qSetMyTextAuthor("Автор", id);
        assertEquals("Свой текст", refresh(id));
        assertEquals("Автор", text(home.getViewFor(id), R.id.textViewAuthor));
        assertEquals(-1, wm.qGetCitationID(id));
    }

    @Test
    public void alarmFollowsTheRefreshSettingAndSkipsItsFirstFiringAfterAManualRefresh() {
        int id = home.createWidget(Widget.class, R.layout.widget);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        InnerDbOpenHelper inner = new InnerDbOpenHelper(app);
        inner.insertFavorite(1, "Первая", "Иван Петров", "Жизнь");
        inner.insertFavorite(2, "Вторая", "Анна Соколова", "Любовь");
        wm.qSetSaveContentItem(4, id);
        wm.qSetSaveRefreshItem(3, id);
        // Rebuilds alarms from the stored settings: refresh choice 3 gives one alarm every 900000
        // ms, which is fifteen minutes.
        new Widget().updateWidgetFromSettings(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(900000, alarms.peekNextScheduledAlarm().getIntervalMs());

        // A load sets the alarm again with a past start, so it fires at once: that firing is
        // skipped. Two favourites never repeat, so each load changes the text.
        fire(alarms);
        String first = shown(id);
        fire(alarms);
        // The skipped firing clears the block flag. A manual refresh sets it again at 389, so the
        // next firing is skipped as well.
        assertFalse(wm.qGetRefreshIsBlock(id));
        String second = refresh(id);
        assertNotEquals(first, second);
        assertTrue(wm.qGetRefreshIsBlock(id));
        fire(alarms);
        // This firing only clears the block, so the text stays as the manual refresh left it.
        assertEquals(second, shown(id));
        assertFalse(wm.qGetRefreshIsBlock(id));
        fire(alarms);
        // With two favourites and no repeats, the next real load alternates back to the first
        // text.
        assertEquals(first, shown(id));

        // Refresh choice 0 must remove the widget's alarm altogether.
        wm.qSetSaveRefreshItem(0, id);
        new Widget().updateWidgetFromSettings(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Fires the alarm due next, then idles the looper so the resulting broadcast is handled.
     */
    private static void fire(ShadowAlarmManager alarms) {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteAndOwnPicksNeverRepeatTheLastOneOfTheWidget() {
        WidgetCitationLab lab = WidgetCitationLab.get(app);
        InnerDbOpenHelper inner = new InnerDbOpenHelper(app);
        for (int i = 1; i <= 3; i++) {
            inner.insertFavorite(i, "Избранная " + i, "Иван Петров", "Жизнь");
            inner.insertMyCitates("Моя " + i, "Я");
        }
        Integer lastFavourite = null;
        Integer lastOwn = null;
        // Thirty picks in a row are enough to expose a repeat of the last pick in either source.
        for (int i = 0; i < 30; i++) {
            // Every call passes the same argument 7, so each pick is compared with the last one
            // recorded under it.
            Integer favourite = lab.getFavoriteCitationRandom(7).getId();
            Integer own = lab.getMyCitationRandom(7).getId();
            assertNotEquals(lastFavourite, favourite);
            assertNotEquals(lastOwn, own);
            lastFavourite = favourite;
            lastOwn = own;
        }
        inner.deleteFavorite(1);
        inner.deleteFavorite(2);
        // With only id 3 left, the no-repeat rule gives way: the same favourite is returned twice
        // in a row.
        assertEquals(Integer.valueOf(3), lab.getFavoriteCitationRandom(7).getId());
        assertEquals(Integer.valueOf(3), lab.getFavoriteCitationRandom(7).getId());
    }
}
