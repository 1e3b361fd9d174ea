package com.example.myapplication

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.robolectric.shadows.ShadowToast

private const val AUTHORIZED = "Устройство авторизовано"

/**
 * Runs MainActivity against [backend] (script its routes, then [start]) and plays the user and,
 * through [Host], the OS.
 */
abstract class AppDriver {
    val backend = TestBackend()
    init { FakeAndroidKeyStore.install() }

    @get:Rule val rule = createEmptyComposeRule()
    lateinit var scenario: ActivityScenario<MainActivity>
    lateinit var app: MainActivity

    @After fun stop() {
        if (::scenario.isInitialized) scenario.close()
        backend.server.shutdown()
    }

    /**
     * Launches the app and, unless [ready] is null, waits until that text is on screen; once
     * authorized, also until the servers have come, so no later answer moves what a test taps.
     */
    fun start(ready: String? = AUTHORIZED) {
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { app = it }
        if (ready == AUTHORIZED) waitAuthorized() else ready?.let(::waitText)
    }

    fun restart() {
        scenario.recreate().onActivity { app = it }
        waitAuthorized()
    }

    private fun waitAuthorized() {
        waitText(AUTHORIZED)
        waitFor { app.uiState.servers.isNotEmpty() }
    }

    /** The default auth answer with some fields changed, e.g. "tariff_id" to "2". */
    fun authAnswer(vararg fields: Pair<String, String>) {
        val body = fields.fold(TestBackend.AUTH) { json, (key, value) ->
            json.replace(Regex("\"$key\":[^,}]*"), "\"$key\":$value")
        }
        backend.routes["POST /api/auth"] = { TestBackend.json(body) }
    }

    fun settle() = Host.settle(rule, app)

    fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { settle(); condition() }
    fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    fun waitText(text: String) = waitFor { shown(text, substring = true) }
    fun waitToast(text: String) = waitFor { ShadowToast.showedToast(text) }

    /** Waits for [text], then taps its last node (a dialog or sheet comes after the screen behind it). */
    fun tap(text: String, answer: Boolean = true) {
        waitFor { shown(text) }
        Host.clickLast(rule.onAllNodesWithText(text))
        if (answer) settle() else rule.waitForIdle()
    }

    fun type(field: String, text: String) {
        val node = rule.onAllNodes(hasSetTextAction() and hasText(field, substring = true)).onLast()
        node.performTextClearance()
        if (text.isNotEmpty()) node.performTextInput(text)
    }

    fun state(change: FastNetUiState.() -> FastNetUiState) = rule.runOnIdle { app.uiState = app.uiState.change() }
    fun count(route: String) = backend.requests(route).size
    fun lastBody(route: String) = backend.requests(route).last().body.clone().readUtf8()
}
