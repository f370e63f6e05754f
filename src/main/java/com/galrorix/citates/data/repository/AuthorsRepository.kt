/*
 * Turns the authors cursor from CitationLab into a list of Author objects, reading each row's
 * columns by position.
 */
package com.galrorix.citates.data.repository

import android.content.Context
import com.galrorix.citates.data.CitationLab
import com.galrorix.citates.data.entity.Author
import com.galrorix.citates.domain.repository.IAuthorsRepository

/**
 * Репозиторий авторов цитат
 */
class AuthorsRepository : IAuthorsRepository {

    override fun getAuthors(context: Context): List<Author> {
        val result = ArrayList<Author>()
        val lab = CitationLab.get(context)
        val cursor = lab.authors
        // Rows are read in cursor order, so the result keeps the cursor's order; an empty cursor
        // gives an empty list.
        for (i in 0 until cursor.count) {
            cursor.moveToPosition(i)
            // Columns are read by index, so the cursor must supply id, name, biography and
            // visibility in that order.
            val id = cursor.getInt(0)
            val name = cursor.getString(1)
            val biography = cursor.getString(2)
            // A row counts as visible only when column 3 equals 1; 0 or any other value gives
            // false.
            val isVisible = cursor.getInt(3) == 1
            result.add(Author(id, name, biography, isVisible))
        }
        return result
    }

}
