package app.startup.core

import android.app.Application
import io.paperdb.Paper

/**
 * The application's start-up chain: opens the device storage that LocalStorage and the stores
 * read, before anything reads them.
 */
class AppInitializer private constructor(private val application: Application) {
    companion object {
        fun from(application: Application) = AppInitializer(application)
    }

    fun start() {
        Paper.init(application)
    }
}
