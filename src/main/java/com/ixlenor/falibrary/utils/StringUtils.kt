package com.ixlenor.falibrary.utils

object StringUtils {
    /** Today's date, such as 2024-05-31: the value changes once per calendar day. */
    fun getCurrentTime(): String = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")
}
