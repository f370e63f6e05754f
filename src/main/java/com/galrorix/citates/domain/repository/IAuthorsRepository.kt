package com.galrorix.citates.domain.repository

import android.content.Context

import com.galrorix.citates.data.entity.Author

/**
 * Контракт репозитория для получения авторов
 */
interface IAuthorsRepository {

    /**
     * Возвращает список авторов
     *
     * @param context [Context]
     * @return список объектов автора [Author]
     */
    fun getAuthors(context: Context): List<Author>
}
