/*
 * Wraps a single String field pod; @Keep keeps it through shrinking.
 */
package com.telvetec.nightshift.objects

import androidx.annotation.Keep

@Keep
data class Sys1(
    val pod: String
)
