/*
 * Gives subclasses protected remove, read and write helpers that each pass the key straight to
 * StoreHolder.instance().
 */
package app.store

import app.session.StoreHolder

abstract class BaseCache {

    protected fun remove(key: String) {
        StoreHolder.instance().remove(key)
    }

    protected fun <T> read(key: String, o: T) : T {
        return StoreHolder.instance().get(key, o)
    }

    protected fun <T> write(key: String, obj: T) {
        StoreHolder.instance().put(key, obj)
    }
}
