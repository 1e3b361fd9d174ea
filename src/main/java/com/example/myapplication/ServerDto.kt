/*
 * Describes one server by name, address, port, country, load and premium flag.
 */
package com.example.myapplication

data class ServerDto(
    val id: Int,
    val name: String,
    val ip_address: String,
    val port: Int,
    val country_code: String,
    val current_load: Int,
    val is_premium: Boolean
)
