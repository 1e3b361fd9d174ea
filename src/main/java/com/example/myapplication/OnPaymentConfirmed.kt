package com.example.myapplication

import android.widget.Toast

// Вызывается после подтверждения оплаты: уведомляет пользователя и перезагружает данные.
fun onPaymentConfirmed(activity: MainActivity) {
    Toast.makeText(activity, "Оплата подтверждена! Тариф обновлён.", Toast.LENGTH_LONG).show()
    // Data is reloaded in full rather than patched from the payment status.
    activity.performDeviceAuthAndLoadData()
}
