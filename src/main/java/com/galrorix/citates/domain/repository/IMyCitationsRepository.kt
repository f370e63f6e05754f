/*
 * Contract for reading MyCitation entries and adding a list of them; both calls need a Context.
 */
package com.galrorix.citates.domain.repository

import android.content.Context

import com.galrorix.citates.data.entity.MyCitation

interface IMyCitationsRepository {

    fun getCitations(context: Context): List<MyCitation>

    fun addCitations(context: Context, citations: List<MyCitation>): Int
}
