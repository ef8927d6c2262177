/*
 * Holds a paging offset and page size, defaulting to 0 and 20.
 */
package com.ixlenor.falibrary.entry.base

class PageParams(@JvmField var offset: Int = 0, @JvmField var pageSize: Int = 20)
