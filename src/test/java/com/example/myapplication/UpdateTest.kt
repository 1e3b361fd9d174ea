/*
 * Tests the update path end to end. keytool makes real RSA keys, apksig signs the build's
 * resources.ap_ with v2 and v3 schemes, and the backend offers version 14 with a download URL on
 * the same mock server. The installed app's signer is set through HostSigners before start; the
 * update is then taken from its dialog. The test asserts either a single ACTION_VIEW install
 * intent or a refusal that leaves no cached APK.
 */
package com.example.myapplication

import android.content.Intent
import com.android.apksig.ApkSigner
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate

/** The update: check, dialog, download through the backend, signer check, install intent. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppDriver() {
    /**
     * Each test instance gets its own temporary directory for keystores and the signed APK.
     */
    private val dir: File = Files.createTempDirectory("update").toFile()

    /**
     * Runs the JDK's keytool as a child process to make a 2048-bit RSA PKCS12 keystore, then loads
     * the key and certificate with the store password.
     */
    private fun key(name: String): Pair<PrivateKey, X509Certificate> {
        val store = File(dir, "$name.p12")
        ProcessBuilder("keytool", "-genkeypair", "-keystore", store.path, "-storetype", "PKCS12", "-storepass", "secret",
            "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=$name", "-noprompt")
            .inheritIO().start().waitFor()
        val keyStore = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
        return keyStore.getKey(name, "secret".toCharArray()) as PrivateKey to keyStore.getCertificate(name) as X509Certificate
    }

    /** The build's resources.ap_ (this app's manifest and resources) signed with [signer] (v2 and v3). */
    private fun signedApk(signer: Pair<PrivateKey, X509Certificate>): ByteArray {
        // Each signing overwrites the same app.apk in the directory.
        val out = File(dir, "app.apk")
        ApkSigner.Builder(listOf(ApkSigner.SignerConfig.Builder("app", signer.first, listOf(signer.second)).build()))
            .setInputApk(File("target/resources.ap_")).setOutputApk(out).setMinSdkVersion(26)
            .setV1SigningEnabled(false).setV2SigningEnabled(true).setV3SigningEnabled(true).build().sign()
        return out.readBytes()
    }

    private fun offer(apk: ByteArray) {
        backend.routes["GET /api/app/update"] = { _ ->
            TestBackend.json("""{"latest_version":14,"download_url":"${backend.server.url("/download/app.apk")}"}""")
        }
        // The APK bytes are served from the same mock server the app already talks to.
        backend.routes["GET /download/app.apk"] = { _ -> MockResponse().setBody(Buffer().write(apk)) }
    }

    /** The installed app signed by [installed]; the update offered, then taken from its dialog. */
    private fun update(installed: X509Certificate) {
        HostSigners.setInstalledSigner(Host.app, installed)
        start()
        waitText("Доступно обновление")
        tap("Обновить")
    }

    @Test fun updateSignedByTheAppsKeyIsInstalled() {
        val appKey = key("app")
        offer(signedApk(appKey))
        update(appKey.second)
        // The install intent is started asynchronously after the download and check, so the test
        // waits for it.
        waitFor { Host.startedActivities.any { it.action == Intent.ACTION_VIEW } }
        val install = Host.startedActivities.first { it.action == Intent.ACTION_VIEW }
        assertEquals("barfast.vpn.myupdateprovider", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is downloaded exactly once.
        assertEquals(1, backend.requests("GET /download/app.apk").size)
    }

    @Test fun updateSignedByAnotherKeyIsRefused() {
        offer(signedApk(key("other")))
        update(key("app").second)
        // The refusal toast mentions the signature. Afterwards the downloaded file must be gone
        // and no install intent started.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("подпись") == true }
        assertEquals(false, File(app.cacheDir, "vpn_update.apk").exists())
        assertEquals(0, Host.startedActivities.count { it.action == Intent.ACTION_VIEW })
    }
}
