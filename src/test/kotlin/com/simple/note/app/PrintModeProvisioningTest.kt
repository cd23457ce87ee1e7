package com.simple.note.app

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import thermalprinter.ThermalPrinter

private const val ADDRESS = "AA:BB:CC:DD:EE:01"
private const val DEVICE_ID = "N-001-A1B2C3"
private const val CLAIM = "0b7e4c4e-9d1a-4c53-8f0e-2a4b6c8d0e1f"
private const val OTHER_CLAIM = "1c8f5d5f-0e2b-4d64-9a1f-3b5c7d9e1f20"

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPrinterScanner::class, ShadowPrinterGatt::class])
@LazyApplication(LazyLoad.ON)
class PrintModeProvisioningTest {
  private lateinit var app: AppHarness
  private val printer = ThermalPrinter(ADDRESS, DEVICE_ID, "thermal_printer_A1B2C3")

  @Before
  fun setUp() {
    app = AppHarness()
    app.placePrinter(printer)
  }

  @After
  fun tearDown() = app.close()

  private fun esp(method: String, vararg args: Any?) = app.call("EspProvisioning", method, *args)

  private fun state() = (esp("getConnectionState").value as WritableMap).toHashMap()["state"]

  private fun scanned(): List<Map<String, Any?>> {
    val scan = esp("scanDevices", "s1")
    app.advance(8_000)
    return (scan.value as WritableArray).toArrayList().map { (it as WritableMap).toHashMap() }
  }

  private fun inspected(): String {
    scanned()
    return esp("inspectPrintDevice", "s1", ADDRESS).toString()
  }

  @Test
  fun scanListsV2PrintersByTheServiceTheyAdvertise() {
    val provisioning = ThermalPrinter("AA:BB:CC:DD:EE:02", "N-001-D4E5F6", "thermal_printer_D4E5F6")
    provisioning.handlePrintRequest(printModeClaimRequestBytes(CLAIM))
    app.placePrinter(provisioning)
    app.placePrinter(ThermalPrinter("AA:BB:CC:DD:EE:03", "N-001-000003", "label_maker"))
    app.advance(2_000)

    val devices = scanned()

    assertEquals(
      listOf("thermal_printer_A1B2C3" to BLE_DEVICE_TYPE_PRINT, "thermal_printer_D4E5F6" to BLE_DEVICE_TYPE_WIFI_PROVISIONING),
      devices.map { it["name"] to it["deviceType"] },
    )
  }

  @Test
  fun scanNeedsBluetoothAndOneSessionAtATime() {
    app.setBluetooth(false)
    assertEquals("rejected BLUETOOTH_OFF", esp("scanDevices", "s1").toString())
    app.setBluetooth(true)
    esp("scanDevices", "s1")
    assertEquals("rejected SESSION_BUSY", esp("scanDevices", "s2").toString())
  }

  @Test
  fun selectsAndInspectsTheScannedPrinter() {
    scanned()
    assertEquals("rejected DEVICE_NOT_FOUND", esp("selectDevice", "s1", "AA:BB:CC:DD:EE:09").toString())
    assertEquals(BLE_DEVICE_TYPE_PRINT, (esp("selectDevice", "s1", ADDRESS).value as WritableMap).toHashMap()["deviceType"])

    val info = (esp("inspectPrintDevice", "s1", ADDRESS).value as WritableMap).toHashMap()

    assertEquals(DEVICE_ID, info["deviceId"])
    assertEquals("unbound", info["bindingState"])
    assertEquals("printSessionReady", state())
  }

  @Test
  fun inspectionFailingTheProtocolChecksReturnsToScanning() {
    app.placePrinter(ThermalPrinter(ADDRESS, DEVICE_ID, "thermal_printer_A1B2C3", firmwareVersion = "v1"))
    assertEquals("rejected INVALID_PRINT_DEVICE_INFO", inspected())
    assertEquals("scanning", state())
  }

  @Test
  fun claimHandsThePrinterOverToProvisioning() {
    inspected()
    assertEquals("rejected DEVICE_IDENTITY_MISMATCH", esp("startProvisioningClaim", "s1", CLAIM, "N-001-FFFFFF").toString())

    val claim = esp("startProvisioningClaim", "s1", CLAIM, DEVICE_ID)
    app.advance(2_000)

    assertEquals(
      """{"name":"thermal_printer_A1B2C3","address":"$ADDRESS","claimId":"$CLAIM","state":"provisioning_ready","security":1,"transport":"ble"}""",
      claim.toString(),
    )
    assertEquals("waitingForProvisioningService", state())
    assertTrue(printer.provisioningMode)
  }

  @Test
  fun claimTheBoundPrinterRejectsCarriesItsCode() {
    printer.bindingState = "bound"
    inspected()
    assertEquals("rejected DEVICE_ALREADY_BOUND", esp("startProvisioningClaim", "s1", CLAIM, DEVICE_ID).toString())
    assertEquals("printSessionReady", state())
  }

  @Test
  fun cancelsTheClaimInPrintModeThenDisconnects() {
    inspected()
    val claim = esp("startProvisioningClaim", "s1", CLAIM, DEVICE_ID)
    assertEquals("rejected CLAIM_MISMATCH", esp("cancelProvisioning", "s1", OTHER_CLAIM).toString())

    val cancel = esp("cancelProvisioning", "s1", CLAIM)

    assertEquals("""{"version":1,"accepted":true,"claimId":"$CLAIM","state":"cancelling"}""", cancel.toString())
    assertEquals("rejected PROVISIONING_CANCELLED", claim.toString())
    assertEquals("printSessionReady", state())
    app.advance(2_000)
    assertTrue(!printer.provisioningMode)
    assertEquals("""{"message":"连接已清理"}""", esp("disconnect", "s1").toString())
    assertEquals("idle", state())
  }

  /** Records what a handoff reports, in order. */
  private class Listener :
    PrintModeProvisioningHandoff.InspectionListener,
    PrintModeProvisioningHandoff.ClaimListener,
    PrintModeProvisioningHandoff.CancelListener {
    val events = mutableListOf<String>()

    override fun onSuccess(info: ProvisioningPrintDeviceInfo) {
      events += "inspected ${info.deviceId}"
    }

    override fun onSuccess(result: ProvisioningHandoffResult) {
      events += "handed over ${result.state}"
    }

    override fun onSuccess(ack: CancelProvisioningAck) {
      events += "cancelled"
    }

    override fun onFailure(code: String, message: String) {
      events += "failed $code"
    }
  }

  private fun handoff() = PrintModeProvisioningHandoff(app.application, Handler(Looper.getMainLooper()))

  private fun inspectedHandoff(listener: Listener) = handoff().also {
    it.inspect(bluetoothDeviceFor(printer), printer.bleName, listener)
    app.settle()
  }

  private fun answer(json: String) {
    val gatt = Shadow.extract<ShadowBluetoothDevice>(bluetoothDeviceFor(printer)).bluetoothGatts.last()
    val status = gatt.getService(V2_PRINTER_SERVICE_UUID_OBJ).getCharacteristic(V2_PRINTER_STATUS_UUID_OBJ)
    Shadow.extract<ShadowBluetoothGatt>(gatt).gattCallback.onCharacteristicChanged(gatt, status, json.toByteArray())
  }

  @Test
  fun aRemoteErrorAnswerFailsTheRequest() {
    val listener = Listener()
    val handoff = inspectedHandoff(listener)
    handoff.startClaim(CLAIM, DEVICE_ID, listener)
    answer("""{"type":"error","code":"PRINTER_BUSY","message":"busy printing"}""")
    app.settle()
    assertEquals(listOf("inspected $DEVICE_ID", "failed PRINTER_BUSY"), listener.events)
  }

  @Test
  fun anAckForAnotherClaimFailsTheClaim() {
    val listener = Listener()
    val handoff = inspectedHandoff(listener)
    handoff.startClaim(CLAIM, DEVICE_ID, listener)
    answer("""{"type":"claim_ack","version":2,"accepted":true,"claim_id":"$OTHER_CLAIM","state":"provisioning_ready"}""")
    app.settle()
    assertEquals(listOf("inspected $DEVICE_ID", "failed CLAIM_ID_MISMATCH"), listener.events)
  }

  @Test
  fun aLinkBelowTheRequestedMtuFailsInspection() {
    printer.mtu = 185
    val listener = Listener()
    inspectedHandoff(listener)
    assertEquals(listOf("failed PRINT_MTU_TOO_SMALL"), listener.events)
  }

  @Test
  fun aPrinterThatNeverAnswersTimesOut() {
    val device = bluetoothDeviceFor(printer)
    Shadow.extract<ShadowBluetoothDevice>(device).setGattConnectionInterceptor { gatt ->
      offerPrinterService(gatt)
      Handler(Looper.getMainLooper()).post { Shadow.extract<ShadowBluetoothGatt>(gatt).notifyConnection(ADDRESS) }
    }
    val listener = Listener()
    handoff().inspect(device, printer.bleName, listener)
    app.advance(14_000)
    assertEquals(emptyList<String>(), listener.events)
    app.advance(1_000)
    assertEquals(listOf("failed PRINT_INSPECTION_TIMEOUT"), listener.events)
  }

  @Test
  fun nothingIsReportedAfterClose() {
    val listener = Listener()
    val handoff = handoff()
    handoff.inspect(bluetoothDeviceFor(printer), printer.bleName, listener)
    handoff.close()
    app.advance(20_000)
    assertEquals(emptyList<String>(), listener.events)
  }
}
