/*
 * Describes a node in a category tree, with display text for the home page and nested
 * subcategories; it reports itself as a category entry so the BaseEntry cast succeeds.
 */
package com.ixlenor.falibrary.entry

import com.ixlenor.falibrary.entry.base.BaseEntry

import java.io.Serializable
import java.util.ArrayList

class KCategory () : BaseEntry(), Serializable {

    companion object {
        var typeHomeSale = 1        //页面分类，首页分类
        var typeCategorySale = 2
        var typeNormal = 3          //普通分类

        var levelParent = 0          //父节点级别 0
        val LEVEL_ONE = 1        //一级分类
        val LEVEL_TWO = 2        //二级分类
        val levelThree = 3      //三级分类


    }

    var categoryId = ""//分类id

    var categoryName = ""//分类名称

    var categoryLevel = LEVEL_ONE//层级深度 1表示一级分类、2二级分类、3三级分类


    var categoryIcon = ""//分类图标

    var webUrl = ""

    /**
     * The default is read from the mutable companion value each time an instance is created, so
     * changing typeNormal alters the default of later instances.
     */
    var categoryType = KCategory.Companion.typeNormal//分类类型,默认为普通分类

    var isDisplay = false//是否在首页分类展示

    var subCategories: MutableList<KCategory> = ArrayList()//结构树子分类

    var displayTitle = ""//首页分类展示的主标题

    var displaySubTitle = ""//首页分类展示的副标题

    var standRoomId = ""//橱窗ID


    override val type: Int
        get() = BaseEntry.TYPE_CATEGORY



    override val isCategoryStandType: Boolean
        get() = true


}
