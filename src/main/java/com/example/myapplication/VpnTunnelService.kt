/*
 * Runs the device VPN as a foreground service driven only by CONNECT and DISCONNECT intents. A
 * connect tears down any running tunnel, builds a TUN interface routed over all of IPv4 (less the
 * LAN ranges when asked), writes a YAML config with the upstream link and starts the proxy on the
 * interface's descriptor. Every stop path goes through stopTunnel, which cancels the background
 * loops, stops the proxy and closes the descriptor. The connection state is one flow in the
 * companion, so it outlives any instance and the screen reads it without binding.
 */
package com.example.myapplication

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import hev.htproxy.TProxyService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.File

/**
 * Foreground VPN service: builds the TUN interface and hands it with the VLESS upstream to the
 * tunnel library. Its state is published through vpnState for the screen.
 */
class VpnTunnelService : VpnService() {

    /**
     * Equality matters here: a MutableStateFlow drops a value equal to the current one, so setting
     * VpnState() again after a reset emits nothing.
     */
    data class VpnState(
        val isConnected: Boolean = false,
        val serverId: Int = 0,
        val serverCountry: String = ""
    )

    companion object {
        /**
         * Private, so only the service writes it; the public view is read-only.
         */
        private val state = MutableStateFlow(VpnState())
        val vpnState: StateFlow<VpnState> = state

        private const val CHANNEL_ID = "vpn_status"
        private const val NOTIFICATION_ID = 1

        // Private and link-local ranges kept off the tunnel when BYPASS_LAN is on
        private val lanRanges = listOf("10.0.0.0" to 8, "172.16.0.0" to 12, "192.168.0.0" to 16, "169.254.0.0" to 16)
    }

    /**
     * Set only after a successful establish and cleared in stopTunnel, which takes a non-null
     * value as the sign that the proxy was started.
     */
    private var tun: ParcelFileDescriptor? = null
    /**
     * A SupervisorJob, so one loop failing does not cancel the other.
     */
    private var scope: CoroutineScope? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or any other action does nothing, and START_NOT_STICKY keeps the system
        // from restarting the service on its own.
        when (intent?.action) {
            "barfast.vpn.CONNECT" -> connect(intent)
            "barfast.vpn.DISCONNECT" -> disconnect()
        }
        return START_NOT_STICKY
    }

    private fun connect(intent: Intent) {
        // Missing extras become an empty string, 0 or false, except BYPASS_LAN, which defaults to
        // true.
        val link = intent.getStringExtra("VLESS_LINK") ?: ""
        val country = intent.getStringExtra("SERVER_COUNTRY") ?: ""
        val isRuBy = intent.getBooleanExtra("IS_RU_BY", false)
        val serverId = intent.getIntExtra("SERVER_ID", 0)
        val bypassLan = intent.getBooleanExtra("BYPASS_LAN", true)
        // The notification goes up before the tunnel is built and stays up through a replacing
        // connect.
        startForeground(NOTIFICATION_ID, notification(country))
        // A new connect replaces the tunnel that runs now
        stopTunnel()

        // MTU 1500 matches the mtu written to the config below.
        val builder = Builder()
            .setSession(getString(R.string.app_name))
            .setMtu(1500)
            .addAddress("10.111.0.2", 32)
            .addDnsServer("1.1.1.1")
        val excluded = if (bypassLan) lanRanges.map { (ip, len) -> ipToLong(ip) to len } else emptyList()
        routesExcluding(excluded).forEach { (base, len) -> builder.addRoute(longToIp(base), len) }
        // establish() returns null when the app lacks VPN consent.
        val fd = builder.establish()
        if (fd == null) {
            // disconnect resets the state to VpnState(), and the next line overwrites it.
            disconnect()
            // A disconnected state that differs from the last one, so the screen leaves "connecting"
            state.value = VpnState(false, serverId, country)
            return
        }
        tun = fd

        val config = File(filesDir, "tunnel.yml")
        config.writeText(
            "tunnel:\n  name: tun0\n  mtu: 1500\n" +
                "upstream:\n  link: \"$link\"\n  server_id: $serverId\n  server_country: \"$country\"\n" +
                "  ru_by: $isRuBy\n  bypass_lan: $bypassLan\n"
        )
        // The proxy gets the raw descriptor number, but tun keeps ownership and closes it in
        // stopTunnel.
        TProxyService.TProxyStartService(config.absolutePath, fd.fd)
        state.value = VpnState(true, serverId, country)

        // Both loops live in a scope that stopTunnel cancels, so they last only as long as this
        // tunnel.
        val deviceUuid = DeviceStorage(this).getOrCreatedDeviceUuid()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO).apply {
            launch { StartPulseCoroutine(ApiService.getInstance(this@VpnTunnelService), deviceUuid, serverId)() }
            launch { StatsLoopCoroutine()() }
        }
    }

    /**
     * The loops stop first, then the proxy while its descriptor is still open, then the
     * descriptor. With nothing running, a call changes nothing.
     */
    private fun stopTunnel() {
        scope?.cancel()
        scope = null
        if (tun != null) TProxyService.TProxyStopService()
        tun?.close()
        tun = null
    }

    /**
     * stopSelf leads to onDestroy, whose stopTunnel then finds nothing left to stop.
     */
    private fun disconnect() {
        stopTunnel()
        state.value = VpnState()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Called when the user withdraws consent or another VPN takes over.
     */
    override fun onRevoke() {
        disconnect()
    }

    /**
     * Resets the state even when the service dies without a DISCONNECT.
     */
    override fun onDestroy() {
        stopTunnel()
        state.value = VpnState()
        super.onDestroy()
    }

    private fun notification(country: String): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("VPN: $country")
            .setOngoing(true)
            .build()
    }

    /** The whole IPv4 space as prefixes, less the excluded ones (base address, prefix length). */
    private fun routesExcluding(excluded: List<Pair<Long, Int>>): List<Pair<Long, Int>> {
        fun split(base: Long, len: Int): List<Pair<Long, Int>> {
            val end = base + (1L shl (32 - len))
            val hits = excluded.filter { (e, l) -> e < end && e + (1L shl (32 - l)) > base }
            if (hits.isEmpty()) return listOf(base to len)
            // Aligned prefixes either nest or stay apart, so an overlapping prefix no longer than
            // this block contains all of it.
            if (hits.any { (_, l) -> l <= len }) return emptyList()
            return split(base, len + 1) + split(base + (1L shl (31 - len)), len + 1)
        }
        return split(0L, 0)
    }

    private fun ipToLong(ip: String): Long = ip.split('.').fold(0L) { acc, part -> (acc shl 8) or part.toLong() }

    /**
     * Takes the bytes from high to low, the reverse of ipToLong, so 3232235520 gives back
     * 192.168.0.0.
     */
    private fun longToIp(value: Long): String = (3 downTo 0).joinToString(".") { ((value shr (it * 8)) and 0xff).toString() }
}
