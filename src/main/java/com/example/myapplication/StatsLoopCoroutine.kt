/*
 * Logs TProxyGetStats six times, five seconds apart; a throwing call logs null.
 */
package com.example.myapplication

import android.util.Log
import hev.htproxy.TProxyService
import kotlinx.coroutines.delay

class StatsLoopCoroutine {
    suspend operator fun invoke() {
        repeat(6) {
            delay(5000)
            val stats = runCatching { TProxyService.TProxyGetStats() }.getOrNull()
            Log.d("VPN_STATS", "bridge stats = ${stats?.joinToString(", ")}")
        }
    }
}
