/*
 * Installs the APK only if the file exists and is larger than 100,000 bytes; otherwise it reports
 * the update file as damaged.
 */
package com.example.myapplication

import android.widget.Toast

import java.io.File

internal fun MainActivity.showInstallFileBroken(apkFile: File) {
    if (apkFile.exists() && apkFile.length() > 100_000) installApk(apkFile)
    else Toast.makeText(this, "Файл обновления повреждён", Toast.LENGTH_LONG).show()
}
