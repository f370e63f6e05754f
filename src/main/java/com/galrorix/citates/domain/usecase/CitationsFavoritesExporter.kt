package com.galrorix.citates.domain.usecase

import android.content.Context
import android.net.Uri

import com.galrorix.citates.data.backup.Exporter
import com.galrorix.citates.data.backup.FavoriteCitationsExporter
import com.galrorix.citates.data.backup.SerializableExporter
import com.galrorix.citates.data.entity.FavoriteCitation
import com.galrorix.citates.domain.util.FileUtils

import java.io.File
import java.text.SimpleDateFormat

/**
 * Обертка сохранения избранных цитат. Чтобы просто вызвать экспорт, не создавая экземпляр класса
 */
object CitationsFavoritesExporter {
    /**
     * The %s gets the export time in dd.MM.yyyy-HH.mm.ss form (no colons, which FAT volumes
     * refuse), so exports made in different seconds never share a name.
     */
    private var fileName: String = "favorite_citations.%s.citf"
    private val exporter: Exporter<List<FavoriteCitation>> = SerializableExporter<List<FavoriteCitation>>()
    private val favoriteCitationsExporter: FavoriteCitationsExporter = FavoriteCitationsExporter()

    fun export(context: Context, citations: List<FavoriteCitation>): File {
        // A fresh SimpleDateFormat per call avoids sharing a non-thread-safe formatter.
        val currentFormattedDate = SimpleDateFormat("dd.MM.yyyy-HH.mm.ss").format(System.currentTimeMillis())
        val newFileName = String.format(fileName, currentFormattedDate)
        val file = File(context.externalCacheDir, newFileName)
        return favoriteCitationsExporter.export(file, citations)
    }

    /**
     * Resolves the picked Uri to a File before reading favorites back from it.
     */
    fun import(context: Context, intentData: Uri) : List<FavoriteCitation> {
        val file = FileUtils.getFile(context, intentData)
        return favoriteCitationsExporter.importCit(file)
    }
}
