/*
 * Handles an invoice-creation response. On success it closes the methods sheet, stores the
 * invoice, starts polling by its id and, for external_url invoices with a link, opens that link.
 * On failure it ends the creating state and toasts a message built from the error text.
 */
package com.example.myapplication

import android.content.Intent
import android.widget.Toast

import retrofit2.Response

internal fun MainActivity.handlePaymentInvoice(resp: Response<PaymentInvoiceResponse>, errStr: String) {
    if (resp.isSuccessful && resp.body() != null) {
        val inv = resp.body()!!
        uiState = uiState.copy(showPaymentMethodsSheet = false, isCreatingPayment = false, activeInvoice = inv)
        // Polling begins before the link opens, so the invoice is tracked even if the launch
        // fails.
        startPaymentPolling(inv.invoice_id)
        if (inv.ui_type == "external_url" && !inv.pay_url.isNullOrBlank()) {
            // Launch errors are ignored and the invoice stays active.
            try { startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(inv.pay_url))) } catch (_: Exception) {}
        }
    } else {
        uiState = uiState.copy(isCreatingPayment = false)
        // The fallback message carries the HTTP code for when errStr gives no detail.
        val detail = extractErrorDetail(errStr, "Не удалось создать счёт (${resp.code()})")
        Toast.makeText(this, detail, Toast.LENGTH_LONG).show()
    }
}
