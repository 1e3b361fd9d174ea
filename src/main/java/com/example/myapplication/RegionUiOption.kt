/*
 * Pairs a display label with a nullable code and a manual flag.
 */
package com.example.myapplication

data class RegionUiOption(
    val label: String,
    val code: String?,
    val isManual: Boolean
)
