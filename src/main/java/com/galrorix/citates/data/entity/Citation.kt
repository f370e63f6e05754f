package com.galrorix.citates.data.entity

/**
 * Цитата
 *
 * @param id      идентификатор (null у текста-заглушки)
 * @param author  автор
 * @param content содержание
 * @param tag     тег
 */
class Citation(var id: Int? = null, var author: String? = null, var content: String? = null, var tag: String? = null)
