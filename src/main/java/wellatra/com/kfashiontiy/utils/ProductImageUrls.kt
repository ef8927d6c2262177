/*
 * Chooses a size-specific image URL for a ProductImage, 200w for thumbnails and 450w for large
 * images, and falls back to the image's base url.
 */
package wellatra.com.kfashiontiy.utils

import com.ixlenor.falibrary.entry.product.ProductImage
import com.ixlenor.falibrary.entry.product.ProductLabel

class ProductImageUrls {

    companion object {
        fun getThumbnailUrl(productImage: ProductImage): String {
            return pickImageUrl("200w", productImage)
        }

        fun getLargeImageUrl(productImage: ProductImage): String {
            return pickImageUrl("450w", productImage)
        }

        /**
         * Takes the first item whose label contains keyPattern. For example, labels "a450w" then
         * "b200w" with pattern "200w" return b's value. No items, no match or an empty first match
         * all return productImage.url.
         */
        private fun pickImageUrl(keyPattern: String, productImage: ProductImage): String {
            if (productImage.items.size > 0) {
                val matched = mutableListOf<ProductLabel>()
                for (l in productImage.items) {
                    if (l.label.contains(keyPattern)) {
                        matched.add(l)
                    }
                }
                if (matched.isEmpty() || matched[0].value.isEmpty()) {
                    return productImage.url
                }
                return matched[0].value
            }
            return productImage.url
        }
    }
}
