package com.example.myapplication

import android.widget.Toast

// Обработка сетевой ошибки при сохранении региона.
fun handleRegionNetworkError(activity: MainActivity) {
    // Clears the saving flag so the region picker can be used again.
    activity.uiState = activity.uiState.copy(isUpdatingRegion = false)
    Toast.makeText(activity, "Ошибка сети при смене региона", Toast.LENGTH_SHORT).show()
}
