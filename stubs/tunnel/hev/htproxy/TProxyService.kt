/*
 * Stand-in for the native tun2socks library (hev.htproxy.TProxyService, a JNI library). It is not
 * the tunnel: it keeps the config path and the TUN descriptor it was started with and answers the
 * stats call, so that the app's code runs where the native library cannot be had.
 */
package hev.htproxy

object TProxyService {
    @Volatile var configPath: String? = null
        private set
    @Volatile var tunFd: Int = -1
        private set

    @JvmStatic
    fun TProxyStartService(configPath: String, fd: Int) {
        this.configPath = configPath
        tunFd = fd
    }

    @JvmStatic
    fun TProxyStopService() {
        configPath = null
        tunFd = -1
    }

    /** tx packets, tx bytes, rx packets, rx bytes: nothing moves through the stand-in. */
    @JvmStatic
    fun TProxyGetStats(): LongArray = LongArray(4)
}
