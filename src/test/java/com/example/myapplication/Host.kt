package com.example.myapplication

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers

/**
 * The host's part that the OS plays on a device: the VPN consent and the install-permission
 * screen answered as a user who allows them, and the services the app asks for started
 * (Robolectric only records them).
 */
object Host {
    private var vpnService: ServiceController<VpnTunnelService>? = null
    private var startId = 0
    private var toastsSeen = 0
    val startedServices = mutableListOf<Intent>()
    val startedActivities = mutableListOf<Intent>()

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Runs what the OS would after the app acted; returns true when it did anything. */
    fun answer(activity: Activity): Boolean {
        // Robolectric hands the started activities back newest first
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
        startedActivities += started
        var acted = started.isNotEmpty()
        val shadowActivity = shadowOf(activity)
        while (true) {
            val request = shadowActivity.peekNextStartedActivityForResult() ?: break
            shadowActivity.nextStartedActivityForResult
            if (request.intent.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
                shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            }
            shadowActivity.receiveResult(request.intent, Activity.RESULT_OK, null)
            acted = true
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            startedServices += intent
            if (intent.component?.className == VpnTunnelService::class.java.name) deliver(intent)
            acted = true
        }
        return acted
    }

    private fun deliver(intent: Intent) {
        val controller = vpnService ?: Robolectric.buildService(VpnTunnelService::class.java, intent).create()
        vpnService = controller
        controller.withIntent(intent).startCommand(0, ++startId)
        if (shadowOf(controller.get()).isStoppedBySelf) {
            controller.destroy()
            vpnService = null
        }
    }

    /** Lets the app and the OS part run until neither has anything left to do. */
    fun settle(rule: ComposeTestRule, activity: Activity) {
        repeat(20) {
            rule.waitForIdle()
            if (!answer(activity)) return
        }
    }

    /** Clicks the last of [nodes]: an open dialog or sheet comes after the screen behind it. */
    fun clickLast(nodes: SemanticsNodeInteractionCollection) {
        nodes[nodes.fetchSemanticsNodes().size - 1].apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Toasts shown since the last call. */
    fun newToasts(): List<String> {
        val all = shadowOf(app).shownToasts.map { ReflectionHelpers.getField<CharSequence>(shadowOf(it), "text").toString() }
        return all.drop(toastsSeen).also { toastsSeen = all.size }
    }

    fun clipboard(): String? =
        app.getSystemService(ClipboardManager::class.java)?.primaryClip?.getItemAt(0)?.text?.toString()

    fun describe(intent: Intent): String {
        val extras = intent.extras?.let { b -> b.keySet().sorted().joinToString(", ") { "$it=${(b.get(it) as? Array<*>)?.contentToString() ?: b.get(it)}" } }
        return listOfNotNull(intent.action ?: intent.component?.shortClassName, intent.data?.toString(), intent.type,
            extras?.let { "{$it}" }).joinToString(" ").ifEmpty { intent.toString() }
    }

    fun reset() {
        vpnService = null
        startId = 0
        toastsSeen = 0
        startedServices.clear()
        startedActivities.clear()
    }
}
