package wellatra.com.kfashiontiy.moudles.shop

import com.ixlenor.fawholesale.R
import g.d.a.f.a.a.c.c

internal class PriceTextBinder(val holder: c) : ((String?) -> Unit) {

    override fun invoke(text: String?) {

        // A null text renders as "≥ null", since string concatenation keeps it.
        holder?.f(R.id.product_detail_piece, "≥ " + text)
    }
}
