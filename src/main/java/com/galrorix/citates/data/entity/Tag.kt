package com.galrorix.citates.data.entity

/**
 * Тег
 *
 * @param id        идентификатор
 * @param title     название
 * @param isVisible видимость
 */
class Tag(val id: Int? = null, val title: String? = null, val isVisible: Boolean = false)
