/*
 * Turns the current row of a favorite-table cursor into a FavoriteCitation, looking up each column
 * by name.
 */
package com.galrorix.citates.data.database.wrapper;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.galrorix.citates.data.entity.FavoriteCitation;

public class FavoritesCitationCursor extends CursorWrapper {

    public FavoritesCitationCursor(Cursor cursor) {
        super(cursor);
    }

    public FavoriteCitation getCitation() {
        // On an empty cursor, or before moveToFirst, there is no current row and null is returned.
        if (isBeforeFirst() || isAfterLast())
            return null;

        // All five columns must be in the result, so cursors from queryFavorites or
        // queryFavoriteOnCitationID fit, but the two-column ID query does not.
        return new FavoriteCitation(
                getInt(getColumnIndex("_id")),
                getInt(getColumnIndex("citates_id")),
                getString(getColumnIndex("citates_authore_name")),
                getString(getColumnIndex("citates_name")),
                getString(getColumnIndex("citates_tag")));
    }

}
