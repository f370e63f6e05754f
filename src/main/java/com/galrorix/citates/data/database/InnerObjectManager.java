/*
 * Holds one shared InnerDbOpenHelper behind a lazily created singleton and forwards calls to it.
 * Methods that return cursors hand them to the caller unconsumed. getFavoriteCitation and
 * getMyCitate move to the first row, build an entity from it, and close the cursor themselves.
 */
package com.galrorix.citates.data.database;

import android.content.Context;

import com.galrorix.citates.data.database.wrapper.FavoritesCitationCursor;
import com.galrorix.citates.data.database.wrapper.MyCitationsCursor;
import com.galrorix.citates.data.entity.FavoriteCitation;
import com.galrorix.citates.data.entity.MyCitation;

public class InnerObjectManager {
    /**
     * Created on the first get call and reused after that.
     */
    private static InnerObjectManager INSTANCE;
    private Context mAppContext;
    private InnerDbOpenHelper mInnerDbOpenHelper;

    private InnerObjectManager(Context appContext) {
        mAppContext = appContext;
        mInnerDbOpenHelper = new InnerDbOpenHelper(mAppContext);
    }

    /**
     * The application context is kept rather than the caller's, so the singleton outlives any one
     * screen. The context passed to later calls is ignored.
     */
    public static InnerObjectManager get(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new InnerObjectManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * The returned cursor stays open until the caller closes it, like the other cursor-returning
     * methods here.
     */
    public FavoritesCitationCursor FavoritesCitateID(String where) {
        return mInnerDbOpenHelper.queryFavoritesCitatesID(where);
    }
    public FavoritesCitationCursor FavoritesCitates(String where) {
        return mInnerDbOpenHelper.queryFavorites(where);
    }

    public MyCitationsCursor MyCitateID(String where) {
        return mInnerDbOpenHelper.queryMyCitatesID(where);
    }
    public MyCitationsCursor MyCitates(String where) {
        return mInnerDbOpenHelper.queryMyCitates(where);
    }

    /**
     * Rows carry only the author column, so getCitation on this cursor finds no _id or
     * citates_name.
     */
    public MyCitationsCursor MyCitatesDistinct() {
        return mInnerDbOpenHelper.queryMyCitatesDistinct();
    }
    public void deleteMyCitate(long id) {mInnerDbOpenHelper.deleteMyCitates(id);}

    public FavoriteCitation getFavoriteCitation(long id) {
        // The lookup is by citates_id, not by the row's _id.
        FavoritesCitationCursor c = mInnerDbOpenHelper.queryFavoriteOnCitationID(id);
        // With no matching row, moveToFirst fails and leaves the cursor after the last row, so
        // getCitation returns null and null is returned.
        c.moveToFirst();
        FavoriteCitation cit = c.getCitation();
        c.close();
        return cit;
    }

    public MyCitation getMyCitate(long id) {
        MyCitationsCursor c = mInnerDbOpenHelper.queryMyCitate(id);
        // A missing id returns null, for the same reason as in getFavoriteCitation.
        c.moveToFirst();
        MyCitation cit = c.getCitation();
        c.close();
        return cit;
    }
    public boolean insertMyCitate(String name, String authors_name){
        return mInnerDbOpenHelper.insertMyCitates(name, authors_name);
    }

    public void updateMyCitate(long id, String name, String authors_name){
        mInnerDbOpenHelper.updateMyCitation(id, name, authors_name);
    }

}
