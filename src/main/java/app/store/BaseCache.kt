package app.store

import app.session.StoreHolder

/**
 * Every subclass reads and writes the same StoreHolder.store, so keys must be unique across all
 * caches.
 */
abstract class BaseCache {

    protected fun remove(key: String) {
        StoreHolder.getStore().remove(key)
    }

    protected fun <T> read(key: String, o: T) : T {
        return StoreHolder.getStore().get(key, o)
    }

    protected fun <T> write(key: String, obj: T) {
        StoreHolder.getStore().put(key, obj)
    }
}
