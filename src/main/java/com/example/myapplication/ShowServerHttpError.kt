/*
 * Shows a long toast naming the HTTP status code the server returned.
 */
package com.example.myapplication

import android.widget.Toast

internal fun MainActivity.showServerHttpError(code: Int) {
    Toast.makeText(this, "Ошибка сервера: HTTP $code", Toast.LENGTH_LONG).show()
}
