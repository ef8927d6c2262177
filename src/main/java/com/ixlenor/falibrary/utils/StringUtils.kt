package com.ixlenor.falibrary.utils

object StringUtils {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    /** Today's date, such as 2024-05-31: the value changes once per calendar day. */
    fun getCurrentTime(): String = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd")
}
