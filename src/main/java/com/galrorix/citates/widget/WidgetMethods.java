/*
 * Stores each placed widget's settings and last shown citation in a private "widget" preferences
 * file. Every key is a fixed prefix with the widget id appended. Getters return a fixed default
 * while a key is missing, so a new widget starts with white text on black at alpha 128, rounded
 * corners, random content and an hourly refresh. Each setting has a qDel counterpart that removes
 * the key, so its getter returns the default again.
 */
package com.galrorix.citates.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Настройки и последняя цитата каждого экземпляра виджета; ключи оканчиваются id виджета
 */
public class WidgetMethods {

    private final SharedPreferences prefs;

    public WidgetMethods(Context context) {
        // This file is separate from the default preferences, so widget keys cannot collide with
        // app settings such as openCount.
        prefs = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
    }

    private void putInt(String key, int value, int widgetID) {
        // Key and id are joined with no separator, e.g. "alpha" and widget 12 give "alpha12".
        prefs.edit().putInt(key + widgetID, value).apply();
    }

    private void putString(String key, String value, int widgetID) {
        prefs.edit().putString(key + widgetID, value).apply();
    }

    private void putBoolean(String key, boolean value, int widgetID) {
        prefs.edit().putBoolean(key + widgetID, value).apply();
    }

    private void delete(String key, int widgetID) {
        // Removing instead of overwriting makes the matching getter return its default again.
        prefs.edit().remove(key + widgetID).apply();
    }

    // Цвет текста
    public int qGetSaveTextColor(int widgetID) {
        // Color.WHITE until a color is saved for this widget.
        return prefs.getInt("textColor" + widgetID, Color.WHITE);
    }

    public void qSetSaveTextColor(int color, int widgetID) {
        putInt("textColor", color, widgetID);
    }

    public void qDelSaveTextColor(int widgetID) {
        delete("textColor", widgetID);
    }

    // Цвет фона
    public int qGetSaveBackgroundColor(int widgetID) {
        return prefs.getInt("backgroundColor" + widgetID, Color.BLACK);
    }

    public void qSetSaveBackgroundColor(int color, int widgetID) {
        putInt("backgroundColor", color, widgetID);
    }

    public void qDelSaveBackgroundColor(int widgetID) {
        delete("backgroundColor", widgetID);
    }

    // Непрозрачность фона 0..255
    public int qGetSaveAlpha(int widgetID) {
        // The default of 128 out of 255 is roughly half opaque; WidgetSettings saves its seek bar
        // progress here unchanged.
        return prefs.getInt("alpha" + widgetID, 128);
    }

    public void qSetSaveAlpha(int alpha, int widgetID) {
        putInt("alpha", alpha, widgetID);
    }

    public void qDelSaveAlpha(int widgetID) {
        delete("alpha", widgetID);
    }

    // Скруглённые углы
    public boolean qGetIsRounded(int widgetID) {
        return prefs.getBoolean("isRounded" + widgetID, true);
    }

    public void qSetIsRounded(boolean isRounded, int widgetID) {
        putBoolean("isRounded", isRounded, widgetID);
    }

    public void qDelIsRounded(int widgetID) {
        delete("isRounded", widgetID);
    }

    // Содержимое: 0 случайная, 1 фильтр авторов, 2 фильтр тем, 3 тема, 4 избранные, 5 мои, 6 свой текст
    public int qGetSaveContentItem(int widgetID) {
        // The default 0 means random citations, and the stored number is also the position in the
        // WidgetSettings content spinner.
        return prefs.getInt("contentItem" + widgetID, 0);
    }

    public void qSetSaveContentItem(int item, int widgetID) {
        putInt("contentItem", item, widgetID);
    }

    public void qDelSaveContentItem(int widgetID) {
        delete("contentItem", widgetID);
    }

    // Индекс интервала обновления 0..8 в таблице Widget; по умолчанию раз в час, так что первое
    // срабатывание сразу после размещения загружает цитату
    public int qGetSaveRefreshItem(int widgetID) {
        // 5 is the sixth entry of the refresh names in WidgetSettings, since the stored value is
        // that spinner's position.
        return prefs.getInt("refreshItem" + widgetID, 5);
    }

    public void qSetSaveRefreshItem(int item, int widgetID) {
        putInt("refreshItem", item, widgetID);
    }

    public void qDelSaveRefreshItem(int widgetID) {
        delete("refreshItem", widgetID);
    }

    // Id темы для содержимого 3
    public int qGetSaveNumberOfTheme(int widgetID) {
        // If the stored id is no longer among the themes, WidgetSettings selects the first listed
        // theme and saves that id on the next save.
        return prefs.getInt("numberOfTheme" + widgetID, 1);
    }

    public void qSetSaveNumberOfTheme(int themeID, int widgetID) {
        putInt("numberOfTheme", themeID, widgetID);
    }

    public void qDelSaveNumberOfTheme(int widgetID) {
        delete("numberOfTheme", widgetID);
    }

    // Свой текст: автор и содержание
    public String qGetMyTextAuthor(int widgetID) {
        // Returns an empty string rather than null when nothing is saved, so the value can be
        // shown or concatenated directly.
        return prefs.getString("myTextAuthor" + widgetID, "");
    }

    public void qSetMyTextAuthor(String author, int widgetID) {
        putString("myTextAuthor", author, widgetID);
    }

    public void qDelMyTextAuthor(int widgetID) {
        delete("myTextAuthor", widgetID);
    }

    public String qGetMyTextContent(int widgetID) {
        return prefs.getString("myTextContent" + widgetID, "");
    }

    public void qSetMyTextContent(String content, int widgetID) {
        putString("myTextContent", content, widgetID);
    }

    public void qDelMyTextContent(int widgetID) {
        delete("myTextContent", widgetID);
    }

    // Позиции последних показанных личной и избранной цитат
    public int qGetLastMyCitation(int widgetID) {
        // -1 while no position is stored, one below the first valid index 0.
        return prefs.getInt("lastMyCitation" + widgetID, -1);
    }

    public void qSetLastMyCitation(int pos, int widgetID) {
        putInt("lastMyCitation", pos, widgetID);
    }

    public void qDelLastMyCitation(int widgetID) {
        delete("lastMyCitation", widgetID);
    }

    public int qGetLastFavoriteCitation(int widgetID) {
        return prefs.getInt("lastFavoriteCitation" + widgetID, -1);
    }

    public void qSetLastFavoriteCitation(int pos, int widgetID) {
        putInt("lastFavoriteCitation", pos, widgetID);
    }

    public void qDelLastFavoriteCitation(int widgetID) {
        delete("lastFavoriteCitation", widgetID);
    }

    // Показанная цитата: текст, автор, id (-1 без id) и тип
    public String qGetCitationText(int widgetID) {
        // WidgetSearcher reads this to label each widget in its list; an empty string there means
        // no text has been stored yet.
        return prefs.getString("citationText" + widgetID, "");
    }

    public void qSetCitationText(String text, int widgetID) {
        putString("citationText", text, widgetID);
    }

    public void qDelCitationText(int widgetID) {
        delete("citationText", widgetID);
    }

    public String qGetCitationAuthor(int widgetID) {
        return prefs.getString("citationAuthor" + widgetID, "");
    }

    public void qSetCitationAuthor(String author, int widgetID) {
        putString("citationAuthor", author, widgetID);
    }

    public void qDelCitationAuthor(int widgetID) {
        delete("citationAuthor", widgetID);
    }

    public int qGetCitationID(int widgetID) {
        return prefs.getInt("citationID" + widgetID, -1);
    }

    public void qSetCitationID(int id, int widgetID) {
        putInt("citationID", id, widgetID);
    }

    public void qDelCitationID(int widgetID) {
        delete("citationID", widgetID);
    }

    public String qGetCitationType(int widgetID) {
        return prefs.getString("citationType" + widgetID, "");
    }

    public void qSetCitationType(String type, int widgetID) {
        putString("citationType", type, widgetID);
    }

    public void qDelCitationType(int widgetID) {
        delete("citationType", widgetID);
    }

    // Пропуск первого срабатывания периодического обновления
    public boolean qGetRefreshIsBlock(int widgetID) {
        // False by default, so a widget with no stored flag never skips a refresh.
        return prefs.getBoolean("refreshIsBlock" + widgetID, false);
    }

    public void qSetRefreshIsBlock(boolean isBlock, int widgetID) {
        putBoolean("refreshIsBlock", isBlock, widgetID);
    }

    public void qDelRefreshIsBlock(int widgetID) {
        delete("refreshIsBlock", widgetID);
    }
}
