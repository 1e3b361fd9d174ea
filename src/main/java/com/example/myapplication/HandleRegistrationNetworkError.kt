/*
 * Shows a long toast on a registration network failure, leaving uiState untouched.
 */
package com.example.myapplication

import android.widget.Toast

fun handleRegistrationNetworkError(activity: MainActivity) {
    Toast.makeText(activity, "Ошибка сети", Toast.LENGTH_LONG).show()
}
