/*
 * Holds speed and gust as Doubles plus an integer deg; @Keep-annotated.
 */
package com.telvetec.nightshift.objects

import androidx.annotation.Keep

@Keep
data class Wind(
    val speed: Double,
    val deg: Int,
    val gust: Double
)
