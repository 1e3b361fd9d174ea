package com.example.myapplication

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppDriver() {
    /** Start: device auth, tariffs and servers from the backend; the least loaded free server is picked. */
    @Test fun startShowsAuthorizedDeviceTariffAndBestServer() {
        start()
        waitText("Нидерланды #1")
        rule.onNodeWithText("Premium").assertExists()
        rule.onAllNodesWithText("FREE")[0].assertExists()
    }
}
