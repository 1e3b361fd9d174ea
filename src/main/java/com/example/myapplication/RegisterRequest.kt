/*
 * Bundles a device id, an email, a password and a tariff id into one value.
 */
package com.example.myapplication

data class RegisterRequest(
    val device_uuid: String, val email: String, val password: String, val tariff_id: Int
)
