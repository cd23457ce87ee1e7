/*
 * Exercises the EspProvisioning module through AppHarness against one simulated printer. It
 * follows a session from the print-mode hand-over through connect, device info, claim, Wi-Fi scan
 * and credentials to an online result, and checks each rejection code along the way. Each test
 * gets a new harness with the printer placed, and connected() brings session s1 to the ready
 * state. A call's toString shows its resolved value or "rejected CODE", and a call can stay
 * pending until simulated time is advanced.
 */
package com.simple.note.app

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import espressif.NetworkConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import thermalprinter.ThermalPrinter

private const val ADDRESS = "AA:BB:CC:DD:EE:01"
private const val NAME = "thermal_printer_A1B2C3"
private const val DEVICE_ID = "N-001-A1B2C3"
/**
 * A well-formed claim id; "not-a-claim" is rejected below with CLAIM_ID_INVALID.
 */
private const val CLAIM = "0b7e4c4e-9d1a-4c53-8f0e-2a4b6c8d0e1f"

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPrinterScanner::class, ShadowPrinterGatt::class])
@LazyApplication(LazyLoad.ON)
class WifiProvisioningTest {
  private val lines = mutableListOf<String>()
  private lateinit var app: AppHarness
  /**
   * The network with an empty SSID is left out of scanWifiNetworks below, and only the Open
   * network is reported as open.
   */
  private val printer = ThermalPrinter(ADDRESS, DEVICE_ID, NAME).apply {
    networks += ThermalPrinter.Network("Home", "secret-1", -42, NetworkConstants.WifiAuthMode.WPA2_PSK)
    networks += ThermalPrinter.Network("Cafe", "", -70, NetworkConstants.WifiAuthMode.Open)
    networks += ThermalPrinter.Network("", "", -30, NetworkConstants.WifiAuthMode.Open)
  }

  @Before
  fun setUp() {
    // Keeps every output line so that tests can look for emitted events and log codes.
    app = AppHarness(out = { lines += it })
    app.placePrinter(printer)
  }

  @After
  fun tearDown() = app.close()

  private fun esp(method: String, vararg args: Any?) = app.call("EspProvisioning", method, *args)

  private fun state() = (esp("getConnectionState").value as WritableMap).toHashMap()["state"]

  private fun map(call: AppHarness.Call) = (call.value as WritableMap).toHashMap()

  /** The printer claimed in print mode has restarted as a provisioning device. */
  private fun handedOver() {
    printer.handlePrintRequest(printModeClaimRequestBytes(CLAIM))
    // Gives the printer time to restart after the claim. Without this hand-over, a connect only
    // times out, as the second half of connectFailsForAGonePrinterAndTimesOutForOneNotProvisioning
    // shows.
    app.advance(2_000)
  }

  private fun connected(session: String = "s1") {
    handedOver()
    esp("prepareProvisioningDevice", session, ADDRESS, NAME)
    assertEquals("""{"message":"设备已连接"}""", esp("connectDevice", session).toString())
  }

  @Test
  fun provisionsThePrinterUntilItIsOnline() {
    handedOver()
    assertEquals(BLE_DEVICE_TYPE_WIFI_PROVISIONING, map(esp("prepareProvisioningDevice", "s1", ADDRESS, NAME))["deviceType"])
    esp("connectDevice", "s1")
    // Two write collisions keep getDeviceInfo pending; advancing one second lets it resolve.
    printer.writeCollisions = 2
    val info = esp("getDeviceInfo", "s1")
    app.advance(1_000)
    assertEquals(DEVICE_ID, map(info)["deviceId"])
    // A valid claim for the matching device id resolves with bindingState pending.
    assertEquals("pending", map(esp("sendClaim", "s1", CLAIM, DEVICE_ID))["bindingState"])
    assertEquals(
      listOf(listOf("Home", false), listOf("Cafe", true)),
      (esp("scanWifiNetworks", "s1").value as WritableArray).toArrayList()
        .map { (it as WritableMap).toHashMap().let { network -> listOf(network["ssid"], network["open"]) } },
    )

    val wrong = esp("provision", "s1", "Home", "wrong")
    assertEquals("rejected AUTH_ERROR", wrong.toString())
    assertEquals(true, (wrong.outcome as AppHarness.Outcome.Rejected).userInfo?.toHashMap()?.get("retryable"))
    // A wrong password is rejected as AUTH_ERROR, marked retryable, and also sent as a
    // ProvisioningResult event.
    assertTrue(lines.any { it.startsWith("event ProvisioningResult") && "\"code\":\"AUTH_ERROR\"" in it })

    assertEquals("""{"message":"Wi-Fi 凭据已下发，正在读取设备配网结果"}""", esp("provision", "s1", "Home", "secret-1").toString())
    assertEquals("online", map(esp("getProvisionResult", "s1"))["state"])
    esp("disconnect", "s1")
    // After disconnect the module returns to idle.
    assertEquals("idle", state())
  }

  @Test
  fun aDirectReconnectNeedsAPrinterName() {
    // "speaker" is not a printer name, so preparing is refused and no session starts.
    assertEquals("rejected DEVICE_IDENTITY_MISMATCH", esp("prepareProvisioningDevice", "s1", ADDRESS, "speaker").toString())
    assertEquals("idle", state())
  }

  @Test
  fun connectFailsForAGonePrinterAndTimesOutForOneNotProvisioning() {
    esp("prepareProvisioningDevice", "s1", "AA:BB:CC:DD:EE:09", NAME)
    // No printer is at this address, so the device reports a failed connection at once.
    assertEquals("rejected CONNECT_FAILED", esp("connectDevice", "s1").toString())
    esp("disconnect", "s1")
    // Lets the first session's cleanup finish before s2 starts.
    app.advance(5_000)

    esp("prepareProvisioningDevice", "s2", ADDRESS, NAME)
    val connect = esp("connectDevice", "s2")
    // The connect times out at 20,000 ms: it is still pending at 19,999 ms and rejected one
    // millisecond later.
    app.advance(19_999)
    assertEquals("pending", connect.toString())
    app.advance(1)
    assertEquals("rejected CONNECT_TIMEOUT", connect.toString())
  }

  @Test
  fun aPrintModeSelectionCannotConnectOverEsp() {
    esp("scanDevices", "s1")
    // The scan runs for 8 seconds. The printer was never handed over, so it is selected while in
    // print mode.
    app.advance(8_000)
    esp("selectDevice", "s1", ADDRESS)
    assertEquals("rejected DEVICE_MODE_BLE_PRINT", esp("connectDevice", "s1").toString())
  }

  @Test
  fun claimAndCredentialsAreChecked() {
    connected()
    assertEquals("rejected CLAIM_ID_INVALID", esp("sendClaim", "s1", "not-a-claim", DEVICE_ID).toString())
    assertEquals("rejected CLAIM_DEVICE_MISMATCH", esp("sendClaim", "s1", CLAIM, "N-001-FFFFFF").toString())
    assertEquals("rejected SSID_EMPTY", esp("provision", "s1", " ", "x").toString())
    assertEquals("rejected AP_NOT_FOUND", esp("provision", "s1", "Office", "x").toString())
    // None of the rejected claims or credentials ends the session.
    assertEquals("sessionReady", state())
    esp("disconnect", "s1")
    // A disconnect the app asked for is logged as expected.
    assertTrue(lines.any { "ble_disconnected_expected" in it })
    assertEquals("idle", state())
  }

  @Test
  fun cancelOverEspEndsTheSessionWhenThePrinterDrops() {
    connected()
    esp("sendClaim", "s1", CLAIM, DEVICE_ID)

    val cancel = esp("cancelProvisioning", "s1", CLAIM)

    assertEquals("""{"version":1,"accepted":true,"claimId":"$CLAIM","state":"cancelling"}""", cancel.toString())
    // The cancel is accepted, but the session stays ready until the printer drops.
    assertEquals("sessionReady", state())
    app.advance(300)
    // Within 300 ms the printer drops, which is logged as following the cancel and returns the
    // module to idle.
    assertTrue(lines.any { "ble_disconnected_after_cancellation" in it })
    assertEquals("idle", state())
  }

  @Test
  fun aRejectedCancelFallsBackToTheStateBefore() {
    connected()
    esp("provision", "s1", "Home", "secret-1")
    assertEquals("rejected CANCEL_REJECTED", esp("cancelProvisioning", "s1", CLAIM).toString())
    // Once credentials are sent, a cancel is refused, and the state goes back to waiting for the
    // provision result.
    assertEquals("waitingProvisionResult", state())
  }

  @Test
  fun anUnexpectedDropRejectsWhatIsInFlight() {
    connected()
    // Three collisions keep the info request in flight while the printer goes away.
    printer.writeCollisions = 3
    val info = esp("getDeviceInfo", "s1")
    printer.nearby = false
    app.settle()
    // The unexpected drop rejects the pending call and resets the session.
    assertEquals("rejected DEVICE_DISCONNECTED", info.toString())
    assertEquals("idle", state())
  }

  @Test
  fun aDropAfterAcceptedCredentialsIsAHandoff() {
    connected()
    esp("provision", "s1", "Home", "secret-1")
    val result = esp("getProvisionResult", "s1")
    printer.nearby = false
    app.settle()
    // After accepted credentials a drop counts as a hand-off, so the pending result still resolves
    // as online.
    assertEquals("online", map(result)["state"])
    assertTrue(lines.any { "ble_disconnected_after_credentials" in it && "DEVICE_DISCONNECTED_AFTER_CREDENTIALS" in it })
    assertEquals("idle", state())
  }

  @Test
  fun cleanupIsForcedWhenNoDisconnectArrives() {
    esp("prepareProvisioningDevice", "s1", ADDRESS, NAME)
    val connect = esp("connectDevice", "s1")
    val disconnect = esp("disconnect", "s1")
    // A disconnect during a pending connect rejects the connect at once.
    assertEquals("rejected DISCONNECTED", connect.toString())
    assertEquals("disconnecting", state())
    app.advance(5_000)
    // The printer was never handed over and sends no disconnect, so cleanup is forced after 5
    // seconds and then disconnect resolves.
    assertEquals("""{"message":"连接已清理"}""", disconnect.toString())
    assertEquals("idle", state())
  }

  @Test
  fun callsForAnotherSessionAreStale() {
    connected()
    // s0 is not the current session, so even disconnect is refused and session s1 is left as it
    // was.
    assertEquals("rejected STALE_SESSION", esp("getDeviceInfo", "s0").toString())
    assertEquals("rejected STALE_SESSION", esp("provision", "s0", "Home", "secret-1").toString())
    assertEquals("rejected STALE_SESSION", esp("disconnect", "s0").toString())
    assertEquals("sessionReady", state())
  }
}
