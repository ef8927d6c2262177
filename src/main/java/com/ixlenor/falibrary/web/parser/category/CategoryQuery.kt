/*
 * Turns a category response into a tree of KCategory nodes. The companion parse lets parseResponse
 * read the envelope, takes its "categories" array and fills the instance list through
 * parseCategories, which calls itself for every "subCategories" array it finds. Level-one and
 * level-two nodes that carry that key get an extra typeCategorySale entry standing for themselves,
 * placed ahead of their real children.
 */
package com.ixlenor.falibrary.web.parser.category

import android.content.Context
import app.json.getBoolean
import app.json.getInt
import app.json.getString
import com.ixlenor.falibrary.entry.KCategory
import com.ixlenor.falibrary.web.callback.BaseResponse
import com.google.gson.JsonArray

class CategoryQuery : BaseResponse<CategoryQuery>() {

    override fun self(): CategoryQuery = this

    /** 查询到的分类 */
    private var categories: MutableList<KCategory> = mutableListOf()

    /**
     * Hands out the same mutable list that the companion parse filled, so changes made by callers
     * show up in this result.
     */
    fun getCategories(): MutableList<KCategory> =categories

    /**
     * Builds a fresh list on each call and recurses once per nested array. A null or empty array
     * gives an empty list, and each element must be a JSON object or asJsonObject throws.
     */
    fun parseCategories(context: Context, array: JsonArray?) : List<KCategory> {
        val list = mutableListOf<KCategory>()
        if (array == null || array.isEmpty()) return list

        for(item in array){
            val obj= item.asJsonObject
            val category = KCategory()
            category.categoryId = obj.getString("id")
            category.categoryName = obj.getString("title")
            category.categoryLevel = obj.getInt("level")
            category.webUrl = obj.getString("webUrl")
            category.displayTitle = obj.getString("displayTitle")
            category.displaySubTitle = obj.getString("displaySubTitle")
            category.isDisplay=obj.getBoolean("isDisplay")
            category.standRoomId=obj.getString("standRoomId")
            category.categoryIcon=obj.getString("categoryIcon")
            // Every node starts as typeNormal; only the inserted self entries below are
            // typeCategorySale.
            category.categoryType=KCategory.typeNormal//默认设置为普通分类
            // Example: a level-one node with two children ends up with three subCategories: the
            // self entry first, then the two parsed children. A level-three node with children
            // gets only the children.
            if(obj.has("subCategories")){
                //一级、二级分类需要补充一个代表自身的商品分类，作为第一个子分类
                if(category.categoryLevel==KCategory.LEVEL_ONE){//一级分类

                    // The self entry copies only name, level, id and standRoomId, so webUrl, icon
                    // and the display fields keep their KCategory defaults.
                    val fcate=KCategory()
                    fcate.categoryName=category.categoryName
                    fcate.categoryLevel=KCategory.LEVEL_ONE
                    fcate.categoryId=category.categoryId
                    fcate.categoryType=KCategory.typeCategorySale
                    fcate.standRoomId=category.standRoomId
                    category.subCategories.add(fcate)
                }else if(category.categoryLevel==KCategory.LEVEL_TWO){//二级分类
                    val fcate=KCategory()
                    fcate.categoryName=category.categoryName
                    fcate.categoryLevel=KCategory.LEVEL_TWO
                    fcate.categoryId=category.categoryId
                    fcate.categoryType=KCategory.typeCategorySale
                    fcate.standRoomId=category.standRoomId
                    category.subCategories.add(fcate)
                }
                // A JSON null value maps to a null array, so the recursive call returns an empty
                // list and the node keeps only its self entry, if it has one.
                category.subCategories.addAll(parseCategories(context,obj.get("subCategories").let { if (it.isJsonNull) null else it.asJsonArray }))
            }


            list.add(category)
        }
        return list
    }



    companion object factory{
        fun parse(context: Context, totalJson:String): CategoryQuery {

            val comp= CategoryQuery()
            val jObj=comp.parseResponse(context,totalJson)
            val cArray=jObj.asJsonObject.getAsJsonArray("categories")
            comp.categories.addAll(comp.parseCategories(context,cArray))

            return comp
        }
    }
}
