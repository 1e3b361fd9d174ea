/*
 * Runs the main screen of a VPN client, with a Compose state object at its centre. Callbacks from
 * FastNetScreen and network coroutines replace uiState with modified copies. Network calls run on
 * Dispatchers.IO in lifecycleScope, and their results are applied back on the main thread.
 * onCreate loads the bypass_lan preference, builds the UI, starts the VPN-state and
 * backend-attempt collectors, then runs device auth (followed by tariffs) and the update check.
 * onResume restarts the server and payment polling loops that onPause cancels. Every backend
 * request is keyed by the device UUID from DeviceStorage.
 */
package com.example.myapplication

import android.Manifest
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * One activity owns all UI state, the polling jobs and the activity-result launchers. The
 * launchers are registered as property initializers, so they exist before the activity reaches
 * STARTED, as registerForActivityResult requires.
 */
class MainActivity : ComponentActivity() {

    /**
     * Resolved on first access rather than at construction. It is given applicationContext, not
     * the activity, so the service is not tied to this activity instance.
     */
    val apiService by lazy {
        ApiService.getInstance(applicationContext)
    }

    /**
     * Compose snapshot state read by FastNetScreen. Each change is a whole copy() assignment,
     * which triggers recomposition. Writes here and in the IO coroutines always go through
     * withContext(Dispatchers.Main) or run on a UI callback.
     */
    var uiState by mutableStateOf(FastNetUiState())

    /**
     * Holds at most one invoice-status loop. startPaymentPolling cancels the old one before
     * starting another, and onPause and the invoice-close callback also cancel it.
     */
    private var paymentPollingJob: Job? = null
    /**
     * The first onResume follows onCreate, which has already started auth. This flag lets that
     * first resume skip a second auth or refresh round.
     */
    private var isFirstResume = true
    /**
     * Holds the downloaded APK while the user is on the unknown-sources settings screen. Only
     * unknownSourcesLauncher consumes and clears it, and only after the permission is actually
     * granted.
     */
    private var pendingApkFile: File? = null

    /**
     * startServerPolling checks isActive on this job so a second 30-second loop is never started.
     * onPause cancels it.
     */
    var serverPollingJob: Job? = null

    /**
     * Builds 13 fixed region choices. Only the first, "auto", entry has a null code and isManual
     * false. Its label names the detected country only when the choice is not manual and a country
     * is known. Example: userCountry "DE" with manual false gives "Авто (определено: DE)". The
     * same country with manual true, or a blank country, gives "Авто (по IP)".
     */
    private fun buildRegionOptions(userCountry: String?, manual: Boolean): List<RegionUiOption> {
        val autoLabel = if (manual || userCountry.isNullOrBlank()) {
            "Авто (по IP)"
        } else {
            "Авто (определено: $userCountry)"
        }

        // The literal list always starts with the plain auto entry. The mapIndexed below swaps
        // index 0 for one carrying autoLabel and leaves the other 12 unchanged.
        return listOf(
            RegionUiOption("Авто (по IP)", null, false),
            RegionUiOption("Россия (RU)", "RU", true),
            RegionUiOption("Беларусь (BY)", "BY", true),
            RegionUiOption("Казахстан (KZ)", "KZ", true),
            RegionUiOption("Украина (UA)", "UA", true),
            RegionUiOption("Узбекистан (UZ)", "UZ", true),
            RegionUiOption("Грузия (GE)", "GE", true),
            RegionUiOption("Армения (AM)", "AM", true),
            RegionUiOption("Германия (DE)", "DE", true),
            RegionUiOption("Польша (PL)", "PL", true),
            RegionUiOption("Нидерланды (NL)", "NL", true),
            RegionUiOption("Франция (FR)", "FR", true),
            RegionUiOption("Другой регион (OTHER)", "OTHER", true)
        ).let { list ->
            list.mapIndexed { index, option ->
                if (index == 0) {
                    RegionUiOption(autoLabel, null, false)
                } else {
                    option
                }
            }
        }
    }

    /**
     * Result of the system VPN consent screen. Only RESULT_OK continues to startVpnService. On a
     * refusal nothing happens, and isConnecting is never set because startVpnService is the one
     * that sets it.
     */
    private val vpnPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            startVpnService()
        }
    }

    /**
     * The notification permission result is ignored; the app behaves the same whether or not it is
     * granted.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> }

    // Лаунчер экрана разрешения установки из неизвестных источников
    private val unknownSourcesLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        val file = pendingApkFile
        // Both conditions are checked again on return from settings. The cached file may have been
        // removed in the meantime, and the user may have returned without enabling the toggle. In
        // the failure case pendingApkFile is kept, so a later installApk call can go through the
        // same path again.
        if (file != null && file.exists() && packageManager.canRequestPackageInstalls()) {
            pendingApkFile = null
            installApk(file)
        } else {
            Toast.makeText(this, "Разрешение на установку не выдано", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * VpnService.prepare returns null once the user has already consented for this app. In that
     * case the service starts directly; otherwise the consent intent is launched first.
     */
    private fun checkAndStartVpn() {
        val intent = VpnService.prepare(this)
        if (intent != null) {
            vpnPermissionLauncher.launch(intent)
        } else {
            startVpnService()
        }
    }

    /**
     * Compares the server's latest_version with the installed longVersionCode. Example: latest 42
     * and installed 41 gives hasUpdate true, while 41 against 41 gives false. A null body, a
     * non-2xx response or any exception leaves the UI untouched.
     */
    private fun checkForUpdates() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.checkAppUpdate()
                if (response.isSuccessful) {
                    val updateData = response.body() ?: return@launch
                    val currentVersion = packageManager.getPackageInfo(packageName, 0).longVersionCode
                    val hasUpdate = updateData.latest_version > currentVersion
                    withContext(Dispatchers.Main) {
                        applyUpdateInfo(updateData, hasUpdate)
                    }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Downloads to a fixed cache file, verifies the APK signature and hands the file on, all on
     * IO. UI work is switched back to Main for each outcome. Any exception, including an empty
     * body, ends in showDownloadError.
     */
    private fun downloadAndInstallUpdate(url: String) {
        Toast.makeText(this, "Загрузка обновления...", Toast.LENGTH_SHORT).show()

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val outputFile = File(cacheDir, "vpn_update.apk")
                // Any earlier copy is removed so a stale or partial file can never reach the
                // signature check.
                if (outputFile.exists()) outputFile.delete()

                // The given url is passed through ApiService.resolveActiveUrl before the request,
                // and the result is fetched with ApiService's separate download client.
                val initialUrl = ApiService.resolveActiveUrl(url)

                val downloadClient = ApiService.getDownloadClient(applicationContext)
                val request = okhttp3.Request.Builder().url(initialUrl).build()
                val response = downloadClient.newCall(request).execute()

                // use() closes the response on every exit. This includes the early return@launch
                // on a non-2xx code, after which no file is written.
                response.use {
                    if (!response.isSuccessful) {
                        val code = response.code
                        withContext(Dispatchers.Main) {
                            showServerHttpError(code)
                        }
                        return@launch
                    }

                    val body = response.body ?: throw IllegalStateException("Пустой ответ сервера")
                    body.byteStream().use { input ->
                        FileOutputStream(outputFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                }

                // The file is verified before anything is shown to the user, and a file that fails
                // verification is deleted at once.
                if (!isSignedLikeInstalledApp(outputFile)) {
                    outputFile.delete()
                    withContext(Dispatchers.Main) {
                        Toast.makeText(this@MainActivity, "Ошибка загрузки: подпись обновления не совпадает с подписью приложения", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                // This branch runs only for a file whose package name and signers matched the
                // installed app.
                withContext(Dispatchers.Main) {
                    showInstallFileBroken(outputFile)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showDownloadError(e)
                }
            }
        }
    }

    /**
     * Reads the archive with GET_SIGNING_CERTIFICATES and accepts it only under two conditions.
     * The package name must equal this app's, and the archive's signer set must contain every
     * current signer of the installed app. For a single-signer archive, signingCertificateHistory
     * is used, so a rotated key still matches. Example: installed signer A and archive history [A,
     * B] gives true, while archive history [B] gives false. Any null step or exception gives
     * false.
     */
    private fun isSignedLikeInstalledApp(file: File): Boolean {
        return try {
            val flags = PackageManager.GET_SIGNING_CERTIFICATES
            val archive = packageManager.getPackageArchiveInfo(file.absolutePath, flags) ?: return false
            if (archive.packageName != packageName) return false
            val archiveInfo = archive.signingInfo ?: return false
            val ownInfo = packageManager.getPackageInfo(packageName, flags).signingInfo ?: return false
            val ownSigners = ownInfo.apkContentsSigners?.toSet() ?: return false
            val archiveSigners = if (archiveInfo.hasMultipleSigners()) {
                archiveInfo.apkContentsSigners
            } else {
                archiveInfo.signingCertificateHistory
            }?.toSet() ?: return false
            // The isNotEmpty guard matters because containsAll of an empty set is always true.
            ownSigners.isNotEmpty() && archiveSigners.containsAll(ownSigners)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Hands the APK to the system installer through a content URI. A missing file returns
     * silently. Without install permission, the file is stashed and the settings screen opened,
     * and unknownSourcesLauncher retries on return.
     */
    fun installApk(file: File) {
        if (!file.exists()) return

        if (!packageManager.canRequestPackageInstalls()) {
            pendingApkFile = file
            Toast.makeText(this, "Включите «Разрешить установку» для FastNet и вернитесь назад", Toast.LENGTH_LONG).show()
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
            unknownSourcesLauncher.launch(intent)
            return
        }

        // The authority is the package name plus ".myupdateprovider", and the file must lie in a
        // path that provider exposes.
        val apkUri = FileProvider.getUriForFile(this, "${applicationContext.packageName}.myupdateprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The ClipData carries the URI so that FLAG_GRANT_READ_URI_PERMISSION reliably applies
            // to it. NEW_TASK starts the installer in its own task.
            clipData = ClipData.newRawUri("", apkUri)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Ошибка запуска установки: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        }
    }

    // ==========================================
    // УПРАВЛЕНИЕ ДИАЛОГОМ ВЫБОРА РЕГИОНА
    // ==========================================

    fun isRegionPromptShown(): Boolean {
        // Returns false until markRegionPromptShown has run. The file name and key must match the
        // ones written there.
        return getSharedPreferences("fastnet_ui_prefs", MODE_PRIVATE)
            .getBoolean("region_prompt_shown", false)
    }

    /**
     * apply() writes asynchronously, but a read right after it still sees true through the
     * in-memory SharedPreferences.
     */
    fun markRegionPromptShown() {
        getSharedPreferences("fastnet_ui_prefs", MODE_PRIVATE)
            .edit()
            .putBoolean("region_prompt_shown", true)
            .apply()
    }

    /**
     * Marks the backend as disconnected before the request, so handleConnectClick rejects taps
     * until the auth handler updates the flag. Auth and tariffs run one after the other in one
     * coroutine. An exception from either call goes to handleDeviceAuthNetworkError.
     */
    fun performDeviceAuthAndLoadData() {
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        uiState = uiState.copy(isBackendConnected = false)

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val authResponse = apiService.authenticate(AuthRequest(deviceUuid))

                // The one-time region prompt is decided by the auth handler.
                withContext(Dispatchers.Main) {
                    handleDeviceAuthResponse(authResponse, deviceUuid)
                }

                // Tariffs are requested only after auth succeeds. A failed tariff call keeps the
                // previous list; server polling starts with the tariff answer.
                if (authResponse.isSuccessful) {
                    val tariffResponse = apiService.getTariffs(deviceUuid)

                    withContext(Dispatchers.Main) {
                        handleTariffsResponse(tariffResponse)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    handleDeviceAuthNetworkError(e)
                }
            }
        }
    }

    /**
     * Starts the server-list loop only if none is running. A null body applies an empty list, and
     * failures are skipped without ending the loop. Cancelling the job interrupts it at the delay,
     * so onPause stops it within one cycle.
     */
    fun startServerPolling() {
        if (serverPollingJob?.isActive == true) return
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()

        serverPollingJob = lifecycleScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    val response = apiService.getServers(deviceUuid)
                    if (response.isSuccessful) {
                        val list = response.body() ?: emptyList()
                        withContext(Dispatchers.Main) {
                            applyServers(this@MainActivity, list)
                        }
                    }
                } catch (_: Exception) {}
                delay(30000) // Строго раз в 30 секунд
            }
        }
    }

    /**
     * Does nothing without a selected server. It sets isConnecting and clears statusError before
     * the call. The server captured here, not the current selection, is passed to the response
     * handler.
     */
    private fun startVpnService() {
        val server = uiState.selectedServer ?: return
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()

        uiState = uiState.copy(isConnecting = true, statusError = null)

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.connectVpn(ConnectRequest(deviceUuid, server.id))
                withContext(Dispatchers.Main) {
                    handleVpnConnectResponse(this@MainActivity, response, server)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    handleVpnConnectError(this@MainActivity)
                }
            }
        }
    }

    /**
     * Tells VpnTunnelService to disconnect and clears the connected and connecting flags at once,
     * without waiting for the tunnel. It then informs the backend. refreshUserAuth runs even when
     * the disconnect call throws, because its exception is swallowed first.
     */
    private fun stopVpnService() {
        val intent = Intent(this, VpnTunnelService::class.java).apply {
            action = "barfast.vpn.DISCONNECT"
        }
        startService(intent)

        uiState = uiState.copy(isConnected = false, isConnecting = false)

        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                apiService.disconnectVpn(AuthRequest(deviceUuid))
            } catch (_: Exception) {}
            refreshUserAuth()
        }
    }

    /**
     * Pulls the "detail" field out of a JSON error body. Example: {"detail":"Limit"} gives
     * "Limit". An empty detail, a missing key, a null or blank raw, or text that is not JSON all
     * give fallback.
     */
    fun extractErrorDetail(raw: String?, fallback: String): String {
        return try {
            if (raw.isNullOrBlank()) return fallback
            val json = JSONObject(raw)
            val detail = json.optString("detail", fallback)
            if (detail.isNullOrBlank()) fallback else detail
        } catch (_: Exception) {
            fallback
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
     * request.
     */
    private fun requestNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // bypass_lan defaults to true when the preference has never been written, and the toggle
        // callback below persists changes under the same key.
        val prefs = getSharedPreferences("fastnet_ui_prefs", MODE_PRIVATE)
        uiState = uiState.copy(
            bypassLan = prefs.getBoolean("bypass_lan", true)
        )

        requestNotificationPermissionIfNeeded()

        // FastNetScreen takes its callbacks by position, so this argument order must match its
        // parameter list exactly. Region options are rebuilt on each recomposition from the
        // current userCountry and isCountryManual.
        setContent {
            FastNetScreen(
                uiState,
                buildRegionOptions(uiState.userCountry, uiState.isCountryManual),
                // Подключение / отключение
                {
                    // The same button disconnects when connected. Otherwise it runs the
                    // pre-connect checks.
                    if (uiState.isConnected) stopVpnService() else handleConnectClick()
                },
                // Повторная авторизация
                { performDeviceAuthAndLoadData() },
                { server -> handleServerSelected(server) },
                { tariff -> handleTariffSelected(tariff) },
                { method -> createPaymentForMethod(method) },
                // Закрытие окна способов оплаты
                {
                    // Closing the methods sheet also clears both loading flags, so reopening it
                    // starts clean.
                    uiState = uiState.copy(
                        showPaymentMethodsSheet = false,
                        isLoadingPaymentMethods = false,
                        isCreatingPayment = false
                    )
                },
                // Закрытие счёта
                {
                    // Polling is cancelled before the invoice is dropped, so no late status update
                    // can act on a dismissed invoice.
                    paymentPollingJob?.cancel()
                    uiState = uiState.copy(activeInvoice = null)
                },
                { option -> sendRegionUpdate(option) },
                { enabled ->
                    prefs.edit().putBoolean("bypass_lan", enabled).apply()
                    uiState = uiState.copy(bypassLan = enabled)
                },
                // Закрытие подсказки выбора региона
                {
                    markRegionPromptShown()
                    uiState = uiState.copy(showRegionPromptDialog = false)
                },
                // Переход от регистрации ко входу
                {
                    uiState = uiState.copy(showPremiumRegisterDialog = false, showLoginDialog = true)
                },
                // Закрытие окон регистрации и входа
                {
                    uiState = uiState.copy(showPremiumRegisterDialog = false, showLoginDialog = false)
                },
                { login, password ->
                    if (login.length >= 3 && !login.contains(" ")) {
                        if (password.isBlank()) {
                            Toast.makeText(this, "Введите пароль", Toast.LENGTH_SHORT).show()
                        } else {
                            uiState = uiState.copy(showPremiumRegisterDialog = false)
                            sendRegistrationData(login, password)
                        }
                    } else {
                        Toast.makeText(this, "Логин должен быть от 3 символов без пробелов", Toast.LENGTH_SHORT).show()
                    }
                },
                { login, password ->
                    if (!login.isBlank() && !password.isBlank()) {
                        uiState = uiState.copy(showLoginDialog = false)
                        sendLoginData(login, password)
                    } else {
                        Toast.makeText(this, "Заполните все поля", Toast.LENGTH_SHORT).show()
                    }
                },
                { uiState = uiState.copy(adminMessage = null) },
                { url ->
                    uiState = uiState.copy(updateDownloadUrl = null)
                    downloadAndInstallUpdate(url)
                },
                { uiState = uiState.copy(updateDownloadUrl = null) }
            )
        }

        // The collectors start before auth, so state emitted during the first request is already
        // observed.
        observeVpnState()
        observeBackendAttempts()
        performDeviceAuthAndLoadData()
        checkForUpdates()
    }

    /**
     * The checks run in order: backend link, traffic limit, server selected. Only when all three
     * pass does the VPN consent step start.
     */
    private fun handleConnectClick() {
        if (!uiState.isBackendConnected) {
            Toast.makeText(this, "Дождитесь подключения к серверу", Toast.LENGTH_SHORT).show()
            return
        }
        if (uiState.isLimitReached) {
            Toast.makeText(this, "Лимит трафика исчерпан!", Toast.LENGTH_SHORT).show()
            return
        }
        if (uiState.selectedServer == null) {
            Toast.makeText(this, "Выберите сервер", Toast.LENGTH_SHORT).show()
            return
        }
        checkAndStartVpn()
    }

    /**
     * Selection is blocked while connecting. While connected, tapping the same server returns
     * silently and a different one shows a toast. The 98 load threshold matches the one in
     * updateServersState.
     */
    private fun handleServerSelected(server: ServerDto) {
        if (uiState.isConnecting) {
            Toast.makeText(this, "Дождитесь завершения подключения", Toast.LENGTH_SHORT).show()
            return
        }
        if (uiState.isConnected) {
            if (uiState.selectedServer?.id != server.id) {
                Toast.makeText(this, "Отключите VPN, чтобы сменить сервер", Toast.LENGTH_SHORT).show()
            }
            return
        }
        if (server.current_load >= 98) {
            Toast.makeText(this, "Сервер переполнен", Toast.LENGTH_SHORT).show()
            return
        }
        if (server.is_premium && !uiState.isPremium) {
            Toast.makeText(this, "Этот сервер доступен только для Premium!", Toast.LENGTH_SHORT).show()
            return
        }
        uiState = uiState.copy(selectedServer = server)
    }

    /**
     * A free tariff (price 0 or less) is only selected for non-premium users, with no payment. A
     * paid tariff is remembered in pendingPaymentTariff so the registration path can carry it on.
     * Users without an account get the register dialog instead of payment methods.
     */
    private fun handleTariffSelected(tariff: TariffDto) {
        if (tariff.price <= 0.0) {
            if (!uiState.isPremium) uiState = uiState.copy(selectedTariff = tariff)
            return
        }
        uiState = uiState.copy(pendingPaymentTariff = tariff)
        if (uiState.hasAccount) {
            openPaymentMethodsForTariff(tariff)
        } else {
            // ЕСЛИ ЮЗЕР ЕЩЕ НЕ ЗАРЕГИСТРИРОВАН — ИНИЦИИРУЕМ ПОЯВЛЕНИЕ ОКНА
            uiState = uiState.copy(showPremiumRegisterDialog = true, showLoginDialog = false)
        }
    }

    /**
     * Clears old methods and shows the loading sheet before the request, so stale methods for
     * another tariff are never shown.
     */
    fun openPaymentMethodsForTariff(tariff: TariffDto) {
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        uiState = uiState.copy(
            pendingPaymentTariff = tariff,
            showPaymentMethodsSheet = true,
            isLoadingPaymentMethods = true,
            paymentMethods = emptyList(),
            isCreatingPayment = false
        )

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.getPaymentMethods(deviceUuid, tariff.id)
                withContext(Dispatchers.Main) {
                    applyPaymentMethods(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showPaymentMethodsNetworkError()
                }
            }
        }
    }

    private fun createPaymentForMethod(method: PaymentMethodDto) {
        // Without a pending tariff there is nothing to pay for, so the tap is ignored.
        val tariff = uiState.pendingPaymentTariff ?: return
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        uiState = uiState.copy(isCreatingPayment = true)

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.createPayment(CreatePaymentRequest(deviceUuid, tariff.id, method.code))
                // The error body is read here on IO because string() blocks. A success, or a
                // missing error body, passes an empty string.
                val raw = if (!response.isSuccessful) response.errorBody()?.string() else null
                withContext(Dispatchers.Main) {
                    handlePaymentInvoice(response, raw ?: "")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showPaymentNetworkError()
                }
            }
        }
    }

    /**
     * Collects on the main dispatcher for as long as lifecycleScope lives, so applyVpnState can
     * write uiState directly.
     */
    private fun observeVpnState() {
        lifecycleScope.launch {
            VpnTunnelService.vpnState.collect { vpnState ->
                applyVpnState(vpnState)
            }
        }
    }

    /**
     * Same pattern as observeVpnState: each attempt text from ApiService reaches
     * applyBackendAttempt on the main thread.
     */
    private fun observeBackendAttempts() {
        lifecycleScope.launch {
            ApiService.currentAttemptFlow.collect { attemptText ->
                applyBackendAttempt(attemptText)
            }
        }
    }

    /**
     * Server polling restarts only after a successful backend link. Payment polling resumes only
     * for "pending" or "confirming" invoices. On later resumes, a full auth runs if the link was
     * lost, otherwise only a lighter refresh.
     */
    override fun onResume() {
        super.onResume()
        if (uiState.isBackendConnected) startServerPolling()
        uiState.activeInvoice?.let { invoice ->
            if (invoice.status == "pending" || invoice.status == "confirming") startPaymentPolling(invoice.invoice_id)
        }
        if (isFirstResume) isFirstResume = false else {
            if (!uiState.isBackendConnected) performDeviceAuthAndLoadData() else refreshUserAuth()
        }
    }

    /**
     * Both loops stop while the activity is not in the foreground, and onResume restarts them.
     */
    override fun onPause() {
        super.onPause()
        serverPollingJob?.cancel()
        paymentPollingJob?.cancel()
    }

    /**
     * The region cannot change during a live or pending connection. isUpdatingRegion is set before
     * the request and left for the handlers to clear.
     */
    private fun sendRegionUpdate(option: RegionUiOption) {
        if (uiState.isConnected || uiState.isConnecting) {
            Toast.makeText(this, "Отключите VPN, чтобы изменить регион", Toast.LENGTH_SHORT).show()
            return
        }
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        uiState = uiState.copy(isUpdatingRegion = true)

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The auto option sends a null code with isManual false, and the country options
                // send their code with isManual true.
                val req = RegionUpdateRequest(deviceUuid, option.code, option.isManual)
                val response = apiService.updateRegion(req)
                withContext(Dispatchers.Main) {
                    // On an exception the dialog stays open so the user can retry.
                    handleRegionSaved(this@MainActivity, response, deviceUuid)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    handleRegionNetworkError(this@MainActivity)
                }
            }
        }
    }

    /**
     * Re-authenticates without touching isBackendConnected, unlike performDeviceAuthAndLoadData,
     * and ignores every failure.
     */
    fun refreshUserAuth() {
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val authResponse = apiService.authenticate(AuthRequest(deviceUuid))
                withContext(Dispatchers.Main) {
                    handleRefreshAuthResponse(authResponse)
                }
            } catch (_: Exception) {}
        }
    }

    private fun sendRegistrationData(login: String, password: String) {
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        // The tariff, possibly null, is passed to the result handler as it was when registration
        // began.
        val pendingTariff = uiState.pendingPaymentTariff
        val tariffId = pendingTariff?.id ?: 2

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.registerPremiumUser(RegisterRequest(deviceUuid, login, password, tariffId))
                val raw = if (!response.isSuccessful) response.errorBody()?.string() else null
                withContext(Dispatchers.Main) {
                    handleRegistrationResult(this@MainActivity, response, login, pendingTariff, raw ?: "")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    handleRegistrationNetworkError(this@MainActivity)
                }
            }
        }
    }

    private fun sendLoginData(login: String, password: String) {
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.loginPremiumUser(LoginRequest(login, password, deviceUuid))
                val raw = if (!response.isSuccessful) response.errorBody()?.string() else null
                withContext(Dispatchers.Main) {
                    handleLoginResponse(response, raw ?: "")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showNetworkErrorToast()
                }
            }
        }
    }

    /**
     * Polls one invoice every 10 seconds, replacing any earlier loop. Statuses other than paid,
     * expired and cancelled keep the loop running. Exceptions are skipped, and the delay still
     * runs.
     */
    fun startPaymentPolling(invoiceId: Int) {
        paymentPollingJob?.cancel()
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        paymentPollingJob = lifecycleScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    val response = apiService.getPaymentStatus(invoiceId, deviceUuid)
                    if (response.isSuccessful && response.body() != null) {
                        // The non-null check above covers this !!, since body() returns the same
                        // parsed object each time.
                        val paymentStatus = response.body()!!
                        withContext(Dispatchers.Main) {
                            updatePaymentStatus(this@MainActivity, invoiceId, paymentStatus)
                        }
                        // Paid clears the invoice and reloads the account so the new tariff is
                        // picked up. Expired and cancelled stop polling but leave the invoice
                        // shown with its final status.
                        if (paymentStatus.status == "paid") {
                            withContext(Dispatchers.Main) {
                                uiState = uiState.copy(activeInvoice = null)
                                onPaymentConfirmed(this@MainActivity)
                            }
                            break
                        } else if (paymentStatus.status == "expired" || paymentStatus.status == "cancelled") {
                            break
                        }
                    }
                } catch (_: Exception) {}
                delay(10000)
            }
        }
    }

    /**
     * Picks the least-loaded server under 98 load; free users are limited to non-premium ones. If
     * no free server qualifies, the first server under 98 is used, which may be premium. Example:
     * A(50, premium), B(70), C(99) gives A for premium and B for free users. If every load is 98
     * or more, the pick is null. The full list, overloaded entries included, is still stored.
     */
    fun updateServersState(serversData: List<ServerDto>) {
        val isPremium = uiState.isPremium
        val validServers = serversData.filter { it.current_load < 98 }
        val bestServer = if (isPremium) {
            validServers.minByOrNull { it.current_load }
        } else {
            validServers.filter { !it.is_premium }.minByOrNull { it.current_load }
        } ?: validServers.firstOrNull()

        val currentActiveServerId = VpnTunnelService.vpnState.value.serverId
        val oldSelectedServer = uiState.selectedServer
        val matchedServerFromList = serversData.find { it.id == oldSelectedServer?.id }

        // While connected with a positive server id from the tunnel, that server stays selected
        // even if it is overloaded. Otherwise the previous choice is kept unless its load reached
        // 98, in which case it is swapped for bestServer with a toast.
        val finalSelectedServer = if (uiState.isConnected && currentActiveServerId > 0) {
            serversData.find { it.id == currentActiveServerId } ?: matchedServerFromList ?: bestServer
        } else if (matchedServerFromList != null) {
            if (matchedServerFromList.current_load >= 98) {
                Toast.makeText(this, "Выбранный сервер переполнен. Переключено на свободный", Toast.LENGTH_SHORT).show()
                bestServer
            } else {
                matchedServerFromList
            }
        } else {
            bestServer
        }

        uiState = uiState.copy(servers = serversData, selectedServer = finalSelectedServer)
    }
}
