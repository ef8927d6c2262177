/*
 * Binds each KCoupon in the list to the CouponView inside its row, and the constructor's mode
 * decides how. The two user modes show the coupon on its own. The cart mode also passes the row
 * position, the discount, the adapter's own coupon and the item callback.
 */
package wellatra.com.kfashiontiy.moudles.user.coupon

import app.common.core.widget.recycler.adapter.CommonAdapter
import app.common.core.widget.recycler.adapter.base.ViewHolder
import android.content.Context
import com.ixlenor.falibrary.entry.coupons.KCoupon
import com.ixlenor.fawholesale.R

class CouponAdapter(
        context: Context?,
        layoutRes: Int,
        list: List<KCoupon>?,
        private val viewModel: CouponView.CouponViewModel = CouponView.CouponViewModel.UserUnuser,


        private val coupon: KCoupon? = null,
        private val discount: Double = 0.0,
        private val clickApply: () -> Unit = {},
        private val clickItem: (coupon: KCoupon) -> Unit = {}

) : CommonAdapter<KCoupon>(context, layoutRes, list) {
    override fun convert(holder: ViewHolder, coupon: KCoupon, position: Int) {
        val view = holder.getView<CouponView>(R.id.coupon_view_item)
        when (viewModel) {
            CouponView.CouponViewModel.UserUnuser -> view.bindCouponNoCart(coupon)
            CouponView.CouponViewModel.UserExpire -> view.bindCouponNoCart(coupon)
            // Here this.coupon is the coupon given to the constructor; inside convert, the row's
            // coupon parameter shadows that name.
            CouponView.CouponViewModel.CartChoose -> view.bindCoupon(position, coupon, discount, this.coupon, clickItem)
        }
    }

}
