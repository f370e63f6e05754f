/*
 * Loads the full citation cursor on a background thread after first calling CitationLab.qShuffle.
 */
package com.galrorix.citates.domain.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.galrorix.citates.data.CitationLab;

public class CitationsShuffleLoader extends CursorLoader {

    private static final String TAG = CitationsShuffleLoader.class.getSimpleName();
    private CitationLab lab;

    /**
     * The bundle argument is accepted but never read.
     */
    public CitationsShuffleLoader(Context context, Bundle bundle) {
        super(context);
        lab = CitationLab.get(context);
    }

    @Override
    public Cursor loadInBackground() {
        Log.d(TAG, "loadInBackground");
        // Order matters: qShuffle runs before reloadCitations, so the returned cursor is queried
        // after it.
        lab.qShuffle();
        return lab.reloadCitations();
    }
}
