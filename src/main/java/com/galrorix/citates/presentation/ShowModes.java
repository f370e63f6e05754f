package com.galrorix.citates.presentation;

/**
 * Режимы отображения цитат
 */
public enum ShowModes {
    /**
     * Все цитаты
     */
    ALL,
    /**
     * Избранные цитаты
     */
    FAVORITES,
    /**
     * одного автора
     */
    AUTHOR,
    /**
     * цитаты тега
     */
    TAG
}
