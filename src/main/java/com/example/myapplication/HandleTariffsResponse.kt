/*
 * Loads the tariff list into UI state, selecting the current tariff or else the first. Polling
 * starts whether or not the request succeeded.
 */
package com.example.myapplication

import retrofit2.Response

internal fun MainActivity.handleTariffsResponse(tariffsResp: Response<List<TariffDto>>) {
    if (tariffsResp.isSuccessful) {
        val tariffList = tariffsResp.body() ?: emptyList()
        val initialSelected = tariffList.find { it.id == uiState.currentTariffId } ?: tariffList.firstOrNull()
        uiState = uiState.copy(tariffs = tariffList, selectedTariff = initialSelected)
    }
    startServerPolling()
}
