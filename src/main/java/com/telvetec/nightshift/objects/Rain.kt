package com.telvetec.nightshift.objects

import androidx.annotation.Keep

@Keep
data class Rain(
    val threeh: Double
)
