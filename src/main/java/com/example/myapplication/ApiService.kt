package com.example.myapplication

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

// Бэкенд приложения: все запросы идут через зеркала EndpointManager
interface ApiService {
    @POST("api/auth")
    suspend fun authenticate(@Body request: AuthRequest): Response<AuthResponse>

    @GET("api/tariffs")
    suspend fun getTariffs(@Query("device_uuid") deviceUuid: String): Response<List<TariffDto>>

    @GET("api/servers")
    suspend fun getServers(@Query("device_uuid") deviceUuid: String): Response<List<ServerDto>>

    @POST("api/connect")
    suspend fun connectVpn(@Body request: ConnectRequest): Response<ConnectResponse>

    @POST("api/disconnect")
    suspend fun disconnectVpn(@Body request: AuthRequest): Response<Unit>

    @POST("api/pulse")
    suspend fun sendPulse(@Body request: ConnectRequest): Response<Unit>

    @GET("api/app/update")
    suspend fun checkAppUpdate(): Response<UpdateResponse>

    @GET("api/payments/methods")
    suspend fun getPaymentMethods(
        @Query("device_uuid") deviceUuid: String,
        @Query("tariff_id") tariffId: Int
    ): Response<PaymentMethodsResponse>

    @POST("api/payments/create")
    suspend fun createPayment(@Body request: CreatePaymentRequest): Response<PaymentInvoiceResponse>

    @GET("api/payments/status/{invoice_id}")
    suspend fun getPaymentStatus(
        @Path("invoice_id") invoiceId: Int,
        @Query("device_uuid") deviceUuid: String
    ): Response<PaymentStatusResponse>

    @POST("api/region")
    suspend fun updateRegion(@Body request: RegionUpdateRequest): Response<RegionResponse>

    @POST("api/register")
    suspend fun registerPremiumUser(@Body request: RegisterRequest): Response<Void>

    @POST("api/login")
    suspend fun loginPremiumUser(@Body request: LoginRequest): Response<LoginResponse>

    companion object {
        private val defaultEndpoints = listOf(
            EndpointConfig("https://api.fastnet.example/", "Основной"),
            EndpointConfig("https://mirror.fastnet.example/", "Резервный")
        )

        /**
         * The system property fastnet.endpoints ("url|label,url|label") replaces the app's list,
         * so that runs and tests point the app at this machine.
         */
        private fun endpoints(): List<EndpointConfig> =
            System.getProperty("fastnet.endpoints")?.split(',')?.map { entry ->
                val parts = entry.split('|')
                EndpointConfig(parts[0], parts.getOrElse(1) { parts[0] })
            } ?: defaultEndpoints

        private val attempt = MutableStateFlow<String?>(null)

        /** The text FallbackInterceptor reports before each endpoint is tried. */
        val currentAttemptFlow: StateFlow<String?> = attempt

        @Volatile private var instance: ApiService? = null
        @Volatile private var endpointManager: EndpointManager? = null
        @Volatile private var client: OkHttpClient? = null

        private fun client(context: Context): OkHttpClient = client ?: synchronized(this) {
            client ?: run {
                val list = endpoints()
                val manager = EndpointManager(context.applicationContext, list)
                // The system resolver first; a DNS-over-HTTPS resolver when it has no answer.
                val bootstrap = OkHttpClient.Builder().build()
                val doh = DnsOverHttps.Builder().client(bootstrap)
                    .url("https://cloudflare-dns.com/dns-query".toHttpUrl()).build()
                endpointManager = manager
                OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .dns(ResilientDns(listOf("System DNS" to Dns.SYSTEM, "DoH" to doh)))
                    .addInterceptor(FallbackInterceptor(manager) { text: String -> attempt.value = text })
                    .build()
                    .also { client = it }
            }
        }

        fun getInstance(context: Context): ApiService = instance ?: synchronized(this) {
            instance ?: Retrofit.Builder()
                .baseUrl(endpoints().first().url)
                .client(client(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
                .also { instance = it }
        }

        /** The same client with a long read timeout, for the APK download. */
        fun getDownloadClient(context: Context): OkHttpClient =
            client(context).newBuilder().readTimeout(5, TimeUnit.MINUTES).build()

        /**
         * A URL on one of the app's endpoints is moved onto the endpoint that works now; any other
         * URL is returned as it is.
         */
        fun resolveActiveUrl(url: String): String {
            val manager = endpointManager ?: return url
            val target = url.toHttpUrlOrNull() ?: return url
            val known = manager.candidates.mapNotNull { it.url.toHttpUrlOrNull() }
            if (known.none { it.host == target.host && it.port == target.port }) return url
            val active = manager.currentEndpoint.url.toHttpUrl()
            return target.newBuilder().scheme(active.scheme).host(active.host).port(active.port).build().toString()
        }
    }
}
