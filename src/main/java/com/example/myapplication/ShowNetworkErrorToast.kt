/*
 * Shows a long, generic network-error toast in the activity's context.
 */
package com.example.myapplication

import android.widget.Toast

internal fun MainActivity.showNetworkErrorToast() {
    Toast.makeText(this, "Ошибка сети", Toast.LENGTH_LONG).show()
}
