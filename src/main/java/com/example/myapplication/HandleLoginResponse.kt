/*
 * Reacts to a login response. On success it reruns device auth and data loading so the state
 * reflects the account. Otherwise it shows the error detail taken from errStr, with a fixed
 * fallback text.
 */
package com.example.myapplication

import android.widget.Toast
import retrofit2.Response

internal fun MainActivity.handleLoginResponse(response: Response<LoginResponse>, errStr: String) {
    if (response.isSuccessful) {
        Toast.makeText(this, "Вход выполнен успешно!", Toast.LENGTH_SHORT).show()
        performDeviceAuthAndLoadData()
    } else {
        val detailMsg = extractErrorDetail(errStr, "Неверный логин или пароль")
        Toast.makeText(this, detailMsg, Toast.LENGTH_LONG).show()
    }
}
