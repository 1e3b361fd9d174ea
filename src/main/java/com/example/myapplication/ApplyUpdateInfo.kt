/*
 * Merges update info into uiState. The download URL changes only when an update exists, while the
 * share URL changes whenever the response carries a non-blank link.
 */
package com.example.myapplication

internal fun MainActivity.applyUpdateInfo(updateData: UpdateResponse, hasUpdate: Boolean) {
    uiState = uiState.copy(
        updateDownloadUrl = if (hasUpdate) updateData.download_url else uiState.updateDownloadUrl,
        shareApkUrl = if (updateData.download_url.isNotBlank()) updateData.download_url else uiState.shareApkUrl
    )
}
