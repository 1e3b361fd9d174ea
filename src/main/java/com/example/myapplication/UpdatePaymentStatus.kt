package com.example.myapplication

// Обновляет статус активного инвойса.
// Если активный инвойс закрыт или неактуален — не трогаем state.
fun updatePaymentStatus(activity: MainActivity, invoiceId: Int, statusBody: PaymentStatusResponse) {
    val cur = activity.uiState.activeInvoice
    // A status for another invoice, or one with no active invoice, is dropped so an old poll
    // cannot overwrite state.
    if (cur != null && cur.invoice_id == invoiceId) {
        activity.uiState = activity.uiState.copy(
            activeInvoice = cur.copy(
                status = statusBody.status,
                confirmations = statusBody.confirmations,
                expires_in_seconds = statusBody.expires_in_seconds
            )
        )
    }
}
