/*
 * Pairs an integer latest version with a download URL string.
 */
package com.example.myapplication

data class UpdateResponse(
    val latest_version: Int,
    val download_url: String
)
