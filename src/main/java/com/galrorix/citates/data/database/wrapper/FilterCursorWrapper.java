/*
 * Shows only the rows of a cursor whose text in one column contains a filter string, ignoring
 * case. The constructor scans every row once and records the positions of the matches. The move
 * methods and getCount then work in filtered positions and translate them to real rows.
 */
package com.galrorix.citates.data.database.wrapper;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FilterCursorWrapper extends CursorWrapper {

    /**
     * During construction pos counts matches as they are stored; afterwards it holds the current
     * filtered position.
     */
    private int pos = 0, count = 0, findColumn;
    /**
     * index[k] is the row of the wrapped cursor for filtered position k; only the first count
     * entries are used.
     */
    private int[] index;
    private String filter;

    public FilterCursorWrapper(Cursor cursor, String filter, int findColumn) {
        super(cursor);
        // filter must not be null. For rows "Apple", "banana" and "Grape" with filter "AP", the
        // match is "ap", index becomes {0, 2}, and count becomes 2.
        this.filter = filter.toLowerCase();
        count = super.getCount();
        index = new int[count];
        this.findColumn = findColumn;
        if (!this.filter.equals("")) {
            for (int i = 0; i < count; i++) {
                super.moveToPosition(i);
                // With a non-empty filter, each value in findColumn is lowercased, so that column
                // needs a string in every row.
                if (this.getString(this.findColumn).toLowerCase().contains(this.filter))
                    index[pos++] = i;
            }
            this.count = pos;
            // Puts the wrapped cursor back before its first row after the scan.
            super.moveToPosition(-1);
        } else {
            // An empty filter maps every position to itself, so all rows show.
            count = super.getCount();
            index = new int[count];
            for (int i = 0; i < count; i++)
                index[i] = i;
        }
        // Before the first row, as a new cursor is, so a moveToNext loop starts at row 0.
        this.pos = -1;
    }

    public boolean move(int offset) {
        return moveToPosition(pos + offset);
    }

    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    public boolean moveToLast() {
        return moveToPosition(count - 1);
    }

    public boolean moveToNext() {
        return moveToPosition(pos + 1);
    }

    /**
     * A position out of range returns false and leaves both pos and the wrapped cursor where they
     * were.
     */
    public boolean moveToPosition(int position) {
        if (position >= count || position < 0)
            return false;
        // remember the filtered position for relative moves
        pos = position;
        // Goes through index, so filtered position 1 in the example above moves the wrapped cursor
        // to row 2.
        return super.moveToPosition(index[position]);
    }

    public boolean moveToPrevious() {
        return moveToPosition(pos - 1);
    }

    public int getCount() {
        return count;
    }

}
