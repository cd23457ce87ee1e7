package com.simple.note.app

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ClassicPrintExecutionTest {
  private val lines = mutableListOf<String>()
  private lateinit var app: AppHarness

  @Before
  fun setUp() {
    app = AppHarness(out = { lines += it })
  }

  @After
  fun tearDown() = app.close()

  private fun print(method: String, vararg args: Any?) = app.call("TanNoteBleConnectionForeground", method, *args)

  @Test
  fun aPrintHoldsTheDeviceAwakeUntilJavaScriptEndsIt() {
    val token = print("begin").value as String
    val ended = print("waitFor", token)

    assertTrue("headless task #1 started TanNoteClassicPrintExecution {\"token\":\"$token\"}" in lines)
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    assertTrue(lines.any { it.startsWith("notification posted") && "text=正在保持打印机蓝牙连接" in it })
    assertEquals("pending", ended.toString())

    print("end", token)

    assertEquals("\"released\"", ended.toString())
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    assertTrue("service stopped com.simple.note.app.BleConnectionForegroundService" in lines)
    assertTrue(lines.any { it.startsWith("notification removed") })
    assertFalse(lines.any { it.startsWith("headless task #1 finished") })
  }

  @Test
  fun aPrintExpiresAfterFifteenMinutes() {
    val ended = print("waitFor", print("begin").value as String)
    app.advance(15 * 60_000L - 1)
    assertEquals("pending", ended.toString())
    app.advance(1)
    assertEquals("\"expired\"", ended.toString())
    assertTrue("headless task #1 finished" in lines)
  }

  @Test
  fun tearingDownTheModuleInvalidatesThePrint() {
    val ended = print("waitFor", print("begin").value as String)
    (app.application as MainApplication).reactHost.destroy()
    assertEquals("\"invalidated\"", ended.toString())
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
  }

  @Test
  fun onePrintAtATimeAndUnknownTokensAreMissing() {
    val token = print("begin").value as String
    assertEquals("rejected BLE_PRINT_EXECUTION_BUSY", print("begin").toString())
    assertEquals("\"missing\"", print("waitFor", "another-token").toString())
    print("end", token)
    assertEquals("\"released\"", print("waitFor", token).toString())
  }

  @Test
  fun beginWithoutAReactInstanceLeavesNothingHeld() {
    app.reactContext.setActiveReactInstance(false)
    assertEquals("rejected BLE_PRINT_EXECUTION_UNAVAILABLE", print("begin").toString())
    assertNull(ShadowPowerManager.getLatestWakeLock())
    assertFalse(lines.any { it.startsWith("service started") || it.startsWith("headless task") })
  }
}
