// Device stand-in: the thermal printer on the far side of BLE. It holds its identity, the Wi-Fi
// networks around it with their passwords and its state (print or provisioning mode, claim,
// binding, provisioning result), and answers the app's print-mode requests and Espressif
// provisioning endpoints from that state. Links reach it by the BLE address it is placed at.
package thermalprinter

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import espressif.NetworkConstants
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class ThermalPrinter(
  val address: String,
  val deviceId: String,
  val bleName: String,
  val firmwareVersion: String = "1.4.2",
  val deviceModel: String = "TP-2",
  val hardwareVersion: String = "B1",
  val productKey: String = "thermal_printer_2_0",
  var rssi: Int = -55,
  /** The largest ATT MTU the printer's radio agrees to. */
  var mtu: Int = 247,
  var bindingState: String = "unbound",
) {
  class Network(val ssid: String, val password: String, val rssi: Int, val authMode: NetworkConstants.WifiAuthMode)

  class WifiStatus(val state: NetworkConstants.WifiStationState, val failedReason: NetworkConstants.WifiConnectFailedReason?)

  /** The connection the printer talks over: answers are notified on it, and it learns of drops. */
  interface Link {
    fun notify(message: ByteArray)

    fun dropped()
  }

  val networks = mutableListOf<Network>()
  /** How many of the next provisioning writes fail as BLE write collisions. */
  var writeCollisions = 0
  var provisioningMode = false
    private set
  var nearby = true
    set(value) {
      field = value
      if (!value) dropLink()
    }
  private var link: Link? = null
  private val handler = Handler(Looper.getMainLooper())
  private var claimId: String? = null
  private var claimedAt = 0L
  private var provisioningState = "starting"
  private var lastProvisionError = "none"
  private var lastProvisionClaimId: String? = null
  private var wifiSsid: String? = null
  private var wifiConnected = false
  private var result = JSONObject().put("state", "waiting_for_app").put("stage", "app").put("code", "none")
  private val enterProvisioning = Runnable {
    provisioningState = "waiting_for_app"
    send(
      JSONObject().put("type", "provisioning_ready").put("version", 1).put("claim_id", claimId)
        .put("security", 1).put("transport", "ble")
    )
    // The printer restarts its radio as a provisioning device.
    provisioningMode = true
    dropLink()
  }

  val advertisedServiceUuid: String
    get() = if (provisioningMode) PROVISIONING_SERVICE_UUID else PRINT_SERVICE_UUID

  /** Opens a connection in the current mode, or returns false when the printer isn't reachable so. */
  fun connect(link: Link, provisioning: Boolean): Boolean {
    if (!nearby || provisioning != provisioningMode) return false
    dropLink()
    this.link = link
    return true
  }

  fun disconnect(link: Link) {
    if (this.link === link) dropLink()
  }

  /** A print-mode request written to the control characteristic; answers are notified. */
  fun handlePrintRequest(request: ByteArray) {
    val json = parse(request) ?: return send(error("INVALID_REQUEST", "Request is not JSON"))
    when (json.optString("type")) {
      "get_device_info" -> send(printDeviceInfo())
      "claim" -> send(claim(json))
      "cancel_provisioning" -> send(cancel(json))
      else -> send(error("UNSUPPORTED_REQUEST", "Unsupported request"))
    }
  }

  /** A provisioning-mode custom endpoint; throws as a failed BLE exchange would. */
  fun handleEndpoint(path: String, request: ByteArray): ByteArray {
    if (writeCollisions > 0) {
      writeCollisions--
      throw IOException("Write to BLE failed")
    }
    val json = parse(request) ?: throw IOException("Request is not JSON")
    val answer = when (path) {
      "device-info" -> JSONObject().put("protocol_version", 1).put("device_id", deviceId)
        .put("product_key", productKey).put("ble_name", bleName).put("device_model", deviceModel)
        .put("hardware_version", hardwareVersion)
      "tanpaper-claim" -> provisioningClaim(json)
      "tanpaper-provision-result" -> when (json.optString("type")) {
        "get_provision_result" -> JSONObject(result.toString()).put("version", 1).put("type", "provision_result")
          .put("retryable", result.optString("code") in RETRYABLE_CODES)
        "cancel_provisioning" -> cancel(json).also {
          if (it.optBoolean("accepted")) handler.postDelayed({ dropLink() }, CANCEL_DISCONNECT_MS)
        }
        else -> throw IOException("Unsupported provision result request")
      }
      else -> throw IOException("Unknown endpoint $path")
    }
    return answer.toString().toByteArray()
  }

  fun scanWifi(): List<Network> = networks.toList()

  fun applyWifiConfig(ssid: String, password: String): WifiStatus {
    val network = networks.firstOrNull { it.ssid == ssid }
    val failure = when {
      network == null -> NetworkConstants.WifiConnectFailedReason.WifiNetworkNotFound
      network.password != password -> NetworkConstants.WifiConnectFailedReason.AuthError
      else -> null
    }
    if (failure != null) {
      val code = if (failure == NetworkConstants.WifiConnectFailedReason.AuthError) "AUTH_ERROR" else "AP_NOT_FOUND"
      lastProvisionError = code
      result = JSONObject().put("state", "waiting_for_app").put("stage", "wifi").put("code", code)
      return WifiStatus(NetworkConstants.WifiStationState.ConnectionFailed, failure)
    }
    wifiSsid = ssid
    wifiConnected = true
    bindingState = "bound"
    provisioningState = "connected"
    lastProvisionError = "none"
    lastProvisionClaimId = claimId
    claimId = null
    result = JSONObject().put("state", "online").put("stage", "none").put("code", "none")
    return WifiStatus(NetworkConstants.WifiStationState.Connected, null)
  }

  private fun claim(json: JSONObject): JSONObject {
    val requested = json.optString("claim_id").lowercase()
    if (!CLAIM_ID.matches(requested)) return error("CLAIM_ID_INVALID", "Claim id is malformed")
    val ack = JSONObject().put("type", "claim_ack").put("version", 2).put("claim_id", requested)
    val refusal = when {
      bindingState == "bound" -> "DEVICE_ALREADY_BOUND"
      claimId != null && claimId != requested -> "CLAIM_BUSY"
      else -> null
    }
    if (refusal != null) return ack.put("accepted", false).put("state", PROVISIONING_STARTING).put("code", refusal)
    claimId = requested
    claimedAt = SystemClock.elapsedRealtime()
    provisioningState = "starting"
    handler.removeCallbacks(enterProvisioning)
    handler.postDelayed(enterProvisioning, PROVISIONING_START_MS)
    return ack.put("accepted", true).put("state", PROVISIONING_STARTING)
  }

  private fun provisioningClaim(json: JSONObject): JSONObject {
    val requested = json.optString("claim_id")
    val accepted = bindingState != "bound" && (claimId == null || claimId == requested)
    if (accepted && claimId == null) {
      claimId = requested
      claimedAt = SystemClock.elapsedRealtime()
    }
    val remaining = CLAIM_TTL_S - (SystemClock.elapsedRealtime() - claimedAt) / 1000
    return JSONObject().put("version", 2).put("accepted", accepted).put("device_id", deviceId)
      .put("binding_state", if (accepted) "pending" else bindingState)
      .put("claim_expires_in_s", remaining.coerceIn(1, CLAIM_TTL_S).toInt())
  }

  private fun cancel(json: JSONObject): JSONObject {
    val requested = json.optString("claim_id").lowercase()
    val accepted = claimId != null && claimId == requested
    if (accepted) {
      handler.removeCallbacks(enterProvisioning)
      lastProvisionClaimId = claimId
      lastProvisionError = "CANCELLED"
      claimId = null
      provisioningState = "starting"
      result = JSONObject().put("state", "waiting_for_app").put("stage", "app").put("code", "none")
    }
    return JSONObject().put("type", "cancel_provisioning_ack").put("version", 1).put("accepted", accepted)
      .put("claim_id", requested).put("state", if (accepted) "cancelling" else "rejected")
  }

  private fun printDeviceInfo(): JSONObject = JSONObject().put("type", "device_info").put("identity_version", 1)
    .put("print_protocol_version", 3).put("provisioning_flow_version", 2).put("device_id", deviceId)
    .put("product_key", productKey).put("ble_name", bleName).put("firmware_version", firmwareVersion)
    .put("device_model", deviceModel).put("hardware_version", hardwareVersion)
    .put("communication_mode", if (wifiConnected) "wifi" else "bluetooth")
    .put("wifi_configured", wifiSsid != null).put("wifi_connected", wifiConnected)
    .put("binding_state", bindingState).put("provisioning_active", claimId != null)
    .put("provisioning_state", provisioningState).put("claim_id", claimId)
    .put("last_provision_error", lastProvisionError).put("last_provision_claim_id", lastProvisionClaimId)

  private fun dropLink() {
    val dropped = link ?: return
    link = null
    // Leaving provisioning, the printer restarts in print mode unless it still waits for the app.
    if (provisioningMode && provisioningState != "waiting_for_app") provisioningMode = false
    dropped.dropped()
  }

  private fun send(message: JSONObject) {
    link?.notify(message.toString().toByteArray())
  }

  private fun error(code: String, message: String) =
    JSONObject().put("type", "error").put("code", code).put("message", message)

  private fun parse(request: ByteArray): JSONObject? =
    try {
      JSONObject(String(request))
    } catch (_: JSONException) {
      null
    }

  companion object {
    const val PRINT_SERVICE_UUID = "7b0f8f6e-2c3d-4c8a-9f64-4b4f4f505231"
    const val PROVISIONING_SERVICE_UUID = "1775244d-6b43-439b-877c-060f2d9bed07"
    private const val PROVISIONING_STARTING = "provisioning_starting"
    private const val PROVISIONING_START_MS = 1_500L
    private const val CANCEL_DISCONNECT_MS = 300L
    private const val CLAIM_TTL_S = 300L
    private val RETRYABLE_CODES = setOf("AUTH_ERROR", "AP_NOT_FOUND")
    private val CLAIM_ID = Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$")
    private val placed = linkedMapOf<String, ThermalPrinter>()

    /** Puts a printer in range at its address. */
    @Synchronized
    fun place(printer: ThermalPrinter) {
      placed[printer.address] = printer
    }

    @Synchronized
    fun at(address: String): ThermalPrinter? = placed[address]?.takeIf { it.nearby }

    @Synchronized
    fun all(): List<ThermalPrinter> = placed.values.toList()

    @Synchronized
    fun clear() = placed.clear()
  }
}
