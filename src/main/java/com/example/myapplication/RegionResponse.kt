/*
 * Holds a status with a nullable country and a flag for manual choice.
 */
package com.example.myapplication

data class RegionResponse(val status: String, val country: String?, val is_country_manual: Boolean)
