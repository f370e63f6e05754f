/*
 * Application subclass whose onCreate only calls the superclass, adding nothing.
 */
package com.galrorix.citates

import android.app.Application

/**
 * Основной класс приложения
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
    }
}
