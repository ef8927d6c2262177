/*
 * Maps a stand item type to a screen. Stand houses and collections open StandActivity through its
 * intent factories, HTML items open BrowserActivity with a title and URL, and other types do
 * nothing.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.content.Context
import com.ixlenor.falibrary.entry.stand.KStandItem
import wellatra.com.kfashiontiy.moudles.shop.BrowserActivity

class StandRouter {
    companion object {
        /**
         * Every target argument defaults to an empty string, and each branch reads only its own: a
         * room id, a collection id and title, or a page title and URL.
         */
        fun launch(
            context: Context,
            type: KStandItem.Type,
            targetStandRoomId: String = "",
            targetPageUrl: String = "",
            standTitle: String = "",
            productCollectionId: String = "",
            title: String = ""
        ) {
            when (type) {
                KStandItem.Type.TYPE_STAND_HOUSE -> {
                    context.startActivity(
                        StandActivity.createStandRoomIntent(context, targetStandRoomId)
                    )

                }
                KStandItem.Type.TYPE_COLLECTION -> {
                    context.startActivity(
                        StandActivity.createCollectionIntent(
                            context,
                            productCollectionId,
                            title
                        )
                    )
                }
                KStandItem.Type.TYPE_HTML -> {
                    context.startActivity(
                        BrowserActivity.newIntent(
                            context,
                            standTitle,
                            targetPageUrl
                        )
                    )
                }
                else -> {
                }
            }
        }
    }


}
