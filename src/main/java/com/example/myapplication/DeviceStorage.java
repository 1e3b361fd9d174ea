/*
 * Keeps a device identifier backed by encrypted shared preferences. The constructor opens the
 * encrypted file, creating an AES-256-GCM master key in the Android keystore when absent, plus key
 * and value keysets stored in the same file. If opening throws, the file is deleted and opened
 * once more. getOrCreatedDeviceUuid prefers the system Android id and otherwise uses a random UUID
 * kept in that file.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.daead.DeterministicAeadConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.KeyGenerator;

import androidx.security.crypto.EncryptedSharedPreferences;

import kotlin.text.StringsKt;

public final class DeviceStorage {
    /**
     * Static, so every instance shares it, and the alias check and key generation run for one
     * thread at a time.
     */
    private static final Object KEYSTORE_LOCK = new Object();
    private final Context context;
    private SharedPreferences prefs;
    private final String prefsFileName;

    public DeviceStorage(Context context) {
        // A null context fails here with NullPointerException before any field is set.
        context.getClass();
        this.context = context;
        this.prefsFileName = "secure_prefs";
        try {
            this.prefs = createEncryptedPrefs();
        } catch (Exception e) {
            // Unreadable preferences are dropped and created again.
            // The file goes with its cached copy, so the retry creates new keysets.
            this.context.deleteSharedPreferences(this.prefsFileName);
            // A second failure is not caught and propagates out of the constructor.
            this.prefs = createEncryptedPrefs();
        }
    }

    /**
     * Every failure, checked or not, leaves through sneakyThrow, so callers see the original
     * exception type without a throws clause.
     */
    private final SharedPreferences createEncryptedPrefs() {
        try {
            // Encrypt plus decrypt, which the checks below require along with AES-GCM, no
            // padding and a 256-bit key.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("_androidx_security_master_key_",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
            // Each check below throws IllegalArgumentException naming the wanted and actual value;
            // the spec built above satisfies all of them.
            if (spec != null) {
                if (spec.getKeySize() != 256) {
                    throw new IllegalArgumentException("invalid key size, want 256 bits got " + spec.getKeySize()
                            + " bits");
                }
                if (Arrays.equals(spec.getBlockModes(), new String[]{"GCM"})) {
                    if (spec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
                        throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got "
                                + spec.getPurposes());
                    }
                    if (Arrays.equals(spec.getEncryptionPaddings(), new String[]{"NoPadding"})) {
                        if (spec.isUserAuthenticationRequired()
                                && spec.getUserAuthenticationValidityDurationSeconds() < 1) {
                            throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
                        }
                        synchronized (KEYSTORE_LOCK) {
                            String keystoreAlias = spec.getKeystoreAlias();
                            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                            // The AndroidKeyStore must be loaded, with a null parameter, before
                            // aliases can be queried.
                            keyStore.load(null);
                            // A key is generated only when the alias is missing, so an existing
                            // master key, and data encrypted under it, is kept.
                            if (!keyStore.containsAlias(keystoreAlias)) {
                                try {
                                    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                                    keyGenerator.init(spec);
                                    keyGenerator.generateKey();
                                } catch (ProviderException e) {
                                    // ProviderException is unchecked; here it becomes a
                                    // GeneralSecurityException, which the outer catch rethrows.
                                    throw new GeneralSecurityException(e.getMessage(), e);
                                }
                            }
                        }
                        String keystoreAlias = spec.getKeystoreAlias();
                        // Tink's deterministic AEAD and AEAD types must be registered before
                        // keysets of those types can be built or loaded.
                        DeterministicAeadConfig.register();
                        AeadConfig.register();
                        Context appContext = this.context.getApplicationContext();
                        // Loads or creates the AES256-SIV keyset under the given name in the
                        // preference file, wrapped by the keystore master key. The next builder
                        // does the same for the AES256-GCM value keyset.
                        KeysetHandle keyKeysetHandle = new AndroidKeysetManager.Builder()
                                .withKeyTemplate(KeyTemplates.get("AES256_SIV"))
                                .withSharedPref(appContext,
                                "__androidx_security_crypto_encrypted_prefs_key_keyset__", this.prefsFileName)
                                .withMasterKeyUri("android-keystore://" + keystoreAlias).build().getKeysetHandle();
                        KeysetHandle valueKeysetHandle = new AndroidKeysetManager.Builder()
                                .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
                                .withSharedPref(appContext,
                                "__androidx_security_crypto_encrypted_prefs_value_keyset__", this.prefsFileName)
                                .withMasterKeyUri("android-keystore://" + keystoreAlias).build().getKeysetHandle();
                        DeterministicAead keyAead = keyKeysetHandle.getPrimitive(DeterministicAead.class);
                        Aead valueAead = valueKeysetHandle.getPrimitive(Aead.class);
                        // Names are encrypted deterministically with SIV, so the same name always
                        // maps to the same stored entry, while values use GCM.
                        return EncryptedSharedPreferences.create(this.prefsFileName, keystoreAlias, appContext,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                    }
                    throw new IllegalArgumentException("invalid padding mode, want NoPadding got " + Arrays.toString(spec.getEncryptionPaddings()));
                }
                throw new IllegalArgumentException("invalid block mode, want GCM got " + Arrays.toString(spec.getBlockModes()));
            }
            throw new IllegalStateException("KeyGenParameterSpec was null after build() check");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String getOrCreatedDeviceUuid() {
        String androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
        // The system id is used when it is present, not blank and not equal to one fixed value,
        // which is handled like a missing id.
        if (androidId != null && !StringsKt.isBlank(androidId) && !androidId.equals("9774d56d682e549c")) {
            return androidId;
        }
        // Otherwise the UUID is read from the encrypted file; null means none has been saved yet.
        String storedUuid = this.prefs.getString("DEVICE_UUID", null);
        if (storedUuid == null) {
            storedUuid = UUID.randomUUID().toString();
            // apply writes to disk asynchronously but updates the in-memory map at once, so the
            // next call reads this UUID.
            this.prefs.edit().putString("DEVICE_UUID", storedUuid).apply();
        }
        return storedUuid;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable propagates as is. The
        // declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
