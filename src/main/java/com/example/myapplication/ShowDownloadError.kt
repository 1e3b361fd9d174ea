/*
 * Reports a failed download with the exception's localized message in a long toast.
 */
package com.example.myapplication

import android.widget.Toast

internal fun MainActivity.showDownloadError(e: Exception) {
    Toast.makeText(this, "Ошибка загрузки: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
}
