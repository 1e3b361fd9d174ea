/*
 * Forwards a fetched server list into the activity's state update.
 */
package com.example.myapplication

fun applyServers(activity: MainActivity, servers: List<ServerDto>) {
    activity.updateServersState(servers)
}
