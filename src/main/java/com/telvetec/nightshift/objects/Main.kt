/*
 * Immutable record of temp, min/max temps, pressure, sea and ground levels, humidity and temp_kf;
 * kept by @Keep.
 */
package com.telvetec.nightshift.objects

import androidx.annotation.Keep

@Keep
data class Main(
    val temp: Double,
    val temp_min: Double,
    val temp_max: Double,
    val pressure: Int,
    val sea_level: Int,
    val grnd_level: Int,
    val humidity: Int,
    val temp_kf: Double
)
