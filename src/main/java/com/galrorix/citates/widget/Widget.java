/*
 * Runs a home-screen app widget that shows a text and an author in each instance, with every
 * per-widget setting and the last shown citation kept through WidgetMethods under the widget id.
 * onUpdate restyles each instance, sets its buttons and periodic alarm, and puts back the saved
 * citation without querying for a new one. The refresh button and the alarm both send
 * ACTION_WIDGET_RECEIVER back to this receiver, which loads a fresh citation through
 * WidgetCitationLab, saves it and redraws. A refresh-block flag shared by these paths makes
 * onReceive skip the immediate alarm firing that each rescheduling causes, and onDeleted stops the
 * alarm and clears the stored values.
 */
package com.galrorix.citates.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.galrorix.citates.R;
import com.galrorix.citates.data.entity.Citation;

import java.util.Arrays;

public class Widget extends AppWidgetProvider {

    /**
     * Actions of the broadcasts that this widget's PendingIntents send back to this same class;
     * onReceive switches on them.
     */
    public static final String ACTION_WIDGET_SETTINGS = "ACTION_WIDGET_SETTINGS";
    public static final String ACTION_WIDGET_RECEIVER = "ACTION_WIDGET_RECEIVER";
    public static final String ACTION_CITATION_OPEN = "ACTION_CITATION_OPEN";

    /**
     * Set in onUpdate and onReceive; refreshCitation reads it with no null check, so it may only
     * run after one of those has set it.
     */
    private WidgetCitationLab citationLab;
    /**
     * Android creates a new receiver object for each broadcast, so this field carries nothing
     * between broadcasts; lasting state is what WidgetMethods stores.
     */
    private WidgetMethods wMethods;

    /**
     * Reached through super.onReceive for the system update broadcast and directly from
     * updateWidgetFromSettings. It only restyles, re-arms and restores each instance; a new
     * citation comes later through the alarm or the refresh button.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Log.d("MyAppWidget", "onUpdate " + Arrays.toString(appWidgetIds));
        wMethods = new WidgetMethods(context);
        citationLab = WidgetCitationLab.get(context);

        // обновляем все экземпляры
        for (int widgetID : appWidgetIds) {
            updateWidgetInterfaceOnId(context, widgetID);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider dispatch system broadcasts to onUpdate and onDeleted; their
        // actions match none of the cases below, so the switch then does nothing.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        Log.d("MyAppWidget", "onReceive - " + action);

        if (action != null) {
            citationLab = WidgetCitationLab.get(context);

            // Already set when onUpdate ran during the super.onReceive call above.
            if (wMethods == null)
                wMethods = new WidgetMethods(context);

            switch (action) {

                case ACTION_WIDGET_RECEIVER:
                    // This first read, defaulting to 0, only picks whose block flag to check.
                    Integer widgetId = intent.getIntExtra("widget_ID", 0);
                    Boolean isBlock = wMethods.qGetRefreshIsBlock(widgetId);
                    // A set flag means this broadcast is the immediate first firing of an alarm
                    // that was just scheduled, so it is swallowed and the flag cleared; the next
                    // periodic firing or button press then loads a new citation.
                    if (!isBlock) {
                        Integer id = intent.getIntExtra("widget_ID", AppWidgetManager.INVALID_APPWIDGET_ID);
                        // Only an intent without a usable widget id takes the else branch, which
                        // refreshes every instance of this provider.
                        if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            int[] ids = {id};
                            refreshCitation(context, appWidgetManager, ids);
                        } else {
                            Log.d("onReceive", "UpdateWidget_Else");
                            updateWidget(context); //обновляем все экземпляры
                        }
                    } else {
                        wMethods.qSetRefreshIsBlock(false, widgetId);
                    }
                    break;

                case ACTION_WIDGET_SETTINGS:
                    Integer w = intent.getIntExtra("widget_ID", AppWidgetManager.INVALID_APPWIDGET_ID);
                    Intent i = new Intent(context, WidgetSettings.class);
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK; the citation view below does the same.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("widget_ID", w);
                    context.startActivity(i);
                    break;

                case ACTION_CITATION_OPEN:
                    Integer widget_id = intent.getIntExtra("widget_ID", 0);
                    int ID = intent.getIntExtra("citation_ID", -1);
                    String type = intent.getStringExtra("citation_type");

                    // For type "my", 100000 is subtracted from the received id before it is passed
                    // on, so 100012 becomes 12; the -1 check leaves a missing id at -1.
                    if (ID != -1 && "my".equals(type)) {
                        ID = ID - 100000;
                    }
                    // Nothing starts unless both a type and an id came with the tap; a citation
                    // without an id never gets this handler, so its taps never reach here.
                    if (type != null && ID != -1) {
                        Intent in = new Intent(context, WidgetCitationView.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putExtra("widget_ID", widget_id);
                        in.putExtra("citation_ID", ID);
                        in.putExtra("citation_type", type);
                        context.startActivity(in);
                    }
                    break;
            }
        }
    }

    /**
     * Обновление всех экземпляров цитаты
     */
    public void updateWidget(Context context) {
        Log.d("MyAppWidget", "updateWidget");
        // Finds every placed instance of this provider and loads a new citation into each; like
        // refreshCitation it needs wMethods and citationLab set, which onReceive does first.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, Widget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        refreshCitation(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Обновление только указанных экземпляров цитаты
     * @param context контекст
     * @param appWidgetManager appWidgetManager
     * @param appWidgetIds id экземпляров
     */
    private void refreshCitation(Context context, AppWidgetManager appWidgetManager,
                                 int[] appWidgetIds) {

        // For each id, picks a source by the saved content item and saves what it shows so later
        // redraws can restore it without a query. It then adds styling, buttons and the alarm
        // before pushing the views. Each instance gets its own new RemoteViews.
        Log.d("MyAppWidget", "refreshCitation");

        // обновляем все экземпляры
        for (int widgetID: appWidgetIds) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

            Citation citation;
            String type;
            // Item 0 and any value outside 1 to 6 give a random citation from all. The type saved
            // with each case decides later behavior: "my" has its id shifted on open, and neither
            // "my" nor "myText" has its text restored on redraw.
            switch (wMethods.qGetSaveContentItem(widgetID)) {
                case 1:
                    citation = citationLab.qGetFilterByAuthorCitation(); // считываем цитату по автору из БД по фильтру
                    type = "filter";
                    break;
                case 2:
                    citation = citationLab.qGetFilterCitation(); // считываем цитату из БД по фильтру
                    type = "filter";
                    break;
                case 3:
                    citation = citationLab.qGetCitationByTag(
                            wMethods.qGetSaveNumberOfTheme(widgetID)); // считываем цитату из БД по id темы
                    type = "all";
                    break;
                case 4:
                    citation = citationLab.getFavoriteCitationRandom(widgetID); // считываем цитату из избранных
                    type = "favorite";
                    break;
                case 5:
                    citation = citationLab.getMyCitationRandom(widgetID); // считываем мою цитату из БД
                    type = "my";
                    break;
                case 6:
                    // Builds a citation from the user's saved text with no id or tag, so it gets
                    // no tap handler; an empty saved text is replaced with a fixed prompt to edit
                    // it in the widget settings.
                    citation = new Citation(); //заполняем вручную
                    citation.setId(null);
                    String c = wMethods.qGetMyTextContent(widgetID);
                    if (c.length() == 0) {
                        c = "Отредактируйте текст своей цитаты в настройках виджета";
                    }
                    citation.setContent(c);
                    citation.setAuthor(wMethods.qGetMyTextAuthor(widgetID));
                    citation.setTag(null);
                    type = "myText";
                    break;
                case 0:
                default:
                    citation = citationLab.getCitationRandom(); // считываем случайную цитату из БД
                    type = "all";
                    break;
            }
            String content = citation.getContent();
            String author = citation.getAuthor();
            // задаём данные
            views.setTextViewText(R.id.textViewContent, content);
            views.setTextViewText(R.id.textViewAuthor, author);
            // сохраняем данные
            wMethods.qSetCitationText(content, widgetID);
            wMethods.qSetCitationAuthor(author, widgetID);
            // A citation without an id is stored as -1. That value later means "no click handler"
            // in refreshCitationFromUpdateWidgetInterface.
            if (citation.getId() != null)
                wMethods.qSetCitationID(citation.getId(), widgetID);
            else
                wMethods.qSetCitationID(-1, widgetID);
            wMethods.qSetCitationType(type, widgetID);

            if (citation.getId() != null) {
                // нажатие на цитату
                Intent activeCitationOpen = new Intent(context, Widget.class);
                activeCitationOpen.setAction(ACTION_CITATION_OPEN);
                activeCitationOpen.putExtra("widget_ID", widgetID);
                activeCitationOpen.putExtra("citation_ID", citation.getId());
                activeCitationOpen.putExtra("citation_type", type);
                // The request code is the widget id, so each widget has its own PendingIntent, and
                // FLAG_UPDATE_CURRENT gives it the extras of the citation now shown.
                PendingIntent pendingIntentCitationOpen = PendingIntent.getBroadcast(context, widgetID, activeCitationOpen, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.linearCitation, pendingIntentCitationOpen);
            } else {
                views.setOnClickPendingIntent(R.id.linearCitation, null);
            }

            // Runs after the text is set because it restarts this widget's alarm and sets the
            // block flag, so the new alarm's immediate firing does not replace the citation just
            // loaded. A button press therefore also restarts the refresh period from now.
            updateWidgetFromRefresh(context, widgetID, views);

            appWidgetManager.updateAppWidget(widgetID, views);
        }
    }

    /**
     * Обновление всех экземпляров цитаты из настроек
     * @param context контекст
     */
    public void updateWidgetFromSettings(Context context) {
        Log.d("MyAppWidget", "updateWidgetFromSettings");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, Widget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // Goes through onUpdate rather than refreshCitation, so a settings change restyles every
        // instance but keeps its current citation; onUpdate also sets wMethods and citationLab
        // first.
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Обновление указанного экземпляра цитаты
     * @param context контекст
     * @param widgetID id виджета
     */
    public void updateWidgetInterfaceOnId(Context context, Integer widgetID) {
        Log.d("MyAppWidget", "updateWidgetInterfaceOnId");
        // Redraws one instance from saved values only: colors, alpha and corner shape, both button
        // handlers, the refresh alarm, then the saved citation and its tap handler. It reads no
        // citation source, so it needs only wMethods.
        if (wMethods == null)
            wMethods = new WidgetMethods(context);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        // параметры
        updateViews.setTextColor(R.id.textViewContent, wMethods.qGetSaveTextColor(widgetID));
        updateViews.setTextColor(R.id.textViewAuthor, wMethods.qGetSaveTextColor(widgetID));
        // The background image is tinted and faded rather than replaced; the text color also tints
        // both buttons.
        updateViews.setInt(R.id.background, "setColorFilter", wMethods.qGetSaveBackgroundColor(widgetID));
        updateViews.setInt(R.id.background, "setAlpha", wMethods.qGetSaveAlpha(widgetID));
        updateViews.setInt(R.id.buttonRefresh, "setColorFilter", wMethods.qGetSaveTextColor(widgetID));
        updateViews.setInt(R.id.buttonSettings, "setColorFilter", wMethods.qGetSaveTextColor(widgetID));
        updateViews.setInt(R.id.background, "setImageResource", wMethods.qGetIsRounded(widgetID) ? R.drawable.splash_selector_rounded : R.drawable.splash_selector);

        Intent activeRefresh = new Intent(context, Widget.class); //намерение для выполнения действия

        activeRefresh.setAction(ACTION_WIDGET_RECEIVER); //действие
        activeRefresh.putExtra("widget_ID", widgetID);

        /**Action 1*/
        PendingIntent pendingIntentUpdateC = PendingIntent.getBroadcast(context, widgetID, activeRefresh, 0);
        updateViews.setOnClickPendingIntent(R.id.buttonRefresh, pendingIntentUpdateC);

        /**Action 2*/
        Intent activeSettings = new Intent(context, Widget.class);
        activeSettings.setAction(ACTION_WIDGET_SETTINGS);
        activeSettings.putExtra("widget_ID", widgetID);
        PendingIntent pendingIntentSettings = PendingIntent.getBroadcast(context, widgetID, activeSettings, 0);
        updateViews.setOnClickPendingIntent(R.id.buttonSettings, pendingIntentSettings);

        /**Periodic refresh*/

        Intent refreshIntent = new Intent(context, Widget.class);
        refreshIntent.setAction(ACTION_WIDGET_RECEIVER);
        refreshIntent.putExtra("widget_ID", widgetID);
        PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, widgetID, refreshIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means that an interval set to 0 stops a refresh that was scheduled
        // earlier instead of leaving the old alarm running.
        alarmManager.cancel(pendingIntentRefresh);

        // интервалы обновления в миллисекундах
        int[] t = {
                0,
                60000,
                300000,
                900000,
                1800000,
                3600000,
                14400000,
                43200000,
                86400000,};
        // The saved refresh item indexes this table and must lie in 0 to 8: item 0 gives 0 and no
        // alarm, item 2 gives 300000 ms or five minutes, and item 8 gives one day.
        int time = t[wMethods.qGetSaveRefreshItem(widgetID)];

        if (time != 0) {
            // With AlarmManager.RTC and trigger time 0, the first alarm fires immediately and then
            // repeats every `time` ms. RTC alarms do not wake the device. A widget that already
            // shows a citation skips that first firing, so the saved one restored below stays; a
            // new widget loads its first citation through it.
            if (!wMethods.qGetCitationType(widgetID).equals(""))
                wMethods.qSetRefreshIsBlock(true, widgetID);
            alarmManager.setRepeating(AlarmManager.RTC, 0, time, pendingIntentRefresh);
        }
        // Puts back the saved citation, so restyling or re-adding keeps what was shown until the
        // alarm's next real firing.
        refreshCitationFromUpdateWidgetInterface(context, widgetID, updateViews);

        // обновить WI
        appWidgetManager.updateAppWidget(widgetID, updateViews);
    }

    /**
     * Обновление интерфейса цитаты
     * @param contextWidget контекст
     * @param widgetID id виджета
     */
    private RemoteViews updateWidgetFromRefresh(Context contextWidget, Integer widgetID, RemoteViews updateViews) {
        Log.d("MyAppWidget", "updateWidgetFromRefresh");
        // Applies the same styling, button handlers and alarm as updateWidgetInterfaceOnId to
        // views that refreshCitation has already filled, and returns them. Unlike there, the block
        // flag is set whenever an alarm is scheduled, because a citation has just been loaded.
        if (wMethods == null)
            wMethods = new WidgetMethods(contextWidget);

        // Обновление виджета, согласно внесённым изменениям
        updateViews.setTextColor(R.id.textViewContent, wMethods.qGetSaveTextColor(widgetID));
        updateViews.setTextColor(R.id.textViewAuthor, wMethods.qGetSaveTextColor(widgetID));
        updateViews.setInt(R.id.background, "setColorFilter", wMethods.qGetSaveBackgroundColor(widgetID));
        updateViews.setInt(R.id.background, "setAlpha", wMethods.qGetSaveAlpha(widgetID));
        updateViews.setInt(R.id.buttonRefresh, "setColorFilter", wMethods.qGetSaveTextColor(widgetID));
        updateViews.setInt(R.id.buttonSettings, "setColorFilter", wMethods.qGetSaveTextColor(widgetID));
        updateViews.setInt(R.id.background, "setImageResource", wMethods.qGetIsRounded(widgetID) ? R.drawable.splash_selector_rounded : R.drawable.splash_selector);

        Intent activeRefresh = new Intent(contextWidget, Widget.class);
        activeRefresh.setAction(ACTION_WIDGET_RECEIVER); //действие
        activeRefresh.putExtra("widget_ID", widgetID);
        PendingIntent pendingIntentUpdateC = PendingIntent.getBroadcast(contextWidget, widgetID, activeRefresh, 0);
        updateViews.setOnClickPendingIntent(R.id.buttonRefresh, pendingIntentUpdateC);

        Intent activeSettings = new Intent(contextWidget, Widget.class);

        activeSettings.setAction(ACTION_WIDGET_SETTINGS); //действие
        activeSettings.putExtra("widget_ID", widgetID);
        PendingIntent pendingIntentSettings = PendingIntent.getBroadcast(contextWidget, widgetID, activeSettings, 0);
        updateViews.setOnClickPendingIntent(R.id.buttonSettings, pendingIntentSettings);

        /**Add refreshing*/

        Intent refreshIntent = new Intent(contextWidget, Widget.class);
        refreshIntent.setAction(ACTION_WIDGET_RECEIVER); //действие
        refreshIntent.putExtra("widget_ID", widgetID);

        // интервалы обновления в миллисекундах
        int[] t = {
                0,
                60000,
                300000,
                900000,
                1800000,
                3600000,
                14400000,
                43200000,
                86400000,};
        // Same interval table and index range as in updateWidgetInterfaceOnId; a change to one
        // must be made in both.
        int time = t[wMethods.qGetSaveRefreshItem(widgetID)];

        PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(contextWidget, widgetID, refreshIntent, 0);

        AlarmManager alarmManager = (AlarmManager) contextWidget.getSystemService(Context.ALARM_SERVICE);
        // Because every load and redraw reschedules, an instance's period counts from its last
        // load or redraw.
        alarmManager.cancel(pendingIntentRefresh);
        if (time != 0) {
            // Set before the alarm is scheduled so that onReceive finds it when the immediate
            // firing arrives.
            wMethods.qSetRefreshIsBlock(true, widgetID);
            alarmManager.setRepeating(AlarmManager.RTC, 0, time, pendingIntentRefresh);
        }
        return updateViews;
    }

    /**
     * Обновление контента цитаты
     * @param contextWidget контекст
     * @param widgetID id виджета
     * @param remoteViews виджет
     */
    private void refreshCitationFromUpdateWidgetInterface(Context contextWidget, Integer widgetID, RemoteViews remoteViews) {
        Log.d("MyAppWidget", "refreshCitationFromUpdateWidgetInterface");

        // Restores the text and tap handler from the values refreshCitation saved. Text goes back
        // only for types other than "my" and "myText", and an empty saved field leaves the
        // layout's own text in place.
        String content = wMethods.qGetCitationText(widgetID);
        String author = wMethods.qGetCitationAuthor(widgetID);
        String type = wMethods.qGetCitationType(widgetID);

        if (!type.equals("my") && !type.equals("myText")) {
            if (!content.equals("")) {
                remoteViews.setTextViewText(R.id.textViewContent, content);
            }
            if (!author.equals("")) {
                remoteViews.setTextViewText(R.id.textViewAuthor, author);
            }
        }

        Integer ID = wMethods.qGetCitationID(widgetID);

        // -1 marks a citation without an id, such as custom text, and then the open-on-click
        // handler is cleared, so a tap on it starts nothing.
        if (ID != -1) {
            // нажатие на цитату
            Intent activeCitationOpen = new Intent(contextWidget, Widget.class);
            activeCitationOpen.setAction(ACTION_CITATION_OPEN);
            activeCitationOpen.putExtra("widget_ID", widgetID);
            activeCitationOpen.putExtra("citation_ID", ID);
            activeCitationOpen.putExtra("citation_type", type);
            // Uses the same request code and FLAG_UPDATE_CURRENT as refreshCitation, so the tap
            // carries the restored id and type.
            PendingIntent pendingIntentCitationOpen = PendingIntent.getBroadcast(contextWidget, widgetID, activeCitationOpen, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.linearCitation, pendingIntentCitationOpen);
        } else {
            remoteViews.setOnClickPendingIntent(R.id.linearCitation, null);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        Log.d("MyAppWidget", "onDeleted");

        if (wMethods == null)
            wMethods = new WidgetMethods(context);

        // Every value stored under the deleted widget id is removed, including the cached citation
        // and the refresh block flag. Its periodic alarm is cancelled, or its next load would
        // store them again.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int widgetID: appWidgetIds) {
            // This intent carries no widget_ID extra, yet it matches the alarm's PendingIntent:
            // matching compares action, component and request code but not extras.
            alarmManager.cancel(PendingIntent.getBroadcast(context, widgetID,
                    new Intent(context, Widget.class).setAction(ACTION_WIDGET_RECEIVER), 0));
            wMethods.qDelSaveBackgroundColor(widgetID);
            wMethods.qDelSaveTextColor(widgetID);
            wMethods.qDelIsRounded(widgetID);
            wMethods.qDelSaveAlpha(widgetID);
            wMethods.qDelSaveContentItem(widgetID);
            wMethods.qDelLastMyCitation(widgetID);
            wMethods.qDelLastFavoriteCitation(widgetID);
            wMethods.qDelSaveRefreshItem(widgetID);
            wMethods.qDelMyTextAuthor(widgetID);
            wMethods.qDelMyTextContent(widgetID);
            wMethods.qDelSaveNumberOfTheme(widgetID);
            wMethods.qDelCitationText(widgetID);
            wMethods.qDelCitationAuthor(widgetID);
            wMethods.qDelCitationID(widgetID);
            wMethods.qDelCitationType(widgetID);
            wMethods.qDelRefreshIsBlock(widgetID);
        }
    }
}
