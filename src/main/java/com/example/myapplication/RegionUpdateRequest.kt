/*
 * Carries a device id, a nullable country and whether it was manual.
 */
package com.example.myapplication

data class RegionUpdateRequest(val device_uuid: String, val country: String?, val is_manual: Boolean)
