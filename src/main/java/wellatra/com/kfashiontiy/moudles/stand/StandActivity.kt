/*
 * Hosts either a stand room or a product collection in a single fragment container, chosen by the
 * standType extra. The companion factories write the extras that readIntentExtras reads back.
 * onCreate reads them before showFragment picks StandFragment or StandProductCollectionFragment
 * and loads it.
 */
package wellatra.com.kfashiontiy.moudles.stand

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlenor.fawholesale.R
import wellatra.com.kfashiontiy.moudles.base.BaseActivity

class StandActivity : BaseActivity() {
    private var standType = false//when true ,standType use for showing StandRoom,otherwise collection
    private var standRoomId: String? = ""
    private var productCollectionId: String? = ""
    private var title: String = ""


    fun readIntentExtras() {
        intent?.apply {
            // A missing flag defaults to true, so an intent without extras opens a stand room.
            standType = getBooleanExtra("standType", true)
            if (standType) {
                standRoomId = getStringExtra("standRoomId")
            } else {
                productCollectionId = getStringExtra("productCollectionId")
                title = getStringExtra("title").toString()
            }
        }
    }

    fun showFragment() {
        val f = if (standType)
            // A null room or collection id becomes an empty string before it reaches the fragment.
            StandFragment.newInstance(false, standRoomId ?: "")
        else
            StandProductCollectionFragment.newInstance(productCollectionId ?: "", title)
        if (f != null)
            loadRootFragment(R.id.fragment_id, f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stand)

        // Must run before showFragment, which decides from the fields set here.
        readIntentExtras()
        showFragment()

    }

    companion object {
        /**
         * Sets only the keys read in the stand-room branch of readIntentExtras.
         */
        fun createStandRoomIntent(context: Context?, standRoomId: String): Intent {
            val intent = Intent(context, StandActivity::class.java)
            intent.putExtra("standType", true)
            intent.putExtra("standRoomId", standRoomId)
            return intent
        }

        /**
         * Writes the keys read in the collection branch of readIntentExtras, with standType false
         * to select it.
         */
        fun createCollectionIntent(
            context: Context?,
            productCollectionId: String,
            title: String
        ): Intent {
            val intent = Intent(context, StandActivity::class.java)
            intent.putExtra("standType", false)
            intent.putExtra("productCollectionId", productCollectionId)
            intent.putExtra("title", title)
            return intent
        }
    }
}
