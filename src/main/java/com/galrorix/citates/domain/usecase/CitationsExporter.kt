/*
 * Singleton wrapper that writes a MyCitation list to a timestamped file in the app's external
 * cache directory and reads a list back from a Uri, handing the file work to MyCitationsExporter.
 */
package com.galrorix.citates.domain.usecase

import android.content.Context
import android.net.Uri

import com.galrorix.citates.data.backup.Exporter
import com.galrorix.citates.data.backup.MyCitationsExporter
import com.galrorix.citates.data.backup.SerializableExporter
import com.galrorix.citates.data.entity.MyCitation
import com.galrorix.citates.domain.util.FileUtils

import java.io.File
import java.text.SimpleDateFormat

/**
 * Обертка сохранения цитат. Чтобы просто вызвать export, не создавая экземпляр класса
 */
object CitationsExporter {
    private var fileName: String = "my_citations.%s.citm"
    private val exporter: Exporter<List<MyCitation>> = SerializableExporter<List<MyCitation>>()
    private val myCitationsExporter: MyCitationsExporter = MyCitationsExporter()

    fun export(context: Context, citations: List<MyCitation>): File {
        // The timestamp has second precision and no colons, so two exports within the same second
        // produce the same file name.
        val currentFormattedDate = SimpleDateFormat("dd.MM.yyyy-HH.mm.ss").format(System.currentTimeMillis())
        val newFileName = String.format(fileName, currentFormattedDate)
        // externalCacheDir can be null when external storage is unavailable, and File then treats
        // the name as a path with no parent directory.
        val file = File(context.externalCacheDir, newFileName)
        return myCitationsExporter.export(file, citations)
    }

    fun import(context: Context, intentData: Uri) : List<MyCitation> {
        val file = FileUtils.getFile(context, intentData)
        return myCitationsExporter.importCit(file)
    }
}
