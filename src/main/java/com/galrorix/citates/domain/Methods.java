/*
 * Wraps a Context and its default SharedPreferences to keep two launch counters and two help-shown
 * flags. It also hands a citation to the clipboard or to another app, and opens store pages or a
 * mail draft. Each getter falls back to 0 or false while its key was never written, and each
 * setter commits with apply. Every outgoing intent passes through the private startActivity, which
 * adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.galrorix.citates.domain;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.galrorix.citates.BuildConfig;

/**
 * Общие методы: счётчики и флаги в настройках, копирование, отправка, ссылки на магазин и почту
 */
public class Methods {

    /** Страница Pro версии в магазине */
    private static final String PRO_ID = "com.galrorix.citatespro";
    /** Имя разработчика в магазине */
    private static final String DEVELOPER = "Galrorix";
    /** Адрес для писем */
    private static final String MAIL = "support@example.com";

    private final Context context;
    private final SharedPreferences prefs;

    public Methods(Context context) {
        this.context = context;
        // The default preferences file is shared with the app's other settings, so keys such as
        // openCount must not reuse a settings key.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int qGetOpenCount() {
        return prefs.getInt("openCount", 0);
    }

    /**
     * apply writes to disk in the background, but a following qGetOpenCount on the same
     * preferences already sees the new value.
     */
    public void qSaveOpenCount(int count) {
        prefs.edit().putInt("openCount", count).apply();
    }

    public int qGetOpenCount2() {
        return prefs.getInt("openCount2", 0);
    }

    public void qSaveOpenCount2(int count) {
        prefs.edit().putInt("openCount2", count).apply();
    }

    public boolean qGetShowHelp1() {
        return prefs.getBoolean("showHelp1", false);
    }

    public void qSaveShowHelp1(boolean shown) {
        prefs.edit().putBoolean("showHelp1", shown).apply();
    }

    public boolean qGetShowHelp2() {
        return prefs.getBoolean("showHelp2", false);
    }

    public void qSaveShowHelp2(boolean shown) {
        prefs.edit().putBoolean("showHelp2", shown).apply();
    }

    /** Копирует цитату с автором в буфер обмена */
    public void qClipboard(String content, String author) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is content and author joined by one newline, e.g. "Quote" and "Author" give
        // "Quote\nAuthor"; a null argument appears as the text null.
        clipboard.setPrimaryClip(ClipData.newPlainText("citation", content + "\n" + author));
        Toast.makeText(context, "Скопировано в буфер обмена", Toast.LENGTH_SHORT).show();
    }

    /** Отправляет цитату с автором другому приложению */
    public void qShare(String content, String author) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + author);
        // The chooser asks for the receiving app every time instead of using a remembered default.
        startActivity(Intent.createChooser(intent, "Поделиться цитатой"));
    }

    public void mGoToGooglePlay() {
        // A market: URI is opened by the installed store app; APPLICATION_ID points at this app's
        // own listing.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
    }

    public void mGoToGooglePlayPro() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_ID)));
    }

    public void mGoToGooglePlayDeveloper() {
        // A pub: search lists the apps published under the DEVELOPER name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + DEVELOPER)));
    }

    /** Письмо разработчику с текстом body */
    public void mSendMail(String body) {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps and fills in the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MAIL));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(intent);
    }

    /** Контекст может не быть активностью (адаптеры, виджет) */
    private void startActivity(Intent intent) {
        // Without a new task, starting an activity from an Application or other non-Activity
        // context is refused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
