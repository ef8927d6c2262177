/*
 * Keeps two KActivity lists, the banners and the activity list, under their own keys in the shared
 * store. Each getter reads afresh with an empty list as default, and each setter returns the cache
 * for chaining.
 */
package app.store

import com.ixlenor.falibrary.entry.KActivity

class ActivityCache : BaseCache() {
    private var bannersKey: String = "key_activity_banners"
    private var listKey: String = "key_activity_list"

    val banners: MutableList<KActivity>
        get() {
            return read(bannersKey, ArrayList<KActivity>())
        }

    val activities: MutableList<KActivity>
        get() {
            return read(listKey, ArrayList<KActivity>())
        }

    fun setBanners(banners: MutableList<KActivity>): ActivityCache {
        write(bannersKey, banners)
        return this
    }

    fun setActivities(list: MutableList<KActivity>): ActivityCache {
        write(listKey, list)
        return this
    }
}
