package com.app.dashboard.glassify

fun String.aw(): String = substringAfterLast('.')

fun String.aj(a: String, b: String): String = replace(a, b)
