package app.session

class StoreHolder {
    companion object {

        private var store = KeyValueStore()

        fun instance(): KeyValueStore {
            return store
        }

        /**
         * Same single instance as instance(), so both names read and write the same storage.
         */
        fun getDefaultStore(): KeyValueStore {
            return instance()
        }

    }
}
