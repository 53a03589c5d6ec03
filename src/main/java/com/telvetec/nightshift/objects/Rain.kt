/*
 * Holds one Double under the backtick-quoted name `3h`; @Keep keeps it.
 */
package com.telvetec.nightshift.objects

import androidx.annotation.Keep

@Keep
data class Rain(
    val `3h`: Double
)
