/*
 * Creates and queries a local SQLite database, inner.db, with two tables: favorite, which keeps
 * copies of citations keyed by citates_id, and my_citates, which keeps quotes the user enters,
 * keyed only by _id. SQLiteOpenHelper opens the file lazily on the first getWritableDatabase or
 * getReadableDatabase call and runs onCreate once when the file is new. Insert, update and delete
 * methods write straight to a table. The query methods wrap the raw Cursor in
 * FavoritesCitationCursor or MyCitationsCursor, and the caller must close it.
 */
package com.galrorix.citates.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrorix.citates.data.database.wrapper.FavoritesCitationCursor;
import com.galrorix.citates.data.database.wrapper.MyCitationsCursor;

public class InnerDbOpenHelper extends SQLiteOpenHelper {
    public static String DATA;
    static final String DB_NAME = "inner.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
     * onCreate or onUpgrade runs.
     */
    static final int DB_VER = 1;

    /**
     * Rows in this table are looked up and deleted by citates_id, not by _id.
     */
    final String TABLE_NAME1 = "favorite";
    final String TABLE_NAME2 = "my_citates";
    /**
     * Both tables use this column as INTEGER PRIMARY KEY, which SQLite treats as the rowid, so
     * inserts that omit it get the next id automatically.
     */
    final String COLUMN_ID = "_id";

    /**
     * FavoritesCitationCursor reads these columns by name, so renaming one here breaks getCitation
     * there.
     */
    final String CREATE_TABLE1 = "CREATE TABLE " + TABLE_NAME1 + "( " + COLUMN_ID +
            " INTEGER PRIMARY KEY" + " , "
            + "citates_id" + " NUMERIC, "
            + "citates_name" + " TEXT, "
            + "citates_authore_name" + " TEXT, "
            + "citates_tag" + " TEXT"
            + ")";
    /**
     * This table has no citates_id or tag column, so its rows are addressed only through _id.
     */
    final String CREATE_TABLE2 = "CREATE TABLE " + TABLE_NAME2 + "( " + COLUMN_ID +
            " INTEGER PRIMARY KEY" + " , "
            + "citates_name" + " TEXT, "
            + "citates_authore_name" + " TEXT"
            + ")";

    public InnerDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in the same onCreate call, so a fresh database always has both.
        db.execSQL(CREATE_TABLE1);
        db.execSQL(CREATE_TABLE2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteMyCitates(long id) {
        SQLiteDatabase database = this.getWritableDatabase();
        // The long id is concatenated into the clause as a number, and an id with no row deletes
        // nothing.
        database.delete(TABLE_NAME2, COLUMN_ID + "  = " + id, null);
    }
    public void deleteFavorite(long citates_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Every row with this citates_id is removed, so duplicate favorites of one citation go
        // together.
        database.delete(TABLE_NAME1, "citates_id" + "  = " + citates_id, null);
    }
    /**
     * Nothing here rejects a second row with the same citates_id, so isFavorite can be checked
     * first. SQLite's insert returns -1 on failure, which becomes false.
     */
    public boolean insertFavorite(long id,String citate_name, String authore_name, String tag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("citates_id", id);
        contentValues.put("citates_name", citate_name);
        contentValues.put("citates_authore_name", authore_name);
        contentValues.put("citates_tag", tag);
        return this.getWritableDatabase().insert(TABLE_NAME1, null, contentValues) != -1;
    }
    /**
     * _id is left out, so SQLite assigns it, and the new id is not returned to the caller.
     */
    public boolean insertMyCitates(String citate_name, String authore_name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("citates_name", citate_name);
        contentValues.put("citates_authore_name", authore_name);
        return this.getWritableDatabase().insert(TABLE_NAME2, null, contentValues) != -1;
    }

    /**
     * Counts the rows whose citates_id matches. For example, id 42 with one stored row gives a
     * count of 1 and true. The cursor is closed before returning.
     */
    public boolean isFavorite(long id) {
        String Query = "SELECT citates_id FROM " + TABLE_NAME1 + " WHERE citates_id = " + id +" ";
        Cursor userCursor = this.getReadableDatabase().rawQuery(Query, null);
        int i = userCursor.getCount();
        userCursor.close();
        return (i > 0);
    }

    public FavoritesCitationCursor queryFavoritesCitatesID(String Where) {
        // Where is appended verbatim after the alias TC, so it must be a whole clause such as
        // "WHERE TC.citates_id > 10". Null lists every row, each with only _id and citates_id.
        String query = "select TC._id, TC." + "citates_id" + " from " + TABLE_NAME1 + " as TC " + ((Where == null) ? "" : Where);
        return new FavoritesCitationCursor(this.getReadableDatabase().rawQuery(query, null));
    }

    /**
     * selection is a WHERE body without the keyword, and null returns every row with every column.
     */
    public FavoritesCitationCursor queryFavorites(String selection) {
        return new FavoritesCitationCursor(this.getReadableDatabase().query(TABLE_NAME1, null, selection, null, null, null, null));
    }

    public MyCitationsCursor queryMyCitates(String selection) {
        return new MyCitationsCursor(this.getReadableDatabase().query(TABLE_NAME2, null, selection, null, null, null, null));
    }

    public MyCitationsCursor queryMyCitatesDistinct() {
        // Each row holds only citates_authore_name, one per distinct author.
        return new MyCitationsCursor(this.getReadableDatabase().rawQuery("SELECT DISTINCT " + "citates_authore_name" + " FROM " + TABLE_NAME2, null));
    }

    public MyCitationsCursor queryMyCitatesID(String Where) {
        // As in queryFavoritesCitatesID, Where is a full clause that refers to columns through TC.
        // The result has only _id.
        String query = "select TC." + COLUMN_ID + " from " + TABLE_NAME2 + " as TC " + ((Where == null) ? "" : Where);
        return new MyCitationsCursor(this.getReadableDatabase().rawQuery(query, null));
    }

    public MyCitationsCursor queryMyCitate(long id) {
        SQLiteDatabase database = this.getReadableDatabase();
        String whereClause = COLUMN_ID + " = ?" ;
        String[] whereArgs = new String[]{String.valueOf(id)};

        // The id is bound as a parameter, and the limit of "1" gives at most one row.
        return new MyCitationsCursor(database.query(TABLE_NAME2, null, whereClause, whereArgs, null, null, null,  "1"));
    }

    public void updateMyCitation(long citationID, String citate_name, String authore_name) { // обновление данные
        ContentValues cv = new ContentValues();
        cv.put("citates_name", citate_name);
        cv.put("citates_authore_name", authore_name);
        SQLiteDatabase database = this.getWritableDatabase();
        String WhereNew = COLUMN_ID + " = ?";
        String[] WhereArgsNew = new String[]{String.valueOf(citationID)};
        // Only the row whose _id matches is changed; with no match, nothing changes.
        database.update(TABLE_NAME2, cv, WhereNew, WhereArgsNew);
    }

    public FavoritesCitationCursor queryFavoriteOnCitationID(long id) {
        SQLiteDatabase database = this.getReadableDatabase();
        String whereClause = "citates_id" + " = ?" ;
        String[] whereArgs = new String[]{String.valueOf(id)};

        // Even if citates_id appears more than once, the limit returns only the first matching
        // row.
        return new FavoritesCitationCursor(database.query(TABLE_NAME1, null, whereClause, whereArgs,
                null, null, null,  "1"));
    }
}
