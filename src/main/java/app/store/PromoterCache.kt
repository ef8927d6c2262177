/*
 * Reads the stored promoter id, or an empty string when none is stored.
 */
package app.store

class PromoterCache : BaseCache() {

    private var promoterIdKey: String = "key_branch_user_promoter_id"

    val promoterId: String
        get() {
            return read(promoterIdKey, "")
        }
}
