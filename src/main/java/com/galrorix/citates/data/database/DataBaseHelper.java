/*
 * Keeps one SQLite file of quotes, authors and themes and answers queries about it as raw cursors.
 * On first run it copies a prebuilt database out of the app assets into the app's database folder,
 * then opens it read-write into myDataBase. The calls must run in order: the constructor sets
 * DB_PATH, createDataBase makes sure the file exists, and openDataBase opens the connection that
 * every query uses. openDataBase also carries over disabled-author flags from an older database
 * file, then deletes that file and its journal. Callers close the cursors they receive, except
 * where a method closes its own.
 */
package com.galrorix.citates.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Подклассс для работы с базой данных
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /** Папка хранения БД (папка баз данных приложения, задаётся в конструкторе) и имя БД */
    private static String DB_PATH;
    /**
     * The same name is used for the file in the database folder and for the asset it is copied
     * from.
     */
    private static String DB_NAME = "database_v2";

    /** Пакет хранения старой БД и имя старой БД */
    private static String DB_NAME_PREV = "citates";
    /**
     * Appended to the previous database name to build the path of its journal file.
     */
    private static String DB_NAME_JOURNAL = "-journal";

    /** Версия базы данных */
    private static final int DATABASE_VERSION = 12;

    /**
     * Needed only to reach the assets in copyDataBase.
     */
    private final Context mContext;
    /**
     * This connection is separate from the one SQLiteOpenHelper manages and stays null until
     * openDataBase runs. Every query method except getUncheckAuthors reads it.
     */
    private SQLiteDatabase myDataBase;
    private static final String TAG = DataBaseHelper.class.getSimpleName();

    /** Конструктор для создания объекта DataBaseHelper */
    public DataBaseHelper(Context context) {

        // Passing DATABASE_VERSION makes the base helper compare it with the stored version when a
        // database is first opened through it. It then calls onCreate, onUpgrade or onDowngrade,
        // and all three only log here.
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.mContext = context;
        // DB_PATH is static and each new instance overwrites it. The parent folder plus a trailing
        // slash lets the names be appended directly, so ".../databases" becomes
        // ".../databases/database_v2".
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

    }

    /** Создание базы данных */
    public void createDataBase() throws IOException {

        // Проверка - существует ли уже БД
        boolean dbExist = checkDataBase();

        // Создание новой БД, если ее нет
        try {
            // Opening through the helper creates the file when it is absent, so the folder exists
            // for the FileOutputStream in copyDataBase. checkDataBase has to run before this line,
            // because afterwards the new empty file would already count as existing and the copy
            // would be skipped.
            this.getWritableDatabase();
        } catch (SQLiteException ex) {
            this.getReadableDatabase();
        }

        // Проверка существования БД, запись в случае отсутствия
        if (!dbExist) {
            try {
                // The copy happens only when no database was found, so an existing file keeps its
                // author flags and order_id values.
                copyDataBase();
            } catch (IOException e) {
                Log.e(TAG, "Ошибка копирования БД", e);
                // The IOException is rethrown as an unchecked Error, so it leaves this method
                // without going through the declared throws clause.
                throw new Error("Ошибка копирования БД");
            }
        }

    }

    /** Проверка - существует ли уже БД */
    public boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        // The method returns true only if the file opens read-only. Any SQLiteException, such as a
        // missing or unreadable file, is swallowed and counts as absent.
        try {

            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(
                    myPath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
            );

        } catch (SQLiteException e) { }

        if (checkDB != null) {

            checkDB.close();

        }

        return (checkDB != null);
    }

    /** Проверка - существует ли предыдущая база данных */
    public boolean checkPrevDataBase() {

        SQLiteDatabase checkDB = null;
        // Uses the same probe as checkDataBase, pointed at the previous database name.
        try {

            String myPath = DB_PATH + DB_NAME_PREV;
            checkDB = SQLiteDatabase.openDatabase(
                    myPath,
                    null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException ignored) { }

        if (checkDB != null) {

            checkDB.close();

        }

        return (checkDB != null);
    }

    /** Копирует базу данных из папки assets вместо локально хранящейся. */
    private void copyDataBase() throws IOException {

        // Открываем локальную БД как
        // входящий поток
        InputStream myInput = mContext.getAssets().open(DB_NAME);

        // Путь к только что созданной БД
        String outFileName = DB_PATH + DB_NAME;
        // Открываем пустую БД как исходящий поток
        OutputStream myOutput = new FileOutputStream(outFileName);

        // перемещаем байты из входящего файла в исходящий
        byte[] buffer = new byte[1024];
        int length;
        try {
            // The buffer is copied in chunks of up to 1024 bytes until read returns 0 or -1. For
            // example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        } finally {
            // закрываем потоки, и при ошибке копирования тоже
            myOutput.close();
            myInput.close();
        }

    }

    /** Открытие базы данных */
    public void openDataBase() throws SQLException {

        // Открываем БД
        String myPath = DB_PATH + DB_NAME;
        // Throws SQLException if the file cannot be opened, for example when createDataBase was
        // never called.
        myDataBase = SQLiteDatabase.openDatabase(
                myPath,
                null,
                SQLiteDatabase.OPEN_READWRITE
        );
        // Устанавливаем версию БД
        myDataBase.setVersion(DATABASE_VERSION);

        // Проверяем - существует ли предыдущая БД
        Boolean prevExists = checkPrevDataBase();
        // Migration runs only while the old file still opens. The old file is deleted further
        // down, so this normally happens on one launch.
        if (prevExists) {

            Log.d("DataBaseHelper", "Удаление предыдущей базы данных");

            // База данных существует, запускаем эвристику
            String myPathPrev = DB_PATH + DB_NAME_PREV;
            SQLiteDatabase prevDataBase = SQLiteDatabase.openDatabase(
                    myPathPrev,
                    null,
                    SQLiteDatabase.OPEN_READWRITE
            );

            // Записываем идентификаторы авторов, отключенных в предыдущей БД
            List<Integer> listOfID = getUncheckAuthorIds(prevDataBase);
            // The old database is closed before its file is deleted below.
            prevDataBase.close();

            // Отключаем этих авторов в новой БД
            for (Integer id : listOfID) {

                Log.d("DataBaseHelper", "Замена автора - " + id);
                // Each author id that was disabled in the old database is set to is_checked 0 in
                // the new one. An id missing from the new authors table updates no rows.
                myDataBase.execSQL("UPDATE authors SET is_checked = 0 " +
                        "WHERE _id = " + id
                );
                Log.d("DataBaseHelper", "Замена автора - "+ id + " - успешно");

            }

            // Удаление старой БД
            try{

                File prevDatabaseFile = new File(myPathPrev);
                // File.delete returns false on failure instead of throwing, and that result is not
                // checked. The catch only sees exceptions such as a SecurityException.
                prevDatabaseFile.delete();

            } catch (Exception e){

                Log.d("DataBaseHelper",e.getMessage());

            }

            try{

                // Builds the journal path from the old database name, e.g.
                // ".../databases/citates-journal".
                String myPathJournal = DB_PATH + DB_NAME_PREV + DB_NAME_JOURNAL;
                File prevDatabaseFileJournal = new File(myPathJournal);
                prevDatabaseFileJournal.delete();

            } catch (Exception e){

                Log.d("DataBaseHelper",e.getMessage());

            }

            Log.d("DataBaseHelper", "Удаление предыдущей базы данных - успешно");

        }

        // Вывод версии БД
        Log.d("SQLDataBaseLogs", "Версия базы данных: " + String.valueOf(myDataBase.getVersion()));

    }

    /**
     * Closes this class's own connection first, then the connection the base helper may hold.
     */
    @Override
    public synchronized void close() {

        if (myDataBase != null)

            myDataBase.close();

        super.close();

    }

    /** Осуществляется при запуске БД */
    @Override
    public void onOpen(SQLiteDatabase db) {

        super.onOpen(db);
        Log.d("SQLDataBaseLogs","Открытие быз данных");

    }

    /** Осуществляется при создании БД */
    @Override
    public void onCreate(SQLiteDatabase db) { Log.d("SQLDataBaseLogs","Создание базы данных"); }

    /** Осуществляется при обновлении БД */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // No schema change is made on an upgrade. A newer asset reaches users only when no
        // database file exists yet.
        Log.d("SQLDataBaseLogs","Обновление базы данных: " + String.valueOf(oldVersion) + " -> " + String.valueOf(newVersion));

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {

            // The base implementation throws on a downgrade. Catching and logging it keeps a newer
            // stored version from failing the open.
            super.onDowngrade(db, oldVersion, newVersion);

        } catch (Exception e){

            Log.d("Откат",e.getMessage());

        }

    }

    /** Получение количества цитат из БД */
    public Integer getCount() {

        // Counts every quote, whether or not its author is enabled.
        String stringQuery = "SELECT COUNT(_id) FROM citates";
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        // COUNT always returns exactly one row, so position 0 exists even when the table is empty.
        userCursor.moveToPosition(0);
        int count = userCursor.getInt(0);
        userCursor.close();

        return count;

    }

    /** Получение одной цитаты из БД */
    public Cursor getCitationOne(Integer id) {

        // The id is placed straight into the SQL, so a null id becomes "a._id = null" and matches
        // no row. CitationLab.getCitation reads the columns by index 0–3, so their order must stay
        // the same.
        String stringQuery = "SELECT a._id as _id, b.author as author, a.name as name, c.name as tag " +
                "FROM citates a, authors b, themes c " +
                "WHERE " +
                "a._id = " + id + " AND " +
                "a.author_id = b._id AND " +
                "a.theme_id = c._id";
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение основной выборки цитаты из БД */
    public Cursor getCitationsAllFilter() {

        // Quotes by disabled authors are hidden. is_checked is compared with the string '0'
        // because updateIsChecked stores the strings "1" and "0". The list order follows order_id,
        // which qShuffle and qUnShuffle rewrite.
        String stringQuery = "SELECT " +
                    "a._id as _id, " +
                    "b.author as author, " +
                    "a.name as name, " +
                    "c.name as tag, " +
                    "b.is_checked as is_checked " +
                "FROM citates as a " +
                "INNER JOIN authors as b ON a.author_id = b._id " +
                "INNER JOIN themes as c ON a.theme_id = c._id " +
                "WHERE " +
                    "b.is_checked != '0' " +
                "ORDER BY a.order_id ";
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение выборки цитат по подстроке */
    public Cursor getCitationsFilterByContent(String content) {

        String stringQuery = "SELECT " +
                    "a._id as _id, " +
                    "b.author as author, " +
                    "a.name as name, " +
                    "c.name as tag, " +
                    "b.is_checked as is_checked " +
                "FROM citates as a " +
                "INNER JOIN authors as b ON a.author_id = b._id " +
                "INNER JOIN themes as c ON a.theme_id = c._id " +
                "WHERE " +
                    "b.is_checked != '0' AND a.name LIKE ? " +
                "ORDER BY a.order_id ";
        // The text is bound as a parameter and wrapped in percent signs, so "love" becomes
        // "%love%" and matches anywhere in the quote. A % or _ typed by the user still acts as a
        // LIKE wildcard.
        Cursor userCursor = myDataBase.rawQuery(stringQuery, new String[]{ "%" + content + "%" });
        return userCursor;

    }

    /** Получение случайной цитаты */
    public Cursor getRandomCitation() {

        // Returns at most one random row. If every author is disabled, the cursor is empty.
        String stringQuery = "SELECT " +
                    "a._id as _id, " +
                    "b.author as author, " +
                    "a.name as name, " +
                    "c.name as tag, " +
                    "b.is_checked as is_checked " +
                "FROM citates as a " +
                "INNER JOIN authors as b ON a.author_id = b._id " +
                "INNER JOIN themes as c ON a.theme_id = c._id " +
                "WHERE b.is_checked != '0' " +
                "ORDER BY random() LIMIT 1";
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение случайной цитаты из включенных тем */
    public Cursor getCitationsFilterByTag2() {

        // Filters on the theme's is_checked flag, not the author's.
        String stringQuery = "SELECT " +
                    "a._id as _id, " +
                    "b.author as author, " +
                    "a.name as name, " +
                    "c.name as tag, " +
                    "b.is_checked as is_checked " +
                "FROM citates as a " +
                "INNER JOIN authors as b ON a.author_id = b._id " +
                "INNER JOIN themes as c ON a.theme_id = c._id " +
                "WHERE c.is_checked != '0' " +
                "ORDER BY random() LIMIT 1";
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение случайной цитаты по тегу */
    public Cursor getCitationsByTag(Integer tagID) {

        // Limited to one random quote from the given theme, with the id placed straight into the
        // SQL.
        String stringQuery = "SELECT " +
                    "a._id as _id, " +
                    "b.author as author, " +
                    "a.name as name, " +
                    "c.name as tag, " +
                    "b.is_checked as is_checked " +
                "FROM citates as a " +
                "INNER JOIN authors as b ON a.author_id = b._id " +
                "INNER JOIN themes as c ON a.theme_id = c._id " +
                "WHERE c._id = " + tagID + " " +
                "ORDER BY random() LIMIT 1";
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение цитат по автору */
    public Cursor getCitationsByAuthorId(Integer authorID) {

        // Has no is_checked filter, so quotes by disabled authors are included. With no ORDER BY,
        // the row order is whatever SQLite returns.
        String stringQuery = "SELECT " +
                    "a._id as _id, " +
                    "b.author as author, " +
                    "a.name as name, " +
                    "c.name as tag " +
                "FROM citates a, authors b, themes c " +
                "WHERE " +
                    "a.author_id = b._id AND " +
                    "a.theme_id = c._id AND " +
                    "a.author_id = " + authorID;
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение цитат по тегу */
    public Cursor getCitationsByTagId(Integer tagID) {

        // Like getCitationsByAuthorId, but matches on theme_id.
        String stringQuery = "SELECT " +
                    "a._id as _id, " +
                    "b.author as author, " +
                    "a.name as name, " +
                    "c.name as tag " +
                "FROM citates a, authors b, themes c " +
                "WHERE " +
                    "a.author_id = b._id AND " +
                    "a.theme_id = c._id AND " +
                    "a.theme_id = " + tagID;
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение списка авторов */
    public Cursor getAuthors() {

        // CitationLab builds Author objects from column indexes 0–3, so this column order is
        // relied on.
        String stringQuery = "SELECT " +
                "_id, " +
                "author, " +
                "biography, " +
                "is_checked " +
                "FROM authors " +
                "ORDER BY author";
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение одного автора по имени */
    public Cursor getAuthorOnName(String authorName) {

        String stringQuery = "SELECT " +
                "_id, " +
                "author, " +
                "biography, " +
                "is_checked " +
                "FROM authors " +
                "WHERE " +
                "author = ?";
        // String.valueOf turns a null name into the text "null", which is then searched as a
        // literal author name.
        Cursor userCursor = myDataBase.rawQuery(stringQuery, new String[]{ String.valueOf(authorName) });
        return userCursor;

    }

    /** Получение одного автора по идентификатору */
    public Cursor getAuthorOnID(Integer authorID) {

        String stringQuery = "SELECT " +
                "_id, " +
                "author, " +
                "biography, " +
                "is_checked " +
                "FROM authors " +
                "WHERE " +
                    "_id = " + authorID;
        return myDataBase.rawQuery(stringQuery, null);

    }

    /** Получение ID отключенных авторов */
    public Cursor getUncheckAuthors(SQLiteDatabase db) {

        // Runs on the database passed in rather than myDataBase, so openDataBase can use it to
        // read the previous file.
        String stringQuery = "SELECT _id FROM authors WHERE is_checked != 1";
        return db.rawQuery(stringQuery, null);

    }

    /** Получение списка тем */
    public Cursor getTags() {

        String stringQuery = "SELECT " +
                "_id, " +
                "name, " +
                "is_checked " +
                "FROM themes " +
                "ORDER BY name";
        Cursor userCursor = myDataBase.rawQuery(stringQuery, null);
        return userCursor;

    }

    /** Получение тега по идентификатору */
    public Cursor getTagOnID(Integer tagID) {

        String stringQuery = "SELECT " +
                    "_id, " +
                    "name, " +
                    "is_checked " +
                "FROM themes " +
                "WHERE _id = " + tagID;
        return myDataBase.rawQuery(stringQuery, null);

    }

    /** Получение идентификатора тега по имени */
    public Cursor getTagIdOnName(String tagName) {

        String stringQuery = "SELECT " +
                    "_id " +
                "FROM themes " +
                "WHERE " +
                    "name = ?";
        // Returns only the _id column, one row per theme with exactly this name.
        return myDataBase.rawQuery(stringQuery, new String[]{ String.valueOf(tagName) });

    }

    /** Обновление флага автора */
    public void updateIsChecked(long authorID, boolean isShow) {

        ContentValues cv = new ContentValues();
        // Stores the flag as the string "1" or "0". Readers either compare with '0' in SQL or use
        // getInt(...) == 1 in CitationLab.
        if (isShow) {

            cv.put("is_checked", "1");

        } else {

            cv.put("is_checked", "0");

        }
        String[] whereArgs = { String.valueOf(authorID) };
        // An id that matches no author updates zero rows and does not fail.
        myDataBase.update("authors", cv, "_id = ?", whereArgs);

    }

    /** Обновление флага темы */
    public void updateTagIsChecked(long tagID, boolean isShow) {

        ContentValues cv = new ContentValues();
        if (isShow) {

            cv.put("is_checked", "1");

        } else {

            cv.put("is_checked", "0");

        }
        String[] whereArgs = { String.valueOf(tagID) };
        myDataBase.update("themes", cv, "_id = ?", whereArgs);

    }

    /** Запрос: перетащить курсор (перемешать)*/
    public void qShuffle() {

        // Gives every quote a random order_id. The lists ordered by order_id stay shuffled across
        // launches until qUnShuffle runs.
        myDataBase.execSQL("UPDATE citates SET order_id = random()");

    }

    /** Запрос: перетащить курсор (сделать последовательным)*/
    public void qUnShuffle() {

        // Restores the original order by copying each row's _id into order_id.
        myDataBase.execSQL("UPDATE citates SET order_id = _id");

    }

    /** Запрос: включить всех авторов*/
    public void qUnSort(){

        // Re-enables every author. Theme flags are left unchanged.
        myDataBase.execSQL("UPDATE authors SET is_checked = '1'");

    }

    /** Получаем идентификаторы отключенных авторов для эвристики
     * @param localDb - открытая база данных, откуда берутся отключенные авторы
     * @return Список идентификаторов отключенных авторов
     * */
    public List<Integer> getUncheckAuthorIds(SQLiteDatabase localDb) {

        Cursor cursor = getUncheckAuthors(localDb);
        List<Integer> mList = new ArrayList<>();
        // Walks the cursor by position, so an empty result gives an empty list. Closing localDb is
        // left to the caller.
        for(int i = 0; i < cursor.getCount(); i++){

            cursor.moveToPosition(i);
            mList.add(cursor.getInt(0));

        }
        cursor.close();
        return mList;

    }

}
