/*
 * Holds a single integer field named all; @Keep stops shrinking from removing or renaming it.
 */
package com.telvetec.nightshift.objects

import androidx.annotation.Keep

@Keep
data class Clouds(
    val all: Int
)
