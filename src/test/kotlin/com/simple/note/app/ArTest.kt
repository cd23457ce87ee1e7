package com.simple.note.app

import android.content.pm.PackageManager
import android.util.Base64
import java.security.SecureRandom
import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

private const val NOTE = "3F2B1C4D-5E6F-4A1B-8C2D-9E0F1A2B3C4D"

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ArTest {
  private val lines = mutableListOf<String>()
  private lateinit var app: AppHarness

  @Before
  fun setUp() {
    app = AppHarness(out = { lines += it })
  }

  @After
  fun tearDown() = app.close()

  private fun ar(method: String, vararg args: Any?) = app.call("TanNoteArCapability", method, *args)

  private fun session(method: String, vararg args: Any?) = app.call("TanNoteArCreationSession", method, *args)

  private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

  @Test
  fun nativeArNeedsTheArCameraFeature() {
    assertEquals("false", ar("isNativeArCameraSupported").toString())
    shadowOf(app.application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_AR, true)
    assertEquals("true", ar("isNativeArCameraSupported").toString())
    assertTrue("log I/TanNoteAR: capability.checked {\"apiLevel\":35,\"hasCameraArFeature\":true,\"supported\":true}" in lines)
    assertFalse(ArCapabilityPolicy.supportsNativeArCamera(27, true))
  }

  @Test
  fun scanEventsAreLoggedOnOneSafeLine() {
    ar("logScanEvent", "marker found/" + "x".repeat(100), "line one\nline two\r" + "d".repeat(3000))
    val line = lines.single { it.startsWith("log I/TanNoteAR: marker") }
    assertEquals("log I/TanNoteAR: marker_found_${"x".repeat(67)} line one line two ${"d".repeat(1982)}", line)
  }

  @Test
  fun verifiesEd25519SignaturesOverTheMessage() {
    val private = Ed25519PrivateKeyParameters(SecureRandom())
    val signature = Ed25519Signer().run {
      init(true, private)
      "note:42".toByteArray().let { update(it, 0, it.size) }
      generateSignature()
    }
    val key = encode(private.generatePublicKey().encoded)
    val otherKey = encode(Ed25519KeyPairGenerator().run {
      init(Ed25519KeyGenerationParameters(SecureRandom()))
      (generateKeyPair().public as Ed25519PublicKeyParameters).encoded
    })
    assertEquals("true", ar("verifyEd25519", "note:42", encode(signature), key).toString())
    assertEquals("false", ar("verifyEd25519", "note:43", encode(signature), key).toString())
    assertEquals("false", ar("verifyEd25519", "note:42", encode(signature), otherKey).toString())
    assertEquals("false", ar("verifyEd25519", "note:42", "%%%", key).toString())
    assertEquals("false", ar("verifyEd25519", "note:42", encode(signature.copyOf(63)), key).toString())
    assertEquals("false", ar("verifyEd25519", "note:42", encode(signature), encode(ByteArray(33))).toString())
  }

  @Test
  fun aNoteKeepsItsSessionKeyUntilDeleted() {
    val first = session("getOrCreate", NOTE).value as Map<*, *>
    assertEquals("com.simple.note.app.ar.creation.${NOTE.lowercase()}", first["keyAlias"])
    assertEquals(first, session("getOrCreate", NOTE).value)
    assertEquals("null", session("delete", NOTE).toString())
    assertNotEquals(first["publicKey"], (session("getOrCreate", NOTE).value as Map<*, *>)["publicKey"])
    assertEquals("rejected AR_CREATION_SESSION_INVALID", session("getOrCreate", "note-1").toString())
  }
}
