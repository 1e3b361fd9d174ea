/*
 * Holds one endpoint as a URL string paired with a label string.
 */
package com.example.myapplication

data class EndpointConfig(
    val url: String,
    val label: String
)
