/*
 * Builds Product objects, with their nested colors, sizes, prices, tags, properties, images and
 * size guide, from Gson JSON. parseProducts maps each array element through parseProduct.
 * parseProduct reads the scalar fields first and then, only for keys that are present, hands
 * sub-objects and sub-arrays to the private parse helpers; parseColor likewise reaches parseSizes
 * and parseImageSet. Image data lands in ProductImage objects whose items are ProductLabel values,
 * and the size guide is reshaped into a ProductFilter of tags, groups and sections. All functions
 * live in the READER companion and keep no state; the only outside dependency is
 * ServiceLocator.configCache, used for the price unit name.
 */
package com.ixlenor.falibrary.web.parser

import app.json.getBoolean
import app.json.getDouble
import app.json.getInt
import app.json.getLong
import app.json.getString
import app.session.ServiceLocator
import com.ixlenor.falibrary.entry.product.Product
import com.ixlenor.falibrary.entry.product.ProductColor
import com.ixlenor.falibrary.entry.product.ProductImage
import com.ixlenor.falibrary.entry.product.ProductLabel
import com.ixlenor.falibrary.entry.product.ProductPrice
import com.ixlenor.falibrary.entry.product.ProductProperty
import com.ixlenor.falibrary.entry.product.ProductSize
import com.ixlenor.falibrary.entry.product.ProductTag
import com.ixlenor.falibrary.entry.product.filter.ProductFilter
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class ProductParser {
    companion object READER {
        /**
         * Maps each object's sizeCode, sizeName and sizeStock into a ProductSize; stock comes from
         * the "sizeStock" key. An empty array yields an empty list, and each element must be a
         * JSON object or asJsonObject throws.
         */
        private fun parseSizes(jsonArray: JsonArray): List<ProductSize> {
            val items : MutableList<ProductSize> = ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    val productSize =
                        ProductSize()
                    productSize.sizeCode = jsonObj.getString("sizeCode")
                    productSize.sizeName = jsonObj.getString("sizeName")
                    productSize.stock = jsonObj.getInt("sizeStock")
                    items.add(productSize)
                }
            }
            return items
        }

        private fun parseColor(jsonObj: JsonObject): ProductColor {
            val productColor =
                ProductColor()
            productColor.colorCode = jsonObj.getString("colorCode")
            // isDefault may arrive as a number or a boolean. The integer read is tried first, and
            // only 1 counts as default: 1 gives true, while 0 or 2 give false. If that read
            // throws, the same key is read again as a boolean.
            try{
                productColor.isDefault = jsonObj.getInt("isDefault") == 1
            }catch (e:Exception){
                productColor.isDefault = jsonObj.getBoolean("isDefault")
            }

            productColor.colorName = jsonObj.getString("colorName")
            // Any exception while reading or normalizing colorStatus is swallowed, so the color
            // keeps whatever status ProductColor starts with.
            try{
                productColor.colorStatus = ProductColor.normalizeStatus(jsonObj.getInt("colorStatus"))
            }catch (e:Exception){}
            val jsonArray = jsonObj.getAsJsonArray("colorSizes")
            productColor.colorSizes = parseSizes(jsonArray)//获得子（商品尺寸）
            //颜色图也算商品图
            if(jsonObj.has("colorIcon")){
                val colorImgObj=jsonObj.getAsJsonObject("colorIcon")
                productColor.colorIcon= parseImageSet(colorImgObj)
            }
            if(jsonObj.has("colorMainImg")){
                val colorImgObj=jsonObj.getAsJsonObject("colorMainImg")
                productColor.colorMainImg= parseImageSet(colorImgObj)
            }
            if(jsonObj.has("colorDetailImgs")){
                val colorImgObj=jsonObj.getAsJsonArray("colorDetailImgs")
                productColor.colorDetailImgs= parseImageSets(colorImgObj)
            }

            return productColor
        }

        /**
         * Parses each element through parseColor and keeps array order; an empty array gives an
         * empty list.
         */
        private fun parseColors(jsonArray: JsonArray): List<ProductColor> {
            val items : MutableList<ProductColor> = ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    items.add(parseColor(jsonObj))
                }
            }
            return items
        }

        /**
         * Uses the same loop shape as the other list helpers, but parses each element with
         * parseImageSet, so every element needs the keys that function reads.
         */
        private fun parseImageSets(jsonArray: JsonArray): List<ProductImage> {
            val items : MutableList<ProductImage> = java.util.ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    items.add(parseImageSet(jsonObj))
                }
            }
            return items
        }

        /**
         * Each tier takes minQty and maxQty as its quantity range and currentPrice as its price.
         * For example, {minQty:1, maxQty:9, currentPrice:5.5} becomes a tier covering quantities 1
         * to 9 at 5.5.
         */
        private fun parsePrices(jsonArray: JsonArray): List<ProductPrice> {
            val items: MutableList<ProductPrice> = ArrayList<ProductPrice>()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (element in jsonArray) {
                    val obj = element.asJsonObject
                    val price = ProductPrice()
                    // originPrice and priceLevel are handed to setters that do not keep them.
                    price.minQuantity = obj.getInt("minQty")
                    price.maxQuantity = obj.getInt("maxQty")
                    price.price = obj.getDouble("currentPrice")
                    price.setOriginalPrice(obj.getDouble("originPrice"))
                    price.setPriceType(obj.getInt("priceLevel"))
                    items.add(price)
                }
            }
            return items
        }

        /**
         * Maps descTitle to propertyKey and descContent to propertyValue, returning a mutable
         * ArrayList in array order.
         */
        private fun parseProperties(jsonArray: JsonArray): ArrayList<ProductProperty> {
            val items : ArrayList<ProductProperty> = ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    val property =
                        ProductProperty()
                    property.propertyKey = jsonObj.getString("descTitle")
                    property.propertyValue = jsonObj.getString("descContent")
                    items.add(property)
                }
            }
            return items
        }

        /**
         * The JSON key names differ from the field names: tagCode is read from "tagId", tagName
         * from "tabName" and tagImgUrl from "icon".
         */
        private fun parseTags(jsonArray: JsonArray): List<ProductTag> {
            val items : MutableList<ProductTag> = ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    val tag = ProductTag()
                    tag.tagCode = jsonObj.getString("tagId")
                    tag.tagName = jsonObj.getString("tabName")
                    tag.tagImgUrl = jsonObj.getString("icon")
                    items.add(tag)
                }
            }
            return items
        }

        // ---------------------------------------------------------------------------

        private fun parseImageInfo(jsonObj: JsonObject): ProductLabel {
            // ProductLabel fields are reused for image data: label holds the size text; width and
            // height go to setters that do not keep them.
            val productImgInfo = ProductLabel()
            productImgInfo.value = jsonObj.getString("imgUrl")
            productImgInfo.label = jsonObj.getString("size")
            productImgInfo.setPriority(jsonObj.getInt("width"))
            productImgInfo.setWeight(jsonObj.getInt("height"))
            return productImgInfo
        }

        /**
         * Parses the zipImgs array of an image set, turning each element into one ProductLabel via
         * parseImageInfo, in array order.
         */
        private fun parseImageInfos(jsonArray: JsonArray): MutableList<ProductLabel> {
            val items : MutableList<ProductLabel> = ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    items.add(parseImageInfo(jsonObj))
                }
            }
            return items
        }

        // ---------------------------------------------------------------------------

        private fun parseSizeGuide(jsonObj: JsonObject): ProductFilter{
            // Reshapes a size guide into a ProductFilter. sizeContent becomes the name, each
            // sizeImgs entry becomes a FilterTag, and each sizeTables entry becomes a FilterGroup
            // whose sections are the table's columns. Both arrays are optional; a missing one
            // leaves an empty list rather than null.
            val sizerule=ProductFilter()
            sizerule.name = jsonObj.getString("sizeContent")
            val sizeImgs= ArrayList<ProductFilter.FilterTag>()
            if(jsonObj.has("sizeImgs")){
                val jsIt=jsonObj.getAsJsonArray("sizeImgs")
                for (jsonElement in jsIt)
                {
                    val psizeImgObj=jsonElement.asJsonObject
                    val tag= ProductFilter.FilterTag()
                    // The URL is kept in label; the image width and height go to setters that
                    // do not keep them.
                    tag.setPriority(psizeImgObj.getInt("imgWidth"))
                    tag.label=psizeImgObj.getString("imgUrl")
                    tag.setWeight(psizeImgObj.getInt("imgHeight"))
                    sizeImgs.add(tag)
                }
            }
            sizerule.tags = sizeImgs
            val sizeTables= ArrayList<ProductFilter.FilterGroup>()
            if(jsonObj.has("sizeTables")){
                val stableArray=jsonObj.getAsJsonArray("sizeTables")
                for (jsonElement in stableArray)
                {
                    val table= ProductFilter.FilterGroup()
                    val tableobj=jsonElement.asJsonObject
                    // The table's subTitle goes to the group code setter, which does not keep it,
                    // and its title becomes the group title.
                    table.setCode(tableobj.getString("subTitle"))
                    table.title=tableobj.getString("title")
                    val rlt= ArrayList<ProductFilter.FilterSection>()
                    if(tableobj.has("datas")){
                        //一般第一行为头
                        val objArray=tableobj.getAsJsonArray("datas")
                        for( (i, elementRl) in objArray.withIndex()){
                            val value= ProductFilter.FilterSection()
                            if(i==0){//头数据
                                val datarlt=elementRl.asJsonArray
                                // Cell 0 of the header row is skipped, so header cell n becomes
                                // section n-1. For example, ["", "S", "M"] produces section S at
                                // index 0 and section M at index 1.
                                for( (i2, elementRlt) in datarlt.withIndex()){
                                    if(i2==0){}else{
                                        val tableHeader= ProductFilter.FilterSection()
                                        val objTableData=elementRlt.asJsonObject
                                        tableHeader.name=objTableData.getString("cellContent")
                                        rlt.add(tableHeader)
                                    }
                                }
                            }else{//子数据
                                // title holds the row's first cell, so that each later cell in the
                                // same row is keyed by it; it is reset for every row.
                                var title=""
                                val datarlt=elementRl.asJsonArray
                                for( (i2, elementRlt) in datarlt.withIndex()){
                                    val tableData= ProductFilter.FilterValue()
                                    val objTableData=elementRlt.asJsonObject
                                    if(i2==0){//标题
                                       title= objTableData.getString("cellContent")
                                    }else{
                                        tableData.key=title
                                        tableData.value=objTableData.getString("cellContent")
                                        // Cell n of a data row is added to section n-1, so the
                                        // table is stored column by column. With headers S and M,
                                        // the row ["Bust","80","84"] adds Bust=80 to S and Bust=84
                                        // to M. Each data row may have at most as many cells as
                                        // the header row, since rlt holds only one section per
                                        // header column.
                                        rlt[i2-1].values.add(tableData)
                                    }
                                }
                            }

                        }
                    }
                    // rlt is rebuilt for each table, so sections from one table never mix with
                    // another's.
                    table.sections = rlt
                    sizeTables.add(table)
                }
            }
            sizerule.groups = sizeTables
            return sizerule
        }

        // ---------------------------------------------------------------------------

        fun parseProduct(jsonObj: JsonObject): Product {
            // Reads the scalar fields first, then fills each nested section only when its key is
            // present; absent sections keep Product's defaults.
            val product = Product()
            product.productId = jsonObj.getString("productId")
            product.productName = jsonObj.getString("productName")
            product.productCode = jsonObj.getString("productCode")
            product.productStutus = Product.normalizeStatus(jsonObj.getInt("productStatus"))
            product.productWeight = jsonObj.getInt("weight")
            product.priceUnit = jsonObj.getInt("priceUnitCode")
            // Relies on priceUnit having been set on the line above, and looks up the display name
            // for that code in ServiceLocator.configCache.
            product.priceUnitName = ServiceLocator.configCache.getUnitName(product.priceUnit)
            product.publishTimeStamp = jsonObj.getLong("publishTimeStamp")
            product.currentPrice = jsonObj.getDouble("currentPrice")
            product.minPrice = jsonObj.getDouble("minPrice")
            product.productMinOrder = jsonObj.getInt("minOrder")
            product.hotValue = jsonObj.getInt("hotValue")
            product.productSpecialDesc = jsonObj.getString("specialInstructions")

            // 变种
            if (jsonObj.has("productColors"))
                // Each color in the variant list carries its own sizes and images, parsed by
                // parseColor.
                product.productColors = parseColors(jsonObj.getAsJsonArray("productColors"))

            // 产品标签
            if (jsonObj.has("productTags"))
                product.productTags = parseTags(jsonObj.getAsJsonArray("productTags"))
            // 商品属性
            // 名称错误，非常奇怪
            if (jsonObj.has("productDescription")) {
                product.productProperties = parseProperties(jsonObj.getAsJsonArray("productDescription"))
            }
            // 起批量
            if (jsonObj.has("productPrices")) {
                product.productPrices = parsePrices(jsonObj.getAsJsonArray("productPrices"))
            }
            // sizeGuide and productShowImg are single objects, while productListImgs and
            // productDetailImgs are arrays turned into image lists.
            if(jsonObj.has("sizeGuide")){
                product.productSizeGuide=parseSizeGuide(jsonObj.getAsJsonObject("sizeGuide"))
            }
            if(jsonObj.has("productShowImg")){
                product.productShowImg= parseImageSet(jsonObj.getAsJsonObject("productShowImg"))
            }
            if (jsonObj.has("productListImgs")) {
                product.productListImgs = parseImageSets(jsonObj.getAsJsonArray("productListImgs"))
            }
            if (jsonObj.has("productDetailImgs")) {
                product.productDetailImgs = parseImageSets(jsonObj.getAsJsonArray("productDetailImgs"))
            }
            return product
        }

        /**
         * Reads the originalImg URL, the optional zipImgs array as ProductLabel items, and the
         * width and height. A missing zipImgs leaves items at the ProductImage default. parseColor
         * and parseImageSets also call it for color and product images.
         */
        fun parseImageSet(jsonObj: JsonObject): ProductImage {
            val image = ProductImage()
            image.url = jsonObj.getString("originalImg")
            if(jsonObj.has("zipImgs"))
                image.items = parseImageInfos(jsonObj.getAsJsonArray("zipImgs"))
            image.setWidth(jsonObj.getInt("width"))
            image.setHeight(jsonObj.getInt("height"))
            return image
        }

        /**
         * Each element must be a product object, and the result keeps array order; an empty array
         * gives an empty list.
         */
        fun parseProducts(jsonArray: JsonArray): List<Product> {
            val items : MutableList<Product> = ArrayList()
            if (!jsonArray.isEmpty() && jsonArray.size() > 0) {
                for (jsonElement in jsonArray) {
                    val jsonObj = jsonElement.asJsonObject
                    items.add(parseProduct(jsonObj))
                }
            }
            return items
        }
    }
}
