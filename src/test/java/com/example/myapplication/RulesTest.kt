/*
 * Two Robolectric test classes share this file. RulesTest drives the running app through AppDriver
 * against a TestBackend whose routes each test rewrites, sometimes in the middle of the test, to
 * check server choice, tap guards, account field checks, error details and the reactions to 403,
 * 404, 500 and dropped connections. PartsRulesTest builds FastNetUiState, EndpointManager,
 * FallbackInterceptor, ResilientDns and DeviceStorage directly, without an activity. The two
 * classes share only the application context and the shared-preferences files the parts read.
 */
package com.example.myapplication

import android.app.Activity
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.UUID

/** The rules and error paths of MainActivity and its helpers, driven through the running app. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : AppDriver() {
    /**
     * The socket is closed before any response is written, so the client gets an IOException
     * instead of an HTTP status; the auth and connect tests use this as the unreachable-backend
     * answer.
     */
    private val disconnect = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)

    @Test fun serverChoiceRules() {
        start()
        waitText("Нидерланды #1")
        // Only the id and load vary; the id is reused in the name and host so that results can be
        // compared by id.
        fun server(id: Int, load: Int, premium: Boolean = false) = ServerDto(id, "S$id", "s$id.example", 443, "NL", load, premium)
        val premium40 = server(1, 40, premium = true)
        val free60 = server(2, 60)
        val full98 = server(3, 98)
        // Sets the tariff (2 is premium, 1 is free) and the current pick, then hands the list to
        // updateServersState on the idle main thread and reports which server id the app kept or
        // chose.
        fun choice(vararg list: ServerDto, premium: Boolean = false, selected: ServerDto? = null): Int? {
            state { copy(currentTariffId = if (premium) 2 else 1, selectedServer = selected) }
            rule.runOnIdle { app.updateServersState(list.toList()) }
            return app.uiState.selectedServer?.id
        }
        // Premium user: premium server 1 at 40% wins. Free user (next line): premium 1 is skipped
        // and free 2 at 60% is taken, because 98% counts as full.
        assertEquals(1, choice(premium40, free60, full98, premium = true))
        assertEquals(2, choice(premium40, free60, full98))
        assertEquals(1, choice(full98, premium40))             // no free server under 98%: the first valid one
        // The only candidate is at 98%, so nothing is selected.
        assertNull(choice(full98))
        assertEquals(2, choice(server(4, 10), free60, selected = free60))   // the user's pick stays
        // The user's pick is at 98%, so it is replaced by server 4 at 10%, and the toast below
        // reports the switch.
        assertEquals(4, choice(server(4, 10), full98, selected = full98))
        assertTrue(ShadowToast.showedToast("Выбранный сервер переполнен. Переключено на свободный"))
        // connected: the tunnel's server stays, overloaded or not
        ReflectionHelpers.getStaticField<MutableStateFlow<VpnTunnelService.VpnState>>(VpnTunnelService::class.java, "state")
            .value = VpnTunnelService.VpnState(true, 3, "NL")
        // The app sees the tunnel's static state flow asynchronously, so the test waits for it
        // before asking for a choice.
        waitFor { app.uiState.isConnected }
        // While connected, the selection follows the tunnel's server id 3, ahead of both the
        // user's pick and the load rule.
        assertEquals(3, choice(server(4, 10), full98, selected = server(4, 10)))
    }

    /**
     * Taps that the app must refuse leave the selection, the tariff and the backend untouched.
     */
    @Test fun serverTariffAndConnectGuards() {
        start()
        waitText("Нидерланды #1")
        tap("Нидерланды #1")   // opens the list
        // Poland #1 is at 99% load in the default SERVERS, so it is refused. Finland Premium
        // (below) is refused for a free user, and server 1 stays selected.
        tap("Польша #1")
        assertEquals("Сервер переполнен", ShadowToast.getTextOfLatestToast())
        tap("Финляндия Premium")
        assertEquals("Этот сервер доступен только для Premium!", ShadowToast.getTextOfLatestToast())
        assertEquals(1, app.uiState.selectedServer?.id)
        tap("Нидерланды #1")   // closes the list

        // a premium user's tap on a free tariff changes nothing
        state { copy(currentTariffId = 2, selectedTariff = tariffs[1]) }
        tap("FREE")
        assertEquals(2, app.uiState.selectedTariff?.id)

        // consent refused, no server, no backend: nothing is asked of the backend
        tap("Подключить", answer = false)
        // The consent request the activity started is answered with RESULT_CANCELED, so no
        // connection follows.
        shadowOf(app).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null) }
        state { copy(selectedServer = null) }
        tap("Подключить")
        assertEquals("Выберите сервер", ShadowToast.getTextOfLatestToast())
        state { copy(isBackendConnected = false) }
        tap("Подключить")
        assertEquals("Дождитесь подключения к серверу", ShadowToast.getTextOfLatestToast())
        // None of the three refusals reached the backend or started a service.
        assertEquals(0, count("POST /api/connect"))
        assertTrue(Host.startedServices.isEmpty())
    }

    @Test fun registrationAndLoginFieldChecks() {
        start()
        // The dialog with the login and password fields is reached from the Premium tariff.
        tap("Premium")
        // Each refusal must keep the dialog open and give its reason as the latest toast.
        fun refused(button: String, login: String, password: String): String? {
            type("Логин", login)
            type("Пароль", password)
            tap(button)
            assertTrue("the dialog stays", shown("Пароль"))
            return ShadowToast.getTextOfLatestToast()
        }
        val badLogin = "Логин должен быть от 3 символов без пробелов"
        // A login shorter than 3 characters and one with a space get the same message. A password
        // of a single space counts as empty.
        assertEquals(badLogin, refused("Зарегистрироваться", "ab", "pw"))
        assertEquals(badLogin, refused("Зарегистрироваться", "a bc", "pw"))
        assertEquals("Введите пароль", refused("Зарегистрироваться", "abc", " "))
        // Switches the dialog to login, where a blank login or a blank password both give the
        // generic message.
        tap("Уже есть аккаунт? Войти")
        assertEquals("Заполните все поля", refused("Войти в аккаунт", "abc", " "))
        assertEquals("Заполните все поля", refused("Войти в аккаунт", " ", "pw"))
        assertEquals(0, count("POST /api/register") + count("POST /api/login"))
    }

    /**
     * extractErrorDetail returns the "detail" string only when the body is JSON with a non-empty
     * detail. Null, blank, plain text, an empty detail and a missing key all give the fallback.
     */
    @Test fun errorDetailFromJsonOrFallback() {
        // The route is set before start, so the login below is answered 401 with a JSON detail.
        backend.routes["POST /api/login"] = { TestBackend.json("""{"detail":"Неверный пароль"}""", 401) }
        start()
        val fallback = "Ошибка"
        assertEquals("Tariff not found", app.extractErrorDetail("""{"detail":"Tariff not found"}""", fallback))
        for (raw in listOf(null, " ", "502 Bad Gateway", """{"detail":""}""", """{"error":"x"}""")) {
            assertEquals(raw, fallback, app.extractErrorDetail(raw, fallback))
        }
        // the server's detail reaches the user
        tap("Войти в аккаунт")
        type("Логин", "bob")
        type("Пароль", "pw")
        tap("Войти в аккаунт")
        waitToast("Неверный пароль")
    }

    /**
     * Auth failures are shown on the status line. Tapping that line retries, and tariffs are not
     * fetched until auth succeeds.
     */
    @Test fun authRefusedFailedOrUnreachableThenRetried() {
        backend.routes["POST /api/auth"] = { TestBackend.json("{}", 403) }
        start("Регистрация временно закрыта")
        waitToast("Подключение новых пользователей временно приостановлено. Попробуйте позже.")
        backend.routes["POST /api/auth"] = { TestBackend.json("{}", 500) }
        tap("Регистрация временно закрыта")     // the error line retries
        // A 500 gives the status line with the code, plus a separate "Ошибка авторизации: 500"
        // text.
        waitText("Ошибка сервера (500) • Нажмите для повтора")
        assertTrue(shown("Ошибка авторизации: 500"))
        backend.routes["POST /api/auth"] = { disconnect }
        tap("Ошибка сервера (500) • Нажмите для повтора")
        // A dropped connection gives the network status line and a "Ошибка сети: " text followed
        // by the error.
        waitText("Нет связи с серверами • Нажмите для повтора")
        assertTrue(shown("Ошибка сети: ", substring = true))
        assertEquals(0, count("GET /api/tariffs"))
        authAnswer()
        tap("Нет связи с серверами • Нажмите для повтора")
        waitText("Устройство авторизовано")
        // After the retry succeeds, tariffs are fetched exactly once and the error flag is
        // cleared.
        waitFor { count("GET /api/tariffs") == 1 }
        assertFalse(app.uiState.isBackendError)
    }

    /**
     * Each connect failure leaves the app disconnected with no service started. Only 404 and 403
     * make the app go back to the backend.
     */
    @Test fun connectRefusedFailedOrUnreachable() {
        start()
        waitText("Нидерланды #1")
        // The route stays set after this call, so the next connectAnswer overrides it.
        fun connectAnswer(answer: MockResponse, status: String) {
            backend.routes["POST /api/connect"] = { answer }
            tap("Подключить")
            waitText(status)
        }
        connectAnswer(TestBackend.json("{}", 404), "Вход выполнен с другого устройства")
        waitToast("Премиум перенесен на другое устройство. Вы возвращены на бесплатный тариф.")
        // A 404 means the premium moved to another device, so the app authenticates again and
        // reloads tariffs; both counts go from 1 to 2.
        waitFor { count("POST /api/auth") == 2 && count("GET /api/tariffs") == 2 && app.uiState.isBackendConnected }
        connectAnswer(TestBackend.json("{}", 403), "Доступ ограничен (проверьте тариф или лимит)")
        waitFor { count("POST /api/auth") == 3 }
        // A 500 and a dropped connection only change the status line; the auth and tariff counts
        // stay at 3 and 2.
        connectAnswer(TestBackend.json("{}", 500), "Ошибка конфига: 500")
        connectAnswer(disconnect, "Ошибка связи при подключении")
        assertEquals(3, count("POST /api/auth"))
        assertEquals(2, count("GET /api/tariffs"))    // 403 only refreshes auth
        assertTrue(Host.startedServices.isEmpty())
        assertTrue(shown("Подключить"))
    }
}

/** The rules of the parts the app is built from, each on its own. */
@RunWith(RobolectricTestRunner::class)
class PartsRulesTest {
    /**
     * Both are getters, so every use reads the current application context and the preferences
     * file where EndpointManager keeps "active_endpoint_index".
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val prefs get() = context.getSharedPreferences("fastnet_network_prefs", 0)

    /**
     * Progress is used divided by limit, capped at 1 (250/1000 MB gives 0.25; 1500/1000 gives 1)
     * and 0 when the limit is 0. The limit counts as reached only when the limit is above 0 and
     * used is at least the limit.
     */
    @Test fun uiStateComputedValues() {
        val mb = 1_048_576L
        fun traffic(used: Long, limit: Long) = FastNetUiState(trafficUsedBytes = used, trafficLimitBytes = limit)
        assertEquals(0.25f, traffic(250 * mb, 1000 * mb).trafficProgress, 1e-6f)
        assertEquals(1f, traffic(1500 * mb, 1000 * mb).trafficProgress, 0f)
        assertEquals(0f, traffic(5, 0).trafficProgress, 0f)
        assertFalse(traffic(5, 0).isLimitReached)
        assertFalse(traffic(999, 1000).isLimitReached)
        assertTrue(traffic(1000, 1000).isLimitReached)
        assertFalse(FastNetUiState().isPremium)
        assertTrue(FastNetUiState(currentTariffId = 2).isPremium)
    }

    /**
     * A saved index of 5 with 4 endpoints is clamped to the last one, and -1 to the first.
     * Candidates start at the active endpoint and wrap: index 2 gives 2, 3, 0, 1.
     */
    @Test fun endpointManagerClampsTheSavedIndexAndOrdersFromTheActiveOne() {
        val list = (0..3).map { EndpointConfig("http://e$it.example/", "E$it") }
        fun saved(index: Int): EndpointManager {
            prefs.edit().putInt("active_endpoint_index", index).commit()
            return EndpointManager(context, list)
        }
        assertEquals(list[3], saved(5).currentEndpoint)
        assertEquals(list[0], saved(-1).currentEndpoint)
        val manager = saved(2)
        assertEquals(listOf(list[2], list[3], list[0], list[1]), manager.candidates)
        // The config shares the name "E1" but has another URL and is not in the list, so the
        // active endpoint stays at index 2.
        manager.markWorking(EndpointConfig("http://other.example/", "E1"))
        assertEquals(list[2], manager.currentEndpoint)
        assertThrows(IllegalArgumentException::class.java) { EndpointManager(context, emptyList()) }
    }

    @Test fun fallbackMovesOnAfterIoErrorsAnd5xxAndReturnsTheLastCandidatesAnswer() {
        // Each MockWebServer answers only from its queue, so every call enqueues exactly the
        // responses it expects.
        val failing = MockWebServer().apply { start() }
        val working = MockWebServer().apply { start() }
        // The test expects connecting to this endpoint to fail with an IOException.
        val dead = EndpointConfig("http://127.0.0.1:9/", "Мёртвый")
        val a = EndpointConfig(failing.url("/").toString(), "A")
        val b = EndpointConfig(working.url("/").toString(), "B")
        val attempts = mutableListOf<String>()
        fun get(vararg endpoints: EndpointConfig): Pair<EndpointManager, okhttp3.Response> {
            // Clearing the preferences makes every manager start at index 0 rather than at the
            // endpoint saved by the previous call.
            prefs.edit().clear().commit()
            val manager = EndpointManager(context, endpoints.toList())
            // The callback gets one status text per attempted endpoint. The list is shared across
            // calls, but only the first call's texts are checked.
            val client = OkHttpClient.Builder().addInterceptor(FallbackInterceptor(manager) { text: String -> attempts.add(text) }).build()
            // The request names an .invalid host; the interceptor sends it to each candidate base
            // URL, keeping the path and query (checked below).
            return manager to client.newCall(Request.Builder().url("http://app.invalid/api/servers?device_uuid=d").build()).execute()
        }
        try {
            failing.enqueue(MockResponse().setResponseCode(503))
            working.enqueue(MockResponse().setResponseCode(404).setBody("not here"))
            val (manager, response) = get(dead, a, b)
            // Dead throws an IOException, A answers 503, so both are skipped. B's 404 is under 500
            // and is returned, and B becomes the active endpoint.
            response.use { assertEquals("not here", it.body!!.string()) }   // any answer under 500 is taken
            assertEquals(b, manager.currentEndpoint)
            assertEquals("/api/servers?device_uuid=d", working.takeRequest().path)
            // The endpoint name is cut out of each status text to check the order of attempts.
            assertEquals(listOf("Мёртвый", "A", "B"), attempts.map { it.substringAfter("Подключение: ").substringBefore(" сервер") })

            failing.enqueue(MockResponse().setResponseCode(502))
            // When every candidate fails, the last one's 5xx is returned as it is, and the active
            // endpoint stays at index 0.
            val (kept, last) = get(dead, a)
            last.use { assertEquals(502, it.code) }
            assertEquals(dead, kept.currentEndpoint)
            // With only an IOException and no response to return, the IOException propagates.
            assertThrows(IOException::class.java) { get(dead) }
        } finally {
            failing.shutdown()
            working.shutdown()
        }
    }

    @Test fun resilientDnsTakesTheFirstNonEmptyAnswerAndThrowsTheLastFailure() {
        // A fixed address made from bytes, so no real lookup happens.
        val address = listOf(InetAddress.getByAddress(byteArrayOf(10, 0, 0, 1)))
        fun dns(answer: () -> List<InetAddress>) = object : Dns { override fun lookup(hostname: String) = answer() }
        val empty = dns { emptyList() }
        val unknown = dns { throw UnknownHostException("nx") }
        val broken = dns { throw IllegalStateException("boom") }
        fun lookup(vararg resolvers: Dns) = ResilientDns(resolvers.mapIndexed { i, d -> "R$i" to d }).lookup("api.example")
        // Resolvers are tried in order. An empty answer and an UnknownHostException both move on,
        // and the first non-empty list is returned.
        assertEquals(address, lookup(empty, unknown, dns { address }))
        // Any failure is rethrown as UnknownHostException carrying the last failure's message,
        // even a non-DNS exception.
        assertEquals("boom", assertThrows(UnknownHostException::class.java) { lookup(unknown, broken) }.message)
        // An empty answer after a failure keeps that failure's message. Only when no resolver
        // threw is the generic "cannot resolve" message used.
        assertEquals("nx", assertThrows(UnknownHostException::class.java) { lookup(unknown, empty) }.message)
        assertEquals("Не удалось отрезолвить api.example", assertThrows(UnknownHostException::class.java) { lookup(empty) }.message)
    }

    @Test fun deviceIdIsTheAndroidIdOrOneStoredUuid() {
        // DeviceStorage keeps its id in encrypted preferences, which need the "AndroidKeyStore"
        // provider installed first.
        FakeAndroidKeyStore.install()
        fun id(androidId: String?): String {
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidId)
            return DeviceStorage(context).getOrCreatedDeviceUuid()
        }
        // A usable Android ID is returned unchanged.
        assertEquals("a1b2c3d4e5f60718", id("a1b2c3d4e5f60718"))
        // Without one, a random UUID is stored; the next line checks its canonical form. A blank
        // ID and the value below are treated as missing and give the same stored UUID.
        val stored = id(null)
        assertEquals(stored, UUID.fromString(stored).toString())
        assertEquals(stored, id(" "))
        assertEquals(stored, id("9774d56d682e549c"))
        // Unreadable keysets are dropped with their file, and a new id is stored in a new one
        context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE).edit()
            .putString("__androidx_security_crypto_encrypted_prefs_key_keyset__", "00").commit()
        // The keyset written above cannot be read, so the stored preferences are dropped and a
        // fresh, different UUID is made.
        assertNotEquals(stored, id(null))
    }
}
