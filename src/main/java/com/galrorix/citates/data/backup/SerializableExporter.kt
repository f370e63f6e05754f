package com.galrorix.citates.data.backup

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Обработчик импорта/экспорта данных приложения в сериализованный файл
 *
 * @param <T> сериализуемый объект
 */
@Deprecated("Теперь в JSON")
class SerializableExporter<T> : Exporter<T> {

    override fun exportData(file: File, data: T): File {
        val output = FileOutputStream(file)
        val os = ObjectOutputStream(output)
        os.writeObject(data)
        os.close()
        output.close()
        return file
    }

    @Suppress("UNCHECKED_CAST")
    override fun importData(file: File): T {
        val fis = FileInputStream(file)
        val from = ObjectInputStream(fis)
        val resultObject = from.readObject() as T
        from.close()
        fis.close()
        return resultObject
    }

}
