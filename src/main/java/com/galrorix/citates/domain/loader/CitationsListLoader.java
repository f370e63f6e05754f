/*
 * Loads, on a background thread, the cursor of citations for one list screen. The show mode chosen
 * at construction picks which CitationLab query runs, and the bundle supplies the id for the tag
 * and author queries.
 */
package com.galrorix.citates.domain.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.galrorix.citates.data.CitationLab;
import com.galrorix.citates.presentation.ShowModes;

public class CitationsListLoader extends CursorLoader {

    private CitationLab mLab;
    private ShowModes mCurrentMode;
    private Bundle mBundle;


    /**
     * The args bundle is read only for TAG and AUTHOR, so it may be null when the mode is ALL.
     */
    public CitationsListLoader(Context context, Bundle args, ShowModes currentMode) {
        super(context);
        mLab = CitationLab.get(context);
        mCurrentMode = currentMode;
        mBundle = args;
    }

    /**
     * Загружаем данные из базы. Для каждого списка - отдельный запрос
     * @return Результат загрузки (возвращается отдельный курсор каждый раз)
     */
    @Override
    public Cursor loadInBackground() {
        Log.d("LoadManagerLogs", "loadInBackground - MyCursorLoader");
        Cursor result = null;
        // Each call runs a new query, so every load returns its own cursor. Any mode without a
        // case here returns null.
        switch (mCurrentMode) {
            case TAG:
                // The "ID" key is read with getInt, which yields 0 when the key is absent.
                result = mLab.getCitationsByTag(mBundle.getInt("ID"));
                break;
            case AUTHOR:
                result = mLab.getCitationsByAuthor(mBundle.getInt("ID"));
                break;
            case ALL:
                result = mLab.reloadCitations();
                break;
        }

        return result;
    }
}
