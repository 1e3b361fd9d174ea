/*
 * Runs the real MainActivity in Robolectric as a single JUnit test that reads commands from stdin,
 * so a person can use the app from a terminal. After each command, Host.settle lets the app and
 * the simulated OS answer each other. A report then prints the screen texts, new toasts, started
 * activities and services, and the clipboard. main runs this test through JUnitCore and turns its
 * outcome into the exit code. The session begins with three seconds of watching, so the first
 * loading steps are printed as they happen.
 */
package com.example.myapplication

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/** `mvn exec:java` entry point: runs the app under Robolectric for a person, driven by lines on stdin. */
fun main() {
    // A stack trace is printed for each failure, and the exit code is 0 only when every test
    // passed.
    val result = JUnitCore.runClasses(AppSession::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * Native graphics make the views really draw, so the shot command has pixels to copy.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSession {
    init {
        // Installed in the constructor, before the rule launches the activity at the start of the
        // test.
        FakeAndroidKeyStore.install()
        // What the status line shows while the app tries its endpoints, as it happens
        CoroutineScope(Dispatchers.Unconfined).launch {
            ApiService.currentAttemptFlow.collect { if (it != null) println("ATTEMPT: $it") }
        }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Set by `pause`: the activity is stopped and its screen can't be read. */
    private var away = false

    /**
     * Walks the unmerged tree depth first, so each child's text is listed on its own. Field
     * contents are printed as [text], descriptions as <text> and toggles as <switch on> or <switch
     * off>, e.g. ["Логин", "[bob]", "<switch off>"].
     */
    private fun texts(): List<String> {
        if (away) return listOf("(the app is in the background)")
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "<$it>" }
            n.config.getOrNull(SemanticsProperties.ToggleableState)?.let { out += "<switch ${if (it == ToggleableState.On) "on" else "off"}>" }
            n.children.forEach(::walk)
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return out
    }

    private fun settle() = Host.settle(rule, rule.activity)

    /**
     * The intent lists are cleared and newToasts remembers what it has seen, so each report shows
     * only what happened since the previous one.
     */
    private fun report() {
        println("SCREEN: " + texts())
        Host.newToasts().forEach { println("TOAST: $it") }
        Host.startedActivities.forEach { println("ACTIVITY: " + Host.describe(it)) }
        Host.startedServices.forEach { println("SERVICE: " + Host.describe(it)) }
        Host.startedActivities.clear()
        Host.startedServices.clear()
        println("CLIPBOARD: ${Host.clipboard()}")
    }

    private fun tap(text: String) {
        val byText = rule.onAllNodesWithText(text)
        // Falls back to content descriptions, e.g. for an icon button with no text.
        val nodes = if (byText.fetchSemanticsNodes().isNotEmpty()) byText else rule.onAllNodesWithContentDescription(text)
        // A text without a click of its own reaches the switch that stands in its row
        val node = nodes.fetchSemanticsNodes().lastOrNull()
        if (node != null && SemanticsActions.OnClick !in node.config) {
            val row = node.boundsInRoot
            val switches = rule.onAllNodes(isToggleable())
            // A switch counts as in the row when their vertical bounds overlap, and the first such
            // switch in tree order is clicked.
            val i = switches.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.top < row.bottom && it.boundsInRoot.bottom > row.top }
            if (i >= 0) { switches[i].performClick(); return }
        }
        // With no match at all, clickLast indexes -1 and throws, which the command loop prints as
        // an ERROR.
        Host.clickLast(nodes)
    }

    private fun shot(file: String) {
        val window = rule.activity.window
        // The bitmap is as large as the window's decor view.
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        // The copy's callback is empty, so draining the main looper is what lets it finish before
        // the bitmap is compressed.
        shadowOf(Looper.getMainLooper()).idle()
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SHOT: $file")
    }

    /** Keeps the main looper running for [seconds] of real time, printing the screen whenever it changes. */
    private fun watch(seconds: Double) {
        // Polls about every 20 ms, settling each time so OS answers keep flowing, and prints only
        // when the text list changes.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        var last = texts()
        while (System.currentTimeMillis() < end) {
            settle()
            texts().takeIf { it != last }?.let { println("SCREEN: $it"); last = it }
            Thread.sleep(20)
        }
    }

    @Test fun session() {
        // The installed app's signer, where the start command made a signing key
        System.getProperty("fastnet.signer.cert")?.let { HostSigners.setInstalledSigner(rule.activity, HostSigners.certFromPem(File(it))) }
        watch(3.0)
        report()
        println("commands: tap TEXT | type FIELD TEXT | wait SECONDS | pause | resume | back | screen | shot FILE | quit")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> "); System.out.flush()
            // End of input ends the session like quit.
            val line = input.readLine()?.trim() ?: break
            val command = line.substringBefore(' ')
            // With no space, rest is empty; e.g. "tap Подключить" gives command "tap" and rest
            // "Подключить".
            val rest = line.substringAfter(' ', "")
            try {
                when (command) {
                    "quit" -> break
                    "" , "screen" -> {}
                    "tap" -> tap(rest)
                    "type" -> rule.onAllNodes(hasSetTextAction() and hasText(rest.substringBeforeLast(' '), substring = true))[0]
                        .performTextInput(rest.substringAfterLast(' '))
                    "wait" -> watch(rest.toDouble())
                    "pause" -> rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED).also { away = true }
                    "resume" -> rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED).also { away = false }
                    "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                    "shot" -> shot(rest)
                    else -> println("unknown: $line")
                }
            } catch (e: Throwable) {
                // Only the first line of the message is printed, and the loop goes on.
                println("ERROR: ${e.message?.lineSequence()?.firstOrNull()}")
            }
            settle()
            report()
        }
    }
}
