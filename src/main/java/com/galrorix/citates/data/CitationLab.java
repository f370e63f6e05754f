package com.galrorix.citates.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.galrorix.citates.data.database.DataBaseHelper;
import com.galrorix.citates.data.entity.Author;
import com.galrorix.citates.data.entity.Citation;
import com.galrorix.citates.data.entity.Tag;

import java.io.IOException;

/**
 * Подключение к базе данных
 */
public class CitationLab {

    /** Экземпляр класса */
    private static CitationLab sCitationLab;

    /** Курсоры */
    private Cursor mCitationsCursor;
    private Cursor mAuthorsCursor;
    private Cursor mTagsCursor;
    private Cursor mCitationsOnAuthorIdCursor;
    private Cursor mCitationsOnTagIdCursor;
    /** Курсор */
    private Cursor mSearchCursor;

    /** Экземпляр класса для связи с базой данных */
    private DataBaseHelper myDbHelper;

    /** Конструктор для создания объекта CitationLab */
    private CitationLab(Context appContext) {

        // The helper is created first because createDataBase relies on it to make the database
        // file and folder before the copy, and openDataBase needs that file to exist.
        myDbHelper = new DataBaseHelper(appContext);

        try {

            myDbHelper.createDataBase();

        } catch (IOException e) {

            // An IOException becomes an unchecked Error, so the constructor fails, sCitationLab
            // stays null and the next get() tries again.
            throw new Error("Ошибка создания базы данных");

        }

        try {

            myDbHelper.openDataBase();

        }catch(SQLException sqle){

            throw sqle;

        }

    }

    /** Возвращает объект для связи с базой данных */
    public static CitationLab get(Context c) {

        // Проверка на повторное создание экземпляра
        if (sCitationLab == null) {

            // Only the application context is kept, so this long-lived instance holds no activity.
            sCitationLab = new CitationLab(c.getApplicationContext());

        }
        return sCitationLab;

    }

    /** Получаение курсора с цитатами */
    public void initializeCitations() {

        mCitationsCursor = myDbHelper.getCitationsAllFilter();

    }

    /** Получение курсора с цитатами (обновление) */
    public Cursor reloadCitations() {

        // Replaces the cached cursor, and any caller still holding the old cursor keeps reading
        // the old result and order.
        mCitationsCursor = myDbHelper.getCitationsAllFilter();
        return mCitationsCursor;

    }

    /** Получаение курсора с авторами */
    public void initializeAuthors() {

        mAuthorsCursor = myDbHelper.getAuthors();

    }

    /** Получение курсора с тегами */
    public void initializeTags() {

        mTagsCursor = myDbHelper.getTags();

    }

    /** Получение цитат из курсора */
    public Cursor getCitations() {

        // Проверка на повторное создание курсора
        if (mCitationsCursor == null || mCitationsCursor.isClosed()) {
            // Re-queried when a caller has closed the cached cursor, so getCitations never hands
            // out a closed cursor.
            initializeCitations();
        }

        return mCitationsCursor;

    }

    /** Получение авторов из курсора */
    public Cursor getAuthors2() {

        return myDbHelper.getAuthors();

    }

    /** Получение авторов из курсора */
    public Cursor getAuthors() {

        // Проверка на повторное создание курсора
        if(mAuthorsCursor == null){
            // Authors and tags are queried only while their cursor is null, so later flag changes
            // appear only through getAuthors2 or a new query.
            initializeAuthors();
        }

        return mAuthorsCursor;

    }

    /** Получение тегов из курсора */
    public Cursor getTags() {

        // Проверка на повторное создание курсора
        if(mTagsCursor == null){
            initializeTags();
        }

        return mTagsCursor;

    }

    /** Получение цитат автора из курсора */
    public Cursor getCitationsByAuthor(Integer authorID) {

        // Kept so the no-argument overload returns this last result.
        mCitationsOnAuthorIdCursor = myDbHelper.getCitationsByAuthorId(authorID);

        return mCitationsOnAuthorIdCursor;

    }

    /** Получение цитат автора из курсора */
    public Cursor getCitationsByAuthor() {

        // Returns null until getCitationsByAuthor(Integer) has been called once.
        return mCitationsOnAuthorIdCursor;

    }

    /** Получение цитат по тегу из курсора */
    public Cursor getCitationsByTag(Integer tagID) {

        mCitationsOnTagIdCursor = myDbHelper.getCitationsByTagId(tagID);

        return mCitationsOnTagIdCursor;

    }

    /** Получение цитат по тегу из курсора */
    public Cursor getCitationsByTag() {

        return mCitationsOnTagIdCursor;

    }

    /** Получение одной цитаты в виде объекта*/
    public Citation getCitation(Integer citationID) {

        Cursor mCitation = myDbHelper.getCitationOne(citationID);
        // If no row matches, moveToPosition returns false and the following getInt throws. Columns
        // 0 to 3 follow the SELECT in getCitationOne: _id, author, name, tag.
        mCitation.moveToPosition(0);

        Citation mCitationOutput = new Citation();
        mCitationOutput.setId(mCitation.getInt(0));
        mCitationOutput.setAuthor(mCitation.getString(1));
        mCitationOutput.setContent(mCitation.getString(2));
        mCitationOutput.setTag(mCitation.getString(3));
        mCitation.close();

        return mCitationOutput;

    }

    /** Получение автора по имени */
    public Author getAuthorByName(String authorName){

        Cursor mAuthor = myDbHelper.getAuthorOnName(authorName);
        mAuthor.moveToPosition(0);

        // Columns are _id, author, biography and is_checked. Only is_checked equal to 1 gives
        // true.
        Author author = new Author(
                mAuthor.getInt(0),
                mAuthor.getString(1),
                mAuthor.getString(2),
                (mAuthor.getInt(3) == 1));
        mAuthor.close();
        return author;

    }

    /** Получение автора по идентификатору */
    public Author getAuthorById(Integer authorID){

        Cursor mAuthor = null;
        try{

            mAuthor = myDbHelper.getAuthorOnID(authorID);
            mAuthor.moveToFirst();

            return new Author(
                    mAuthor.getInt(0),
                    mAuthor.getString(1),
                    mAuthor.getString(2),
                    (mAuthor.getInt(3) == 1));

        } finally {

            // The cursor is null here only when the query itself threw.
            if(mAuthor != null){

                mAuthor.close();

            }

        }


    }

    public Tag getTagById(Integer tagID){

        Cursor mTag = myDbHelper.getTagOnID(tagID);
        mTag.moveToPosition(0);

        // Columns are _id, name and is_checked. An unknown id leaves the cursor empty and getInt
        // throws.
        Tag tag = new Tag(
                mTag.getInt(0),
                mTag.getString(1),
                (mTag.getInt(2) == 1));
        mTag.close();
        return tag;

    }

    /** Получение цитат, которые содержат подстроку */
    public Cursor getCitationsCursorByContent(String content){

        mSearchCursor = myDbHelper.getCitationsFilterByContent(content);

        return mSearchCursor;

    }

    /** Получение цитат, которые содержат подстроку */
    public Cursor getCitationsCursorByContent(){

        // Проверка на повторное создание курсора
        if(mSearchCursor == null){
            // Before the first search, the full filtered citation list is returned.
            return getCitations();
        }

        return mSearchCursor;

    }

    /** Обновление флага автора */
    public void upIsChecked(long authorID, boolean isShow){

        myDbHelper.updateIsChecked(authorID, isShow);

    }

    /** Запрос: перетащить курсор (перемешать)*/
    public void qShuffle(){

        // This changes order_id in the database, and the cached citations cursor shows the new
        // order only after reloadCitations.
        myDbHelper.qShuffle();

    }

    /** Запрос: перетащить курсор (сделать последовательным)*/
    public void qUnShuffle(){

        myDbHelper.qUnShuffle();

    }

    /** Запрос: включить всех авторов*/
    public void qUnSort(){

        myDbHelper.qUnSort();

    }

}
