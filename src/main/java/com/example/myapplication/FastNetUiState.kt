/*
 * Holds everything one screen shows as one immutable value: backend and tunnel status, account and
 * tariff data, server and tariff lists, traffic counters, dialog flags and payment progress. Being
 * a data class, a changed state is made with copy rather than by mutating fields. The getters at
 * the end derive traffic progress, limit status and premium status from the stored fields.
 */
package com.example.myapplication

// ===== UI State =====
data class FastNetUiState(
    val isBackendConnected: Boolean = false,
    val backendAttemptText: String? = null,
    val isBackendError: Boolean = false,
    val isConnected: Boolean = false,
    val isConnecting: Boolean = false,
    val connectedCountry: String = "",
    val statusError: String? = null,
    val deviceShortId: String = "...",
    val authStatusText: String = "Авторизация...",
    val currentTariffId: Int = 1,
    val tariffName: String = "FREE",
    val tariffEndsAt: String? = null,
    val hasAccount: Boolean = false,
    val userLogin: String? = null,
    
    val servers: List<ServerDto> = emptyList(),
    val selectedServer: ServerDto? = null,
    
    val tariffs: List<TariffDto> = emptyList(),
    val selectedTariff: TariffDto? = null,
    
    val trafficUsedBytes: Long = 0,
    val trafficLimitBytes: Long = 0,
    val isBoosterEnabled: Boolean = false,
    val userCountry: String? = null,
    val isCountryManual: Boolean = false,
    val isUpdatingRegion: Boolean = false,
    val showRegionPromptDialog: Boolean = false,
    
    val adminMessage: String? = null,
    val updateDownloadUrl: String? = null,
    val shareApkUrl: String = "https://releases.example/latest/download/app.apk",

    val showPremiumRegisterDialog: Boolean = false,
    val showLoginDialog: Boolean = false,
    val bypassLan: Boolean = true,
    val pendingPaymentTariff: TariffDto? = null,
    val showPaymentMethodsSheet: Boolean = false,
    val isLoadingPaymentMethods: Boolean = false,
    val paymentMethods: List<PaymentMethodDto> = emptyList(),
    val paymentSupportContact: String = "",
    val cryptoPriceUsd: Double? = null,
    val isCreatingPayment: Boolean = false,
    val activeInvoice: PaymentInvoiceResponse? = null
) {
    // Divides as doubles so Long values don't truncate, then clamps to 0..1; e.g. 500 of 1000
    // bytes gives 0.5, and 1500 of 1000 gives 1.0.
    val trafficProgress: Float
        get() = if (trafficLimitBytes > 0) {
            (trafficUsedBytes.toDouble() / trafficLimitBytes.toDouble())
                .toFloat()
                .coerceIn(0f, 1f)
        } else {
            // A limit of 0 or less, including the default 0, yields 0 and avoids dividing by zero.
            0f
        }

    // A limit of 0 never counts as reached; equal values do, e.g. 1000 used of 1000.
    val isLimitReached: Boolean get() = trafficLimitBytes > 0 && trafficUsedBytes >= trafficLimitBytes
    // Any tariff id above the default 1 counts as premium; 1 or lower does not.
    val isPremium: Boolean get() = currentTariffId > 1
}
