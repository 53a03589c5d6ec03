/*
 * Pairs an integer id with main, description and icon strings; @Keep-annotated.
 */
package com.telvetec.nightshift.objects

import androidx.annotation.Keep

@Keep
data class Weather(
    val id: Int,
    val main: String,
    val description: String,
    val icon: String
)
