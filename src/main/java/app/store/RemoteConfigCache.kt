/*
 * Stores the remote config object and a token string under separate keys. When nothing is stored,
 * config reads back null and token reads back an empty string.
 */
package app.store

import com.ixlenor.falibrary.entry.firebase.TiyRemoteConfig

class RemoteConfigCache : BaseCache() {

    private var tokenKey: String = "key_firebase_token"
    private var configKey: String = "key_firebase_config"

    val config: TiyRemoteConfig?
        get() {
            return read(configKey, null)
        }

    val token: String
        get() {
            return read(tokenKey, "")
        }

    fun setConfig(config: TiyRemoteConfig?) {
        write(configKey, config)
    }

    fun setToken(token: String?) {
        write(tokenKey, token)
    }
}
