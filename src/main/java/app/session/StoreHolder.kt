package app.session

class StoreHolder {
    companion object {

        private var store = KeyValueStore()

        fun getStore(): KeyValueStore {
            return store
        }

        /**
         * Same single instance as getStore, so both names read and write the same storage.
         */
        fun getDefaultStore(): KeyValueStore {
            return getStore()
        }

    }
}
