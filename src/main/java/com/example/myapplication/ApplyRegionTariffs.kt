/*
 * Stores the tariff list in UI state, selecting the tariff matching currentTariffId, else the
 * first one, else null.
 */
package com.example.myapplication

internal fun MainActivity.applyRegionTariffs(tariffList: List<TariffDto>) {
    val selectedTariff = tariffList.find { it.id == uiState.currentTariffId } ?: tariffList.firstOrNull()
    uiState = uiState.copy(tariffs = tariffList, selectedTariff = selectedTariff)
}
