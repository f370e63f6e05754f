package com.galrorix.citates.data.entity

import java.io.Serializable

/**
 * Избранная цитата
 *
 * @param recordId    идентификатор записи
 * @param citationId  идентификатор цитаты
 * @param author      автор
 * @param content     содержание
 * @param tag         тег
 */
class FavoriteCitation(
        var recordId: Int,
        var citationId: Int,
        var author: String?,
        var content: String?,
        var tag: String?
) : Serializable
