/*
 * Reads favourite citations from InnerObjectManager's cursor into a list, and writes lists of them
 * back through InnerDbOpenHelper, returning how many inserts succeeded.
 */
package com.galrorix.citates.data.repository

import android.content.Context
import com.galrorix.citates.data.database.InnerDbOpenHelper
import com.galrorix.citates.data.database.InnerObjectManager
import com.galrorix.citates.data.entity.FavoriteCitation
import com.galrorix.citates.domain.repository.IFavoriteCitationsRepository

/**
 * Репозиторий избранных цитат
 */
class FavoriteCitationsRepository : IFavoriteCitationsRepository {

    override fun getFavorites(context: Context): List<FavoriteCitation> {
        val favorites = InnerObjectManager.get(context).FavoritesCitates(null)
        val citationsList = ArrayList<FavoriteCitation>()
        for (i in 0 until favorites.count) {
            favorites.moveToPosition(i)
            // The cursor's citation property is read after moveToPosition, so each entry comes
            // from the row just selected.
            citationsList.add(favorites.citation)
        }
        favorites.close()
        return citationsList
    }

    override fun addCitations(context: Context, list: List<FavoriteCitation>): Int {
        val manager = InnerDbOpenHelper(context)
        var count = 0
        for (citation in list) {
            // deleteFavorite is called with this citationId before each insert, so an incoming
            // favourite takes the place of a stored one under the same id.
            manager.deleteFavorite(citation.citationId.toLong())
            val success = manager.insertFavorite(
                citation.citationId.toLong(),
                citation.content,
                citation.author,
                citation.tag
            )
            // Only inserts reported as successful are counted: three favourites with one failed
            // insert return 2, and an empty list returns 0.
            if (success) {
                count++
            }
        }
        return count
    }

}
