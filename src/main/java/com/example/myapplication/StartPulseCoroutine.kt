/*
 * Sends a pulse for this device and server to the backend through ApiService.sendPulse, then waits
 * two minutes, repeating until the calling coroutine is cancelled.
 */
package com.example.myapplication

import android.util.Log
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class StartPulseCoroutine(
    private val apiService: ApiService,
    private val deviceUuid: String,
    private val serverId: Int
) {
    suspend operator fun invoke() {
        while (currentCoroutineContext().isActive) {
            try {
                // Стучимся на сервер
                apiService.sendPulse(ConnectRequest(device_uuid = deviceUuid, server_id = serverId))
                Log.d("VPN_SERVICE", "Пульс отправлен (Сервер: $serverId)")
            } catch (e: Exception) {
                Log.d("VPN_SERVICE", "Ошибка отправки пульса: ${e.message}")
            }
            delay(120_000L) // Спим 2 минуты
        }
    }
}
