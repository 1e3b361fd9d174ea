package com.example.myapplication

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = TestBackend()
    init { FakeAndroidKeyStore.install() }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun stop() = backend.server.shutdown()

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Start: device auth, tariffs and servers from the backend; the least loaded free server is picked. */
    @Test fun startShowsAuthorizedDeviceTariffAndBestServer() {
        waitForText("Устройство авторизовано")
        waitForText("Нидерланды #1")
        rule.onNodeWithText("Premium").assertExists()
        rule.onAllNodesWithText("FREE")[0].assertExists()
    }
}
