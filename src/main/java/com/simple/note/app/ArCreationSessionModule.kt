/*
 * Manages one Android Keystore EC signing key per note for AR creation sessions. getOrCreate
 * checks the note ID, then either reuses the key under its alias or generates a P-256 pair. It
 * returns the alias with the Base64 X.509-encoded public key, and delete removes the entry. Both
 * map an invalid ID to AR_CREATION_SESSION_INVALID and other failures to
 * AR_CREATION_SESSION_FAILED.
 */
package com.simple.note.app

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.ECGenParameterSpec
import kotlin.text.Regex
import kotlin.text.RegexOption

class ArCreationSessionModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return "TanNoteArCreationSession"
  }

  @ReactMethod
  fun getOrCreate(noteId: String, promise: Promise) {
    try {
      val alias = aliasFor(noteId)
      // load(null) must run before the Android Keystore can be queried; it reads no stream.
      val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
      val publicKey =
        if (keyStore.containsAlias(alias)) {
          // An alias with no certificate is reported as an error rather than having a new key
          // generated over it.
          keyStore.getCertificate(alias)?.publicKey ?: throw IllegalStateException("Missing AR session certificate")
        } else {
          KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEY_STORE).apply {
            initialize(
              KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                .build(),
            )
          }.generateKeyPair().public
        }

      promise.resolve(
        mapOf(
          "keyAlias" to alias,
          "publicKey" to Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP),
        ),
      )
    } catch (error: IllegalArgumentException) {
      promise.reject("AR_CREATION_SESSION_INVALID", "AR creation session note ID is invalid", error)
    } catch (error: Exception) {
      promise.reject("AR_CREATION_SESSION_FAILED", "Unable to create secure AR session key", error)
    }
  }

  @ReactMethod
  fun delete(noteId: String, promise: Promise) {
    try {
      val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
      keyStore.deleteEntry(aliasFor(noteId))
      promise.resolve(null)
    } catch (error: IllegalArgumentException) {
      promise.reject("AR_CREATION_SESSION_INVALID", "AR creation session note ID is invalid", error)
    } catch (error: Exception) {
      promise.reject("AR_CREATION_SESSION_FAILED", "Unable to delete secure AR session key", error)
    }
  }

  private fun aliasFor(noteId: String): String {
    require(NOTE_ID.matches(noteId)) { "invalid note ID" }
    // Lowercasing makes IDs that differ only in case share one key; an all-uppercase UUID maps to
    // the same alias as its lowercase form.
    return "com.simple.note.app.ar.creation.${noteId.lowercase()}"
  }

  private companion object {
    const val ANDROID_KEY_STORE = "AndroidKeyStore"
    /**
     * Matches a hyphenated UUID with version 1 to 5 and variant 8, 9, a or b, in any letter case.
     */
    val NOTE_ID = Regex(
      "^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$",
      RegexOption.IGNORE_CASE,
    )
  }
}
