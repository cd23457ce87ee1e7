/*
 * Drives one BLE link to a printer through a fixed callback chain: connect, request a larger MTU,
 * discover services, enable status notifications, and only then write requests. Each request is a
 * Step kept in one of three slots, inspection, claim or cancel, with its own timeout on the
 * handler; each notification is offered to the filled slots in that order until one settles. Every
 * GATT callback is reposted to the handler, so all state is touched on one thread. inspect must
 * come first, since it opens the link the claim and cancel requests write on.
 */
package com.simple.note.app

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build
import android.os.Handler
import java.nio.charset.StandardCharsets
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * The standard Bluetooth Client Characteristic Configuration descriptor; writing the enable value
 * to it turns on status notifications.
 */
internal val PROVISIONING_CLIENT_CONFIGURATION_UUID: UUID =
  UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

private const val PRINT_INSPECTION_TIMEOUT_MS = 15_000L
private const val PRINT_CLAIM_TIMEOUT_MS = 20_000L
private const val PRINT_CANCEL_TIMEOUT_MS = 10_000L

/**
 * The printer's print-mode GATT link: it reads the printer's identity, hands a provisioning claim
 * to it and cancels that claim. Requests go to the control characteristic; answers arrive as
 * notifications on the status characteristic. Every callback reaches the caller on [handler], and
 * none after [close].
 */
class PrintModeProvisioningHandoff(
  private val context: Context,
  private val handler: Handler,
) {
  interface InspectionListener {
    fun onSuccess(info: ProvisioningPrintDeviceInfo)
    fun onFailure(code: String, message: String)
  }

  interface ClaimListener {
    fun onSuccess(result: ProvisioningHandoffResult)
    fun onFailure(code: String, message: String)
  }

  interface CancelListener {
    fun onSuccess(ack: CancelProvisioningAck)
    fun onFailure(code: String, message: String)
  }

  /**
   * One request waiting for its answer: [answer] returns true once the request is settled.
   */
  private inner class Step(
    val timeoutCode: String,
    val answer: (ByteArray) -> Boolean,
    val fail: (code: String, message: String) -> Unit,
  ) {
    /**
     * If the step was already settled or replaced, failStep finds no matching slot and does
     * nothing.
     */
    val timeout = Runnable { failStep(this, timeoutCode, "Printer did not answer in time") }
  }

  private var gatt: BluetoothGatt? = null
  private var control: BluetoothGattCharacteristic? = null
  private var device: BluetoothDevice? = null
  private var advertisedName = ""
  private var closed = false
  /**
   * At most one step per kind: a new claim or cancel replaces the old one without calling its
   * listener.
   */
  private var inspection: Step? = null
  private var claim: Step? = null
  private var cancel: Step? = null

  /**
   * Becomes true only after the notification descriptor write succeeds; write refuses to send
   * while false.
   */
  var isConnected = false
    private set

  @SuppressLint("MissingPermission")
  fun inspect(device: BluetoothDevice, name: String, listener: InspectionListener) {
    this.device = device
    advertisedName = name
    // The step and its timeout exist before connecting, so a link that never finishes setup still
    // ends in PRINT_INSPECTION_TIMEOUT after 15 seconds.
    inspection = Step(
      "PRINT_INSPECTION_TIMEOUT",
      answer = { response ->
        if (messageType(response) != PRINT_DEVICE_INFO_TYPE) {
          false
        } else {
          // The slot is cleared before the listener runs; a PrintModeProvisioningException from
          // parsing still settles the step, as a failure.
          inspection = null
          try {
            listener.onSuccess(parseProvisioningPrintDeviceInfo(response, advertisedName))
          } catch (error: PrintModeProvisioningException) {
            listener.onFailure(error.code, error.message ?: "Invalid print device info")
          }
          true
        }
      },
      fail = listener::onFailure,
    ).also { schedule(it, PRINT_INSPECTION_TIMEOUT_MS) }
    gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
  }

  fun startClaim(claimId: String, expectedDeviceId: String, listener: ClaimListener) {
    val step = Step(
      "PRINT_CLAIM_TIMEOUT",
      answer = { response -> answerClaim(response, claimId, expectedDeviceId.trim(), listener) },
      fail = listener::onFailure,
    )
    // The slot is filled and the timeout scheduled before writing, because a failed write is
    // reported by posting failStep, which needs the step in its slot.
    claim = step
    schedule(step, PRINT_CLAIM_TIMEOUT_MS)
    write(step, printModeClaimRequestBytes(claimId))
  }

  fun cancelProvisioning(claimId: String, listener: CancelListener) {
    val step = Step(
      "PRINT_CANCEL_TIMEOUT",
      answer = { response ->
        if (messageType(response) != CANCEL_PROVISIONING_ACK_TYPE) {
          false
        } else {
          cancel = null
          try {
            val ack = parseCancelProvisioningAck(response, claimId)
            // The claim that was being handed over ends with the cancellation.
            claim?.let { failStep(it, "PROVISIONING_CANCELLED", "Provisioning was cancelled") }
            listener.onSuccess(ack)
          } catch (error: PrintModeProvisioningException) {
            listener.onFailure(error.code, error.message ?: "Invalid cancel ACK")
          }
          true
        }
      },
      fail = listener::onFailure,
    )
    cancel = step
    schedule(step, PRINT_CANCEL_TIMEOUT_MS)
    write(step, cancelProvisioningRequestBytes(claimId))
  }

  @SuppressLint("MissingPermission")
  fun close() {
    closed = true
    isConnected = false
    // Pending listeners get no callback; with closed set, queued GATT events and posted failures
    // also reach none of them.
    listOfNotNull(inspection, claim, cancel).forEach { handler.removeCallbacks(it.timeout) }
    inspection = null
    claim = null
    cancel = null
    gatt?.let {
      it.disconnect()
      it.close()
    }
    gatt = null
  }

  /**
   * The claim is handed over once the printer says it waits for the app: in its ACK, in a
   * provisioning_ready event or in a device_info update. "failed" fails the claim.
   */
  private fun answerClaim(
    response: ByteArray,
    claimId: String,
    expectedDeviceId: String,
    listener: ClaimListener,
  ): Boolean {
    // Worked cases: a device info with a different deviceId fails with DEVICE_IDENTITY_MISMATCH;
    // one in state "failed" with lastProvisionError "none" fails with PROVISIONING_FAILED,
    // otherwise with that error as the code.
    val state = try {
      when (messageType(response)) {
        PRINT_CLAIM_ACK_TYPE -> parsePrintClaimAck(response, claimId).state
        PRINT_PROVISIONING_READY_TYPE -> parsePrintProvisioningReady(response, claimId).let { "provisioning_ready" }
        PRINT_DEVICE_INFO_TYPE -> {
          val info = parseProvisioningPrintDeviceInfo(response, advertisedName)
          if (info.deviceId != expectedDeviceId) {
            throw PrintModeProvisioningException("DEVICE_IDENTITY_MISMATCH", "Printer identity changed during the claim")
          }
          if (info.provisioningState == "failed") {
            throw PrintModeProvisioningException(
              info.lastProvisionError.takeIf { it != "none" } ?: "PROVISIONING_FAILED",
              "Printer failed to start provisioning",
            )
          }
          provisioningHandoffStateFromDeviceInfo(info)
        }
        else -> return false
      }
    } catch (error: PrintModeProvisioningException) {
      claim = null
      listener.onFailure(error.code, error.message ?: "Printer rejected the claim")
      return true
    }
    // A null, starting or cancelling state keeps the claim waiting until a later message or its
    // timeout.
    if (state == null || state == PRINT_CLAIM_STARTING_STATE || state == "cancelling") return false
    claim = null
    listener.onSuccess(
      ProvisioningHandoffResult(
        name = advertisedName,
        address = device?.address.orEmpty(),
        claimId = claimId,
        state = state,
      )
    )
    return true
  }

  private fun schedule(step: Step, timeoutMs: Long) {
    handler.postDelayed(step.timeout, timeoutMs)
  }

  private fun failStep(step: Step, code: String, message: String) {
    handler.removeCallbacks(step.timeout)
    // Steps compare by identity, so only the step now in a slot is failed, and each at most once.
    when (step) {
      inspection -> inspection = null
      claim -> claim = null
      cancel -> cancel = null
      else -> return
    }
    step.fail(code, message)
  }

  @SuppressLint("MissingPermission")
  private fun write(step: Step, request: ByteArray) {
    val gatt = gatt
    val control = control
    // Failures are posted, not reported inline, so a listener is never called from inside
    // startClaim, cancelProvisioning or a setup callback.
    if (!isConnected || gatt == null || control == null) {
      handler.post { failStep(step, "PRINT_NOT_CONNECTED", "Print connection is not open") }
      return
    }
    // Only the start of the write is checked here; Android 13 and later use the overload taking
    // the bytes and returning a status code.
    val written = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      gatt.writeCharacteristic(control, request, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) ==
        BluetoothStatusCodes.SUCCESS
    } else {
      @Suppress("DEPRECATION")
      control.setValue(request) && gatt.writeCharacteristic(control)
    }
    if (!written) handler.post { failStep(step, "PRINT_GATT_WRITE_FAILED", "Writing to the printer failed") }
  }

  private fun onAnswer(response: ByteArray) {
    // With the fixed order inspection, claim, cancel, a device info both the inspection and the
    // claim would accept goes to the inspection.
    val steps = listOfNotNull(inspection, claim, cancel)
    if (steps.isEmpty()) return
    // An error answers the latest request.
    parsePrintModeRemoteError(response)?.let { error ->
      failStep(steps.last(), error.code, error.message)
      return
    }
    for (step in steps) {
      if (step.answer(response)) {
        handler.removeCallbacks(step.timeout)
        return
      }
    }
  }

  /**
   * Fails every pending step with the same code but leaves the GATT open; only close releases it.
   */
  private fun onLinkFailure(code: String, message: String) {
    isConnected = false
    listOfNotNull(inspection, claim, cancel).forEach { failStep(it, code, message) }
  }

  @SuppressLint("MissingPermission")
  private fun onConnected(gatt: BluetoothGatt) {
    if (!gatt.requestMtu(PRINT_PROVISIONING_REQUESTED_MTU)) {
      onLinkFailure("PRINT_MTU_REQUEST_FAILED", "Printer MTU could not be requested")
    }
  }

  @SuppressLint("MissingPermission")
  private fun onServicesDiscovered(gatt: BluetoothGatt) {
    val service = gatt.getService(V2_PRINTER_SERVICE_UUID_OBJ)
    val control = service?.getCharacteristic(V2_PRINTER_CONTROL_UUID_OBJ)
    val status = service?.getCharacteristic(V2_PRINTER_STATUS_UUID_OBJ)
    val descriptor = status?.getDescriptor(PROVISIONING_CLIENT_CONFIGURATION_UUID)
    if (control == null || status == null || descriptor == null) {
      onLinkFailure("PRINT_SERVICE_NOT_FOUND", "Printer print service is missing")
      return
    }
    this.control = control
    val enabled = gatt.setCharacteristicNotification(status, true) &&
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ==
          BluetoothStatusCodes.SUCCESS
      } else {
        @Suppress("DEPRECATION")
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(descriptor)
      }
    if (!enabled) onLinkFailure("PRINT_NOTIFY_FAILED", "Printer status notifications could not be enabled")
  }

  @SuppressLint("MissingPermission")
  private fun onNotificationsEnabled() {
    isConnected = true
    inspection?.let { write(it, deviceInfoRequestBytes()) }
  }

  private fun onHandler(block: () -> Unit) {
    // closed is checked when the block runs, not when it is posted, so events queued just before
    // close are dropped too.
    handler.post { if (!closed) block() }
  }

  private val callback = object : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = onHandler {
      when {
        newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS -> onConnected(gatt)
        // A non-success status ends the link even with a connected state; other states with
        // success are ignored.
        newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS ->
          onLinkFailure("PRINT_DISCONNECTED", "Print connection was lost")
      }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = onHandler {
      if (status != BluetoothGatt.GATT_SUCCESS || !isPrintProvisioningMtuReady(mtu)) {
        onLinkFailure("PRINT_MTU_TOO_SMALL", "Printer MTU $mtu is below $PRINT_PROVISIONING_REQUESTED_MTU")
      } else if (!gatt.discoverServices()) {
        onLinkFailure("PRINT_SERVICE_NOT_FOUND", "Printer services could not be discovered")
      }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = onHandler {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        onServicesDiscovered(gatt)
      } else {
        onLinkFailure("PRINT_SERVICE_NOT_FOUND", "Printer services could not be discovered")
      }
    }

    // Only one descriptor is ever written, so a successful write means notifications are on.
    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = onHandler {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        onNotificationsEnabled()
      } else {
        onLinkFailure("PRINT_NOTIFY_FAILED", "Printer status notifications could not be enabled")
      }
    }

    override fun onCharacteristicChanged(
      gatt: BluetoothGatt,
      characteristic: BluetoothGattCharacteristic,
      value: ByteArray,
    ) {
      if (characteristic.uuid != V2_PRINTER_STATUS_UUID_OBJ) return
      // The bytes are copied on the callback thread before posting, so the handler works on its
      // own array.
      val response = value.copyOf()
      onHandler { onAnswer(response) }
    }

    @Deprecated("Used before Android 13")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
      @Suppress("DEPRECATION")
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        onCharacteristicChanged(gatt, characteristic, characteristic.value ?: return)
      }
    }
  }
}

/**
 * Non-JSON bytes give null, so every answer callback treats them as unrelated.
 */
private fun messageType(response: ByteArray): String? =
  try {
    JSONObject(String(response, StandardCharsets.UTF_8)).optString("type").trim()
  } catch (_: JSONException) {
    null
  }
