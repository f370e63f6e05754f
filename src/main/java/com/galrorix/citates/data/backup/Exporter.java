package com.galrorix.citates.data.backup;

import java.io.File;

/**
 * Интерфейс выгрузки и загрузки данных из файла
 */
public interface Exporter<T>  {

    /**
     * Выгрузить данные
     * @param jsonFile созданный файл для выгрузки
     * @param list данные для экспорта
     * @return файл, заполненный экспортными данными
     * @throws Throwable
     */
    File exportData(File jsonFile, T list) throws Throwable;

    /**
     * Загрузка лбъекта из файла
     * @param jsonFile файл .citation
     * @return загруженные данные
     * @throws Throwable
     */
    T importData(File jsonFile) throws Throwable;

}
