/*
 * Contract for reading FavoriteCitation entries and adding a list of them; both calls need a
 * Context.
 */
package com.galrorix.citates.domain.repository

import android.content.Context

import com.galrorix.citates.data.entity.FavoriteCitation

interface IFavoriteCitationsRepository {

    fun getFavorites(context: Context): List<FavoriteCitation>

    fun addCitations(context: Context, citations: List<FavoriteCitation>): Int
}
