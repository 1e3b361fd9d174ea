/*
 * A MockWebServer serves as the app's backend. Its dispatcher records every request, then picks a
 * handler by "METHOD encodedPath" from a mutable route table and answers 404 when none matches.
 * Tests can swap routes at any point, because the table is read at each request. Construction
 * starts the server and calls useEndpoints, which points the app's endpoint property at it and
 * resets cached static state by reflection, so each new backend gets a fresh client stack.
 */
package com.example.myapplication

import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The backend scripted for a test: each "METHOD /path" answers what the test put in [routes]
 * (by default an authorized free device with tariffs and servers); every request is kept.
 */
class TestBackend {
    val server = MockWebServer()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * The defaults describe an authorized free device; UpdateTest replaces the update route with
     * version 14 to raise its dialog.
     */
    val routes = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>(mapOf(
        "POST /api/auth" to { _ -> json(AUTH) },
        "GET /api/tariffs" to { _ -> json(TARIFFS) },
        "GET /api/servers" to { _ -> json(SERVERS) },
        "GET /api/app/update" to { _ -> json("""{"latest_version":13,"download_url":""}""") },
    ))

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The request is recorded before routing, so unrouted 404 requests are counted as
                // well.
                requests += request
                // Only the encoded path is used, so query strings such as device_uuid never affect
                // which route answers.
                return routes["${request.method} ${request.requestUrl!!.encodedPath}"]?.invoke(request)
                    ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // The property value takes the form "url|name".
        useEndpoints("${server.url("/")}|Основной")
    }

    /**
     * Filters on the same "METHOD path" key that routing uses.
     */
    fun requests(key: String) = requests.filter { "${it.method} ${it.requestUrl!!.encodedPath}" == key }

    companion object {
        /**
         * Free tariff 1, with 1,048,576 bytes (1 MiB) used of 10,737,418,240 (10 × 1024³, 10 GiB).
         */
        const val AUTH = """{"status":"ok","user_id":7,"tariff_id":1,"tariff_name":"FREE","tariff_ends_at":null,
            "message":"Authenticated successfully","traffic_used_bytes":1048576,"traffic_limit_bytes":10737418240,
            "is_booster_enabled":false,"has_account":false,"login":null,"country":"RU","is_country_manual":true}"""
        const val TARIFFS = """[{"id":1,"name":"FREE","price":0.0,"currency":"₽","duration_days":30,"traffic_limit_gb":10,"has_ads":true,"speed_limit_mbps":10},
            {"id":2,"name":"Premium","price":199.0,"currency":"₽","duration_days":30,"traffic_limit_gb":0,"has_ads":false,"speed_limit_mbps":0}]"""
        /**
         * Loads of 40, 10 and 99: Netherlands is the free choice, Finland is premium-only, and
         * Poland is over the 98% limit.
         */
        const val SERVERS = """[{"id":1,"name":"Нидерланды #1","ip_address":"nl1.fastnet.example","port":443,"country_code":"NL","current_load":40,"is_premium":false},
            {"id":2,"name":"Финляндия Premium","ip_address":"fi1.fastnet.example","port":443,"country_code":"FI","current_load":10,"is_premium":true},
            {"id":3,"name":"Польша #1","ip_address":"pl1.fastnet.example","port":443,"country_code":"PL","current_load":99,"is_premium":false}]"""

        fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json").setBody(body)

        /** Points the app's endpoint setting at [list] and drops the clients built for the last one. */
        fun useEndpoints(list: String) {
            System.setProperty("fastnet.endpoints", list)
            val companion = Class.forName("com.example.myapplication.ApiService\$Companion")
            listOf("instance", "endpointManager", "client").forEach { ReflectionHelpers.setStaticField(companion, it, null) }
            // The endpoint attempt text and the tunnel state are reset as well, so nothing from
            // the last test shows on the new screen.
            ReflectionHelpers.getStaticField<MutableStateFlow<String?>>(companion, "attempt").value = null
            ReflectionHelpers.getStaticField<MutableStateFlow<VpnTunnelService.VpnState>>(VpnTunnelService::class.java, "state").value =
                VpnTunnelService.VpnState()
            Host.reset()
        }
    }
}
