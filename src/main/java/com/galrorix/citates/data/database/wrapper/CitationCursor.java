/*
 * Wraps a cursor whose columns are, in order, an id, an author, content and a tag, and turns the
 * current row into a Citation. Columns are read by position, not by name.
 */
package com.galrorix.citates.data.database.wrapper;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.galrorix.citates.data.entity.Citation;

public class CitationCursor extends CursorWrapper {
    /**
     * These positions only fit a query that selects columns in exactly this order; reordering the
     * SELECT shifts every value.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_AUTHOR = 1;
    private static final int COLUMN_CONTENT = 2;
    private static final int COLUMN_TAG = 3;

    public CitationCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * @return ID
     */
    public int getID() {
        // Reads from whatever row the wrapped cursor is on, so the caller must move to a row
        // first.
        return getWrappedCursor().getInt(COLUMN_ID);
    }

    /**
     * @return Автор цитаты
     */
    public String getAuthor() {
        return getWrappedCursor().getString(COLUMN_AUTHOR);
    }

    /**
     * @return Содержание цитаты
     */
    public String getContent() {
        return getWrappedCursor().getString(COLUMN_CONTENT);
    }

    /**
     * @return Тег цитаты
     */
    public String getTag() {
        return getWrappedCursor().getString(COLUMN_TAG);
    }

    /**
     * @return Объект цитаты
     */
    public Citation getCitation() {
        // Each call builds a new object from the current row.
        Citation item = new Citation();
        item.setId(getID());
        item.setAuthor(getAuthor());
        item.setContent(getContent());
        item.setTag(getTag());
        return item;
    }
}
