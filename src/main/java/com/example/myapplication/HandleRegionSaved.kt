/*
 * Handles the backend reply to a region change; each path resets isUpdatingRegion, and success
 * also requires a non-null body.
 */
package com.example.myapplication

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

// Обработка результата сохранения региона на бэкенде: обновление state,
// перезапуск polling серверов и загрузка тарифов для нового региона.
fun handleRegionSaved(activity: MainActivity,
    resp: Response<RegionResponse>,
    deviceUuid: String) {
    if (resp.isSuccessful && resp.body() != null) {
        val body = resp.body()!!
        activity.markRegionPromptShown()
        activity.uiState = activity.uiState.copy(
            userCountry = body.country,
            isCountryManual = body.is_country_manual,
            isUpdatingRegion = false,
            showRegionPromptDialog = false
        )
        // In automatic mode the country is not named; a null country leaves an empty suffix.
        val tip = if (body.is_country_manual)
            "Регион сохранён: ${body.country ?: ""}"
        else
            "Включён режим «Авто»"
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show()
        // Перезапуск polling серверов под новый регион
        activity.serverPollingJob?.cancel()
        // The old job is cancelled first, so the former region's loop stops.
        activity.startServerPolling()
        // Runs on IO; loadRegionTariffs switches to Main itself to apply results.
        activity.lifecycleScope.launch(Dispatchers.IO) { loadRegionTariffs(activity, deviceUuid) }
    } else {
        activity.uiState = activity.uiState.copy(isUpdatingRegion = false)
        // Only the HTTP status code is shown.
        Toast.makeText(activity, "Ошибка сохранения региона: ${resp.code()}", Toast.LENGTH_SHORT).show()
    }
}
