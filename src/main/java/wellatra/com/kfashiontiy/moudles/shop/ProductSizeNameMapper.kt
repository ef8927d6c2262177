/*
 * Stateless function object that maps a ProductSize to its sizeName, for use wherever a
 * ProductSize-to-text transform is expected.
 */
package wellatra.com.kfashiontiy.moudles.shop

import com.ixlenor.falibrary.entry.product.ProductSize

internal object ProductSizeNameMapper : (ProductSize) -> CharSequence {

    override operator fun invoke(impl: ProductSize): CharSequence {
        return impl.sizeName
    }

}
