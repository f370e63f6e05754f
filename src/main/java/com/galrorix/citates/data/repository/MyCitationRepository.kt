/*
 * Copies user citations from InnerObjectManager's cursor into a list, and inserts a list of them
 * back, counting the inserts that succeed.
 */
package com.galrorix.citates.data.repository

import android.content.Context
import com.galrorix.citates.data.database.InnerObjectManager
import com.galrorix.citates.data.entity.MyCitation
import com.galrorix.citates.domain.repository.IMyCitationsRepository

/**
 * Репозиторий пользовательских цитат
 */
class MyCitationRepository : IMyCitationsRepository {

    override fun getCitations(context: Context): List<MyCitation> {
        val citationsCursor = InnerObjectManager.get(context).MyCitates(null)
        val citationsList = ArrayList<MyCitation>()
        for (i in 0 until citationsCursor.count) {
            citationsCursor.moveToPosition(i)
            // The citation property is read only after moveToPosition, so each list entry matches
            // the row at index i.
            citationsList.add(citationsCursor.citation)
        }
        citationsCursor.close()
        return citationsList
    }

    override fun addCitations(context: Context, list: List<MyCitation>): Int {
        val manager = InnerObjectManager.get(context)
        var count = 0
        for (citation in list) {
            // Only content and author are passed; the citation's id field is not used by this
            // insert.
            val success = manager.insertMyCitate(citation.content, citation.author)
            if (success) {
                count++
            }
        }
        // For example, four citations with one failed insert return 3; an empty list returns 0.
        return count
    }

}
