package com.ixlenor.falibrary.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Money arithmetic on decimal values, so that 0.1 + 0.2 gives 0.3 and not 0.30000000000000004.
 */
object NumberUtils {
    private fun decimal(value: Number) = BigDecimal(value.toString())

    fun add(a: Number, b: Number): Double = decimal(a).add(decimal(b)).toDouble()

    fun subtract(a: Number, b: Number): Double = decimal(a).subtract(decimal(b)).toDouble()

    fun multiply(a: Number, b: Number): Double = decimal(a).multiply(decimal(b)).toDouble()

    /** Half up: round(2.345, 2) gives 2.35. */
    fun round(value: Number, scale: Int): Double = decimal(value).setScale(scale, RoundingMode.HALF_UP).toDouble()

    /** Cut to the scale without rounding up: scale(2.349, 2) gives 2.34, so a discount never exceeds its value. */
    fun scale(value: Number, scale: Int): Double = decimal(value).setScale(scale, RoundingMode.DOWN).toDouble()
}
