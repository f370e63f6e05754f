/*
 * Loads the full citation cursor on a background thread after first calling CitationLab.qUnSort.
 */
package com.galrorix.citates.domain.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.galrorix.citates.data.CitationLab;

public class CitationsUnFilterLoader extends CursorLoader {

    private static final String TAG = CitationsUnFilterLoader.class.getSimpleName();
    private CitationLab lab;

    /**
     * The bundle argument is accepted but never read.
     */
    public CitationsUnFilterLoader(Context context, Bundle bundle) {
        super(context);
        lab = CitationLab.get(context);
    }

    @Override
    public Cursor loadInBackground() {
        Log.d(TAG, "loadInBackground");
        // qUnSort must run before reloadCitations so that the returned cursor is queried after it.
        lab.qUnSort();
        return lab.reloadCitations();
    }
}
