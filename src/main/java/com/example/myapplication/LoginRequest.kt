/*
 * Login request body carrying credentials and the device identifier.
 */
package com.example.myapplication

data class LoginRequest(val email: String, val password: String, val device_uuid: String)
