package com.galrorix.citates.data.entity

/**
 * Автор
 *
 * @param id        идентификатор
 * @param name      имя
 * @param biography биография
 * @param isVisible видимость
 */
class Author(val id: Int, val name: String, val biography: String, val isVisible: Boolean)
