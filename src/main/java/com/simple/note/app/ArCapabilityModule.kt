/*
 * Gives React Native three AR helpers. The first is a support check that combines the API level
 * with the AR camera feature through ArCapabilityPolicy and logs the result. The second is a log
 * call that cleans its input, and the third passes verification to ArEd25519Verifier.
 */
package com.simple.note.app

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ArCapabilityModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "TanNoteArCapability"

  @ReactMethod
  fun isNativeArCameraSupported(promise: Promise) {
    val hasArCamera = reactApplicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AR)
    val supported = ArCapabilityPolicy.supportsNativeArCamera(Build.VERSION.SDK_INT, hasArCamera)
    Log.i("TanNoteAR", "capability.checked {\"apiLevel\":${Build.VERSION.SDK_INT},\"hasCameraArFeature\":$hasArCamera,\"supported\":$supported}")
    promise.resolve(supported)
  }

  @ReactMethod
  fun logScanEvent(event: String, details: String) {
    // Keeps the first 80 characters and turns anything other than letters, digits, dot, underscore
    // and hyphen into an underscore, so "scan start!" logs as scan_start_.
    val safeEvent = event.take(80).replace(Regex("[^A-Za-z0-9._-]"), "_")
    val safeDetails = details.replace('\n', ' ').replace('\r', ' ').take(2000)
    Log.i("TanNoteAR", "$safeEvent $safeDetails")
  }

  @ReactMethod
  fun verifyEd25519(message: String, signature: String, publicKey: String, promise: Promise) {
    promise.resolve(ArEd25519Verifier.verifyEncoded(message.toByteArray(Charsets.UTF_8), signature, publicKey))
  }
}
