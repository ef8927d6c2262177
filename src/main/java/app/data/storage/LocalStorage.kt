package app.data.storage

import io.paperdb.Paper

/**
 * The device storage that every store and cache of the app saves through: Paper's default book,
 * opened by AppInitializer when the application starts.
 */
object LocalStorage {
    fun <T> put(key: String, value: T) {
        Paper.book().write(key, value)
    }

    fun <T> get(key: String, default: T): T {
        return Paper.book().read(key, default) ?: default
    }

    fun delete(key: String) {
        Paper.book().delete(key)
    }
}
