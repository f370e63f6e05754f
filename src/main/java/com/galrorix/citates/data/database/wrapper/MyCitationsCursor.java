/*
 * Turns the current row of a my_citates cursor into a MyCitation, reading _id, author and text by
 * column name.
 */
package com.galrorix.citates.data.database.wrapper;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.galrorix.citates.data.entity.MyCitation;

public class MyCitationsCursor extends CursorWrapper {

    public MyCitationsCursor(Cursor cursor) {
        super(cursor);
    }

    public MyCitation getCitation() {
        // Returns null when the cursor is not on a row, for example when a lookup found nothing.
        if (isBeforeFirst() || isAfterLast())
            return null;

        return new MyCitation(
                getInt(getColumnIndex("_id")),
                getString(getColumnIndex("citates_authore_name")),
                getString(getColumnIndex("citates_name")));
    }

}
