package com.example.myapplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Загрузка tariffs для нового региона после смены региона.
 * Ошибки тихо игнорируются.
 */
suspend fun loadRegionTariffs(activity: MainActivity, deviceUuid: String) {
    try {
        val resp = activity.apiService.getTariffs(deviceUuid)
        if (resp.isSuccessful) {
            // A null body counts as an empty list, so it clears the tariffs.
            val tariffs = resp.body() ?: emptyList()
            // This runs on IO, so state is changed only on the main thread.
            withContext(Dispatchers.Main) { activity.applyRegionTariffs(tariffs) }
        }
    } catch (e: Exception) {}
}
