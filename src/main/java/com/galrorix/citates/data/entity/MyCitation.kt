package com.galrorix.citates.data.entity

import java.io.Serializable

/**
 * Пользовательская цитата
 *
 * @param id      идентификатор
 * @param author  автор
 * @param content содержание
 */
data class MyCitation(var id: Int, var author: String, var content: String) : Serializable
