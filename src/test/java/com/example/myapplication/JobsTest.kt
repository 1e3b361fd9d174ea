/*
 * Checks each user-facing job end to end under Robolectric. AppDriver launches MainActivity
 * against the scripted backend, and the tests drive the screen by its visible text. Each test
 * scripts routes before start, or changes them mid-test for answers that only later requests
 * should see. Assertions read the requests the backend got, the activity's uiState, the intents
 * Host recorded and the state VpnTunnelService publishes. Host runs the real service for CONNECT
 * and DISCONNECT intents, so connecting goes through the service's own tunnel code.
 */
package com.example.myapplication

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import hev.htproxy.TProxyService
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One short test for each job of the app, through MainActivity, the screen and the scripted backend. */
@RunWith(RobolectricTestRunner::class)
class JobsTest : AppDriver() {
    /**
     * The same link is checked in the service's extras and in the written tunnel config.
     */
    private val link = "vless://c1@nl1.fastnet.example:443?security=reality"
    private val methods = """{"methods":[{"code":"usdt_trc20","title":"USDT (TRC20)","subtitle":"Tether"}],"support_contact":"@fastnet_help"}"""

    /**
     * JUnit builds a new instance per test, so every test starts with this connect answer and may
     * replace it.
     */
    init {
        backend.routes["POST /api/connect"] = {
            TestBackend.json("""{"status":"ok","vless_link":"$link","client_uuid":"c1","client_country":"ru"}""")
        }
    }

    /**
     * The server name shows the list has loaded; the tap settles, so Host grants VPN consent and
     * starts the service before the connected text is awaited.
     */
    private fun connect() {
        waitText("Нидерланды #1")
        tap("Подключить")
        waitText("Подключено: NL")
    }

    private fun openSettings() {
        rule.onNodeWithContentDescription("Настройки").performClick()
        settle()
    }

    @Test fun deadFirstMirrorIsSkippedAndTheNextOneKept() {
        // Entries are "url|label", separated by commas; the first is a local address the test
        // expects to fail.
        val list = "http://127.0.0.1:9/|Основной,${backend.server.url("/")}|Резервный"
        TestBackend.useEndpoints(list)
        start()
        waitText("Нидерланды #1")
        // The attempt text the status line shows while connecting names the mirror that answered
        assertEquals("Подключение: Резервный сервер (${backend.server.hostName})", ApiService.currentAttemptFlow.value?.substringBefore("   •"))
        val endpoints = list.split(',').map { EndpointConfig(it.substringBefore('|'), it.substringAfter('|')) }
        // The test expects a new manager over the same list to start at the mirror that answered.
        assertEquals("Резервный", EndpointManager(app, endpoints).currentEndpoint.label)
    }

    @Test fun regionPromptThenChosenCountryReloadsServersAndTariffs() {
        // A region not set by hand makes the app show the prompt.
        authAnswer("is_country_manual" to "false")
        backend.routes["POST /api/region"] = { TestBackend.json("""{"status":"ok","country":"KZ","is_country_manual":true}""") }
        start()
        waitText("Ваш регион: RU")
        // Swapped after start, so only reloads after the region choice see the new names.
        backend.routes["GET /api/servers"] = { TestBackend.json(TestBackend.SERVERS.replace("Нидерланды #1", "Алматы #1")) }
        backend.routes["GET /api/tariffs"] = { TestBackend.json(TestBackend.TARIFFS.replace("\"Premium\"", "\"Premium KZ\"")) }
        tap("Выбрать из списка")
        tap("Казахстан (KZ)")
        waitToast("Регион сохранён: KZ")
        waitText("Алматы #1")
        waitText("Premium KZ")
        assertTrue(lastBody("POST /api/region").contains("\"country\":\"KZ\",\"is_manual\":true"))
        assertFalse(shown("Ваш регион: RU"))
        assertTrue(app.isRegionPromptShown())
    }

    @Test fun pickingAServerFromTheList() {
        // The server card shows the premium server, and tapping it opens the picker.
        authAnswer("tariff_id" to "2")   // premium: the premium server is picked first
        start()
        waitText("Финляндия Premium")
        tap("Финляндия Premium")
        waitText("Выберите сервер")
        tap("Нидерланды #1")
        waitFor { !shown("Выберите сервер") }
        assertEquals(1, app.uiState.selectedServer?.id)
    }

    @Test fun connectingAsksConsentThenStartsTheTunnelWithTheLink() {
        start()
        waitText("Нидерланды #1")
        // answer = false leaves the consent request pending, so it can be seen here; the wait
        // below settles and grants it.
        tap("Подключить", answer = false)
        assertNotNull("VPN consent asked", shadowOf(app).peekNextStartedActivityForResult())
        waitText("Подключено: NL")
        assertTrue(lastBody("POST /api/connect").contains("\"server_id\":1"))
        val intent = Host.startedServices.single()
        assertEquals("barfast.vpn.CONNECT", intent.action)
        assertEquals(link, intent.getStringExtra("VLESS_LINK"))
        assertEquals("NL", intent.getStringExtra("SERVER_COUNTRY"))
        assertTrue(intent.getBooleanExtra("IS_RU_BY", false))
        assertEquals(1, intent.getIntExtra("SERVER_ID", 0))
        assertTrue(intent.getBooleanExtra("BYPASS_LAN", false))
        assertTrue(TProxyService.configPath!!.let { java.io.File(it).readText() }.contains(link))
        // The service published connected, server 1 and NL.
        assertEquals(VpnTunnelService.VpnState(true, 1, "NL"), VpnTunnelService.vpnState.value)
        assertTrue(shown("Отключить"))
    }

    @Test fun disconnectingStopsTheTunnelAndTellsTheBackend() {
        start()
        connect()
        // Taken before the tap, so exactly one more auth shows the app re-authorized after
        // disconnecting.
        val auths = count("POST /api/auth")
        tap("Отключить")
        waitFor { count("POST /api/disconnect") == 1 && count("POST /api/auth") == auths + 1 }
        waitText("Подключить")
        assertEquals("barfast.vpn.DISCONNECT", Host.startedServices.last().action)
        assertFalse(VpnTunnelService.vpnState.value.isConnected)
        // The test expects the path to be cleared once the service stops the proxy.
        assertNull(TProxyService.configPath)
    }

    @Test fun bypassLanSettingIsKeptAndHandedToTheTunnel() {
        start()
        openSettings()
        // The settings screen has a single toggle, the LAN bypass, which starts on.
        rule.onNode(isToggleable()).performClick()
        // Recreating the activity shows the setting was stored, not just held in memory.
        restart()
        assertFalse(app.uiState.bypassLan)
        connect()
        assertFalse(Host.startedServices.last().getBooleanExtra("BYPASS_LAN", true))
        assertEquals(listOf("0.0.0.0/0"), ShadowVpnServiceBuilder.lastRoutes.map { it.substringBefore(' ') })
    }

    @Test fun tariffFreePickIsSelectedPaidPickAsksToRegister() {
        backend.routes["GET /api/tariffs"] = {
            TestBackend.json(TestBackend.TARIFFS.replaceFirst("[", """[{"id":3,"name":"Пробный","price":0.0,"speed_limit_mbps":5},"""))
        }
        start()
        waitText("Пробный")
        tap("Пробный")
        assertEquals(3, app.uiState.selectedTariff?.id)
        // A paid pick opens registration and parks the tariff as pending, leaving the free
        // selection as it was.
        tap("Premium")
        waitText("Регистрация")
        assertEquals(2, app.uiState.pendingPaymentTariff?.id)
        assertEquals(3, app.uiState.selectedTariff?.id)
    }

    @Test fun registrationThenPaymentMethodsForThePendingTariff() {
        // An empty MockResponse, i.e. status 200 with no body.
        backend.routes["POST /api/register"] = { MockResponse() }
        backend.routes["GET /api/payments/methods"] = { TestBackend.json(methods) }
        start()
        tap("Premium")
        type("Логин", "Alice")
        type("Пароль", "secret")
        tap("Зарегистрироваться")
        waitToast("Аккаунт создан! Выберите способ оплаты.")
        waitText("USDT (TRC20)")
        // The pending tariff 2 goes into the register body.
        assertTrue(lastBody("POST /api/register").contains("\"email\":\"Alice\",\"password\":\"secret\",\"tariff_id\":2"))
        assertEquals("2", backend.requests("GET /api/payments/methods").last().requestUrl!!.queryParameter("tariff_id"))
        // "Alice" was typed, and the test expects the login shown in lower case.
        assertTrue(shown("alice"))
    }

    @Test fun loginReloadsTheAccount() {
        backend.routes["POST /api/login"] = {
            TestBackend.json("""{"status":"ok","message":null,"user_id":7,"tariff_id":1,"tariff_ends_at":null}""")
        }
        start()
        // Changed after start, so the first auth said no account and only the reload after login
        // sees "bob".
        authAnswer("has_account" to "true", "login" to "\"bob\"")
        tap("Войти в аккаунт")
        waitText("Вход")
        type("Логин", "bob")
        type("Пароль", "pw")
        tap("Войти в аккаунт")
        waitToast("Вход выполнен успешно!")
        waitFor { shown("bob") && !shown("Войти в аккаунт") }
        assertTrue(lastBody("POST /api/login").contains("\"email\":\"bob\",\"password\":\"pw\""))
    }

    @Test fun paymentInvoiceIsPolledClosedAndPaid() {
        authAnswer("has_account" to "true", "login" to "\"alice\"")
        // A crypto-transfer invoice whose status stays "confirming", so the invoice stays open
        // until it is closed by hand.
        val invoice = """{"invoice_id":41,"status":"pending","method_code":"usdt_trc20","ui_type":"crypto_transfer",
            "tariff_name":"Premium","amount_usd":2.5,"pay_currency":"USDT","pay_amount":"2.50","pay_address":"TQ1x","pay_memo":null,"pay_url":null,"support_contact":"@fastnet_help"}"""
        backend.routes["GET /api/payments/methods"] = { TestBackend.json(methods) }
        backend.routes["POST /api/payments/create"] = { TestBackend.json(invoice) }
        backend.routes["GET /api/payments/status/41"] = { TestBackend.json("""{"invoice_id":41,"status":"confirming","confirmations":2}""") }
        start()
        tap("Premium")
        tap("USDT (TRC20)")
        waitText("Подтверждается")
        assertTrue(lastBody("POST /api/payments/create").contains("\"tariff_id\":2,\"method_code\":\"usdt_trc20\""))
        tap("Закрыть")
        assertFalse(shown("Подтверждается"))

        // A second invoice, paid by an external link; billing answers "paid" on the first ask
        val payUrl = "https://pay.example/i/42"
        backend.routes["POST /api/payments/create"] = {
            TestBackend.json(invoice.replace("41", "42").replace("crypto_transfer", "external_url").replace("\"pay_url\":null", "\"pay_url\":\"$payUrl\""))
        }
        backend.routes["GET /api/payments/status/42"] = { TestBackend.json("""{"invoice_id":42,"status":"paid"}""") }
        // Set before the second purchase, so the reload after "paid" sees the premium tariff.
        authAnswer("tariff_id" to "2", "tariff_name" to "\"Premium\"", "has_account" to "true", "login" to "\"alice\"")
        tap("Premium")
        tap("USDT (TRC20)")
        waitToast("Оплата подтверждена! Тариф обновлён.")
        waitFor { app.uiState.isPremium }
        assertNull(app.uiState.activeInvoice)
        // The external link was opened as an ACTION_VIEW intent, which Host recorded.
        assertTrue(Host.startedActivities.any { it.action == Intent.ACTION_VIEW && it.dataString == payUrl })
    }

    @Test fun serverNoticeIsShownUntilDismissed() {
        authAnswer("message" to "\"Плановые работы в 03:00\"")
        start()
        waitText("Уведомление")
        assertTrue(shown("Плановые работы в 03:00"))
        tap("Понятно")
        assertFalse(shown("Уведомление"))
    }

    @Test fun copyingTheApkLink() {
        val url = "https://dl.fastnet.example/fastnet-1.33.apk"
        backend.routes["GET /api/app/update"] = { TestBackend.json("""{"latest_version":13,"download_url":"$url"}""") }
        start()
        // The update check has run before settings are opened.
        waitFor { count("GET /api/app/update") == 1 }
        openSettings()
        tap("Копировать")
        assertEquals(url, Host.clipboard())
        // The test expects no update notice for this answer.
        assertFalse(shown("Доступно обновление"))
    }

    @Test fun trafficLimitBlocksConnect() {
        // 10737418240 bytes is 10 × 2^30, which the test expects to be at or past the limit in the
        // default auth answer.
        authAnswer("traffic_used_bytes" to "10737418240")
        start()
        waitText("Лимит трафика исчерпан")
        tap("Подключить")
        waitToast("Лимит трафика исчерпан!")
        // The app refuses on its own: no connect request is sent and no service is started.
        assertEquals(0, count("POST /api/connect"))
        assertTrue(Host.startedServices.isEmpty())
    }

    @Test fun pauseStopsPollingAndResumeRestartsItWithAuthRefreshed() {
        start()
        waitFor { count("GET /api/servers") == 1 }
        // Going back to STARTED pauses the activity.
        scenario.moveToState(Lifecycle.State.STARTED)
        assertTrue(app.serverPollingJob!!.isCancelled)
        authAnswer("tariff_id" to "2", "tariff_name" to "\"Premium\"")
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitFor { count("GET /api/servers") == 2 && app.uiState.isPremium }
        assertTrue(app.serverPollingJob!!.isActive)
        // Still one tariffs request, so resuming refreshed auth and servers without a full reload.
        assertEquals(1, count("GET /api/tariffs"))   // a refresh, not a new start
    }

    @Test fun notificationPermissionIsAskedUntilGranted() {
        // ready = null, since the permission request comes before any awaited text.
        start(ready = null)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(app).lastRequestedPermission.requestedPermissions)
        shadowOf(app.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        restart()
        // The restarted activity, with the permission granted, asks for nothing.
        assertNull(shadowOf(app).lastRequestedPermission)
    }
}
