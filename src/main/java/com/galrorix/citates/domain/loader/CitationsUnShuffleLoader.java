/*
 * Loads the full citation cursor on a background thread after first calling
 * CitationLab.qUnShuffle.
 */
package com.galrorix.citates.domain.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.galrorix.citates.data.CitationLab;

public class CitationsUnShuffleLoader extends CursorLoader {

    private static final String TAG = CitationsUnShuffleLoader.class.getSimpleName();
    private CitationLab lab;

    /**
     * The bundle argument is accepted but never read.
     */
    public CitationsUnShuffleLoader(Context context, Bundle bundle) {
        super(context);
        lab = CitationLab.get(context);
    }

    @Override
    public Cursor loadInBackground() {
        Log.d(TAG, "loadInBackground");
        // qUnShuffle runs first, so the cursor from reloadCitations is queried after it.
        lab.qUnShuffle();
        return lab.reloadCitations();
    }
}
