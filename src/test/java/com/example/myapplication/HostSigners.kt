package com.example.myapplication

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.android.apksig.ApkVerifier
import com.android.apksig.apk.ApkUtils
import com.android.apksig.util.DataSources
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowSigningInfo
import java.io.File
import java.io.RandomAccessFile
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * What the OS does for signers, which Robolectric cannot: the installed app gets a signer, and
 * getPackageArchiveInfo reads an archive's package name and signers for real (apksig) when the
 * app asks.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class ShadowArchivePackageManager : ShadowApplicationPackageManager() {
    @Implementation
    override fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo? =
        HostSigners.readArchive(File(archiveFilePath))
}

object HostSigners {
    fun certFromPem(pem: File): X509Certificate =
        pem.inputStream().use { CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate }

    // ShadowSigningInfo replaces the getters, so its fields are set; the constructors' data is ignored.
    private fun signingInfoOf(certs: List<X509Certificate>, history: List<X509Certificate>?): SigningInfo {
        val info = SigningInfo()
        val shadow = Shadow.extract<ShadowSigningInfo>(info)
        shadow.setSignatures(certs.map { Signature(it.encoded) }.toTypedArray())
        if (history != null) shadow.setPastSigningCertificates(history.map { Signature(it.encoded) }.toTypedArray())
        return info
    }

    /** Gives the installed app (context.packageName) this signer. */
    fun setInstalledSigner(context: Context, cert: X509Certificate) {
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        info.signingInfo = signingInfoOf(listOf(cert), null)
        info.signatures = arrayOf(Signature(cert.encoded))
    }

    /** The archive's package name, version and signers, or null when it does not verify. */
    fun readArchive(apk: File): PackageInfo? {
        if (!apk.isFile) return null
        val result = ApkVerifier.Builder(apk).build().verify()
        if (!result.isVerified) return null
        val manifest = RandomAccessFile(apk, "r").use { ApkUtils.getAndroidManifest(DataSources.asDataSource(it)) }
        return PackageInfo().apply {
            packageName = ApkUtils.getPackageNameFromBinaryAndroidManifest(manifest.duplicate())
            longVersionCode = ApkUtils.getLongVersionCodeFromBinaryAndroidManifest(manifest.duplicate())
            val lineage = result.signingCertificateLineage?.certificatesInLineage
            signingInfo = signingInfoOf(result.signerCertificates, lineage?.takeIf { it.size > 1 })
            signatures = result.signerCertificates.map { Signature(it.encoded) }.toTypedArray()
        }
    }
}
