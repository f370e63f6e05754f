package com.galrorix.citates.data.backup

import com.galrorix.citates.data.entity.FavoriteCitation
import com.galrorix.citates.data.entity.MyCitation
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass

/**
 * Обработчик импорта/экспорта данных приложения в сериализованный файл
 *
 * @param <T> сериализуемый объект
 */
@Deprecated("Теперь в JSON")
class SerializableExporter<T> : Exporter<T> {

    override fun exportData(file: File, data: T): File {
        val output = FileOutputStream(file)
        output.use {
            val os = ObjectOutputStream(output)
            os.writeObject(data)
            os.close()
        }
        return file
    }

    @Suppress("UNCHECKED_CAST")
    override fun importData(file: File): T {
        val fis = FileInputStream(file)
        fis.use {
            // Only the lists of citations that exportData writes are read; any other class is
            // refused before an object of it is made.
            val from = object : ObjectInputStream(fis) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> =
                    if (desc.name in allowedClasses) super.resolveClass(desc)
                    else throw InvalidClassException(desc.name, "not a citation list")
            }
            val resultObject = from.readObject() as T
            from.close()
            return resultObject
        }
    }

    private val allowedClasses = setOf(java.util.ArrayList::class.java.name,
        MyCitation::class.java.name, FavoriteCitation::class.java.name)

}
