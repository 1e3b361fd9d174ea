/*
 * Describes a tariff; id, name, price and speed limit must be given, and currency defaults to "$".
 */
package com.example.myapplication

data class TariffDto(
    val id: Int,
    val name: String,
    val price: Double,
    val currency: String? = "$",
    val duration_days: Int = 30,
    val traffic_limit_gb: Int = 0,
    val has_ads: Boolean = false,
    val speed_limit_mbps: Int
)
