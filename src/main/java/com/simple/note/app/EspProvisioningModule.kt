/*
 * Connects a React Native app to Bluetooth LE devices for Wi‑Fi provisioning. There are two paths:
 * the ESP provisioning library path, and a print-mode handoff path that sends a claim to a printer
 * before provisioning. Each JavaScript call carries a sessionId that is checked against the shared
 * ProvisioningSessionState. Most calls also require one state, move to a busy state, park their
 * Promise in a dedicated field and post a timeout Runnable on the main-looper handler. Library
 * callbacks, EventBus connection events and timeouts race to take that Promise, and the path that
 * takes it first clears the field and its timeout so the others return early. The state guards
 * allow an order such as scan, select or inspect, connect or start a claim, read device info, send
 * the claim, scan Wi‑Fi, provision, read the result, then disconnect, whose cleanup resets every
 * field.
 */
package com.simple.note.app

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat

import com.espressif.provisioning.DeviceConnectionEvent
import com.espressif.provisioning.ESPConstants
import com.espressif.provisioning.ESPDevice
import com.espressif.provisioning.ESPProvisionManager
import com.espressif.provisioning.WiFiAccessPoint
import com.espressif.provisioning.listeners.ProvisionListener
import com.espressif.provisioning.listeners.ResponseListener
import com.espressif.provisioning.listeners.WiFiScanListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The promise fields below double as busy flags: a non-null value means that operation is waiting
 * for its result. The completion paths null the field before settling the promise, so a late
 * callback or timeout finds it null and returns without settling it a second time.
 */
class EspProvisioningModule(
  private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
  /**
   * All timeouts and collision retries are posted on this handler, and manager() uses it to build
   * the provisioning manager on the main looper. Clearing a timeout depends on removeCallbacks
   * receiving the same Runnable instance that is stored in the matching field.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Tracks the current sessionId and NativeProvisioningState. Most entry points and callbacks
   * first check isCurrent(sessionId), so work started by an earlier session is dropped instead of
   * changing the current one.
   */
  private val sessionState = ProvisioningSessionState()
  /**
   * Holds the in-flight sendClaim request. As used here, begin yields null when the slot cannot be
   * taken, and takeIfOwner hands the request back only to the caller holding that same request.
   * This lets one of the response, failure, timeout or cleanup paths settle the claim promise.
   */
  private val claimRequestSlot = ClaimRequestSlot<Promise>()
  /**
   * Every disconnect call that reaches cleanup is queued here, and finishCleanup resolves them all
   * together. Repeated disconnect calls made while DISCONNECTING therefore settle at the same
   * moment.
   */
  private val cleanupPromises = mutableListOf<Promise>()

  /**
   * Created lazily by manager(). stopBleScanQuietly and disconnectQuietly read this field
   * directly, so they do nothing before the first ESP connection has created it.
   */
  private var provisionManager: ESPProvisionManager? = null
  private var searchPromise: Promise? = null
  private var connectPromise: Promise? = null
  private var deviceInfoPromise: Promise? = null
  private var wifiScanPromise: Promise? = null
  private var provisionPromise: Promise? = null
  /**
   * Kept apart from provisionPromise: provision settles once credentials are accepted or rejected,
   * while this promise belongs to a later read of the device's own result over the custom
   * endpoint.
   */
  private var provisionResultPromise: Promise? = null
  /**
   * Exists only on the print path. inspectPrintDevice replaces it, and a failed inspection,
   * disconnect and finishCleanup close it.
   */
  private var printModeProvisioningHandoff: PrintModeProvisioningHandoff? = null
  /**
   * Set by a successful inspection and required by startProvisioningClaim, which compares its
   * deviceId with the caller's expected id.
   */
  private var inspectedPrintDeviceInfo: ProvisioningPrintDeviceInfo? = null
  private var inspectPrintPromise: Promise? = null
  private var startProvisioningClaimPromise: Promise? = null
  private var cancelProvisioningPromise: Promise? = null
  /**
   * The claim id bound to this session. Once it is set, sendClaim and cancelProvisioning refuse a
   * different id with CLAIM_MISMATCH. A successful cancel and finishCleanup clear it.
   */
  private var activeProvisioningClaimId: String? = null
  /**
   * These four selection fields are written together by selectDevice, inspectPrintDevice and
   * prepareProvisioningDevice, and cleared together by resetSelection. connectDevice needs both
   * the device and the service UUID.
   */
  private var selectedDevice: BluetoothDevice? = null
  private var selectedServiceUuid: String? = null
  private var selectedDeviceName: String? = null
  private var selectedDeviceType: String? = null
  /**
   * Both maps are keyed by Bluetooth address and written together, so an address in scanResults
   * has its BluetoothDevice in scannedDevices. The insertion order of scanResults is not what
   * JavaScript sees, because resolveDeviceScan sorts before returning.
   */
  private val scannedDevices = mutableMapOf<String, BluetoothDevice>()
  private val scanResults = linkedMapOf<String, ProvisioningCandidate>()
  private var scanTimeout: Runnable? = null
  private var connectTimeout: Runnable? = null
  private var deviceInfoTimeout: Runnable? = null
  /**
   * Counts collision retries within one getDeviceInfo call. It is reset to 0 at the start and
   * passed to deviceInfoRetryDelayFor to choose the next delay or to stop retrying.
   */
  private var deviceInfoAttempt = 0
  private var wifiScanTimeout: Runnable? = null
  private var provisionTimeout: Runnable? = null
  private var provisionResultTimeout: Runnable? = null
  private var cleanupTimeout: Runnable? = null
  private var cancelProvisioningTimeout: Runnable? = null
  /**
   * Non-null while a platform scan runs. The platform scanner can only stop a scan when given this
   * exact callback instance.
   */
  private var deviceScanCallback: ScanCallback? = null

  /**
   * Registration at construction pairs with the unregister in invalidate, so ESP connection events
   * reach onDeviceConnectionEvent for the module's whole life.
   */
  init {
    EventBus.getDefault().register(this)
  }

  override fun getName(): String {
    return "EspProvisioning"
  }

  /**
   * These two no-op methods let the JavaScript event emitter call them. logEvent and
   * emitProvisionResult emit whether or not any listener was added.
   */
  @ReactMethod
  fun addListener(eventName: String) = Unit

  @ReactMethod
  fun removeListeners(count: Int) = Unit

  /**
   * Does no sessionId check, so any caller can read the current state name. sessionId is left out
   * of the map when none is set.
   */
  @ReactMethod
  fun getConnectionState(promise: Promise) {
    val response = Arguments.createMap()
    response.putString("state", sessionState.state.wireName)
    sessionState.sessionId?.let { response.putString("sessionId", it) }
    promise.resolve(response)
  }

  @ReactMethod
  fun createRequestId(promise: Promise) {
    promise.resolve(UUID.randomUUID().toString())
  }

  @ReactMethod
  fun logSmsCaptchaDiagnostic(payload: String) {
    Log.i("SmsCaptchaDiag", payload.take(2048))
  }

  @ReactMethod
  fun scanDevices(sessionId: String, promise: Promise) {
    bluetoothReadinessError()?.let { (code, message) ->
      promise.reject(code, message)
      return
    }
    if (!sessionState.begin(sessionId)) {
      promise.reject("SESSION_BUSY", "上一轮设备连接尚未清理完成")
      return
    }
    if (searchPromise != null) {
      promise.reject("SEARCH_BUSY", "正在搜索设备")
      return
    }

    // Clearing the selection and both maps keeps a device found by an earlier scan from being
    // selected or connected in this one.
    resetSelection()
    scannedDevices.clear()
    scanResults.clear()
    searchPromise = promise
    logEvent(sessionId, "device_scan", "scan_started")

    // The isCurrent check stops a timeout from an earlier session from resolving the current
    // search. resolveDeviceScan also stops the platform scan.
    scanTimeout = Runnable {
      if (sessionState.isCurrent(sessionId)) {
        resolveDeviceScan(sessionId)
      }
    }
    // The timeout is posted before the scan starts, so an immediate scan failure inside
    // startPlatformDeviceScan can clear it through rejectSearch.
    mainHandler.postDelayed(scanTimeout!!, BLE_SCAN_TIMEOUT_MS)
    startPlatformDeviceScan(sessionId)
  }

  @ReactMethod
  fun prepareProvisioningDevice(
    sessionId: String,
    address: String,
    deviceName: String,
    promise: Promise
  ) {
    bluetoothReadinessError()?.let { (code, message) ->
      promise.reject(code, message)
      return
    }
    if (!sessionState.begin(sessionId)) {
      promise.reject("SESSION_BUSY", "上一轮设备连接尚未清理完成")
      return
    }

    val normalizedDeviceName = deviceName.trim()
    if (!isV2DeviceName(normalizedDeviceName)) {
      // Each reject after a successful begin calls sessionState.finishCleanup, so a refused
      // prepare does not keep the session that begin opened.
      sessionState.finishCleanup()
      promise.reject("DEVICE_IDENTITY_MISMATCH", "配网设备名称不正确")
      return
    }

    val normalizedAddress = address.trim()
    // getRemoteDevice throws on a malformed address. The catch turns that into the same
    // DEVICE_NOT_FOUND reject as a missing adapter.
    val device = try {
      bluetoothAdapter()?.getRemoteDevice(normalizedAddress)
    } catch (error: Exception) {
      null
    }
    if (device == null) {
      sessionState.finishCleanup()
      promise.reject("DEVICE_NOT_FOUND", "无法恢复同一台设备的配网连接")
      return
    }

    resetSelection()
    scannedDevices.clear()
    scanResults.clear()
    // The candidate is also put into both maps, so selectDevice, inspectPrintDevice and
    // connectDevice can find this address as if it had been scanned.
    val candidate = ProvisioningCandidate(
      name = normalizedDeviceName,
      address = normalizedAddress,
      serviceUuid = ESP_PROVISIONING_SERVICE_UUID,
      deviceType = BLE_DEVICE_TYPE_WIFI_PROVISIONING,
      rssi = 0
    )
    scannedDevices[normalizedAddress] = device
    scanResults[normalizedAddress] = candidate
    selectedDevice = device
    selectedServiceUuid = candidate.serviceUuid
    selectedDeviceName = candidate.name
    selectedDeviceType = candidate.deviceType
    logEvent(
      sessionId,
      "claim_transition",
      "direct_provisioning_reconnect_prepared",
      details = mapOf("deviceName" to normalizedDeviceName)
    )
    promise.resolve(candidate.toMap())
  }

  @ReactMethod
  fun selectDevice(sessionId: String, address: String, promise: Promise) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "上一次连接已经结束")
      return
    }
    // Reaching SCANNING depends on sessionState.begin in scanDevices or prepareProvisioningDevice.
    // Calls made after connecting or inspecting are refused here.
    if (sessionState.state != NativeProvisioningState.SCANNING) {
      promise.reject("DEVICE_SELECTION_BUSY", "当前不能选择其他设备")
      return
    }
    val selected = scanResults[address]
    val device = scannedDevices[address]
    if (selected == null || device == null) {
      promise.reject("DEVICE_NOT_FOUND", "未找到该配网设备，请重新扫描")
      return
    }

    selectedDevice = device
    selectedServiceUuid = selected.serviceUuid
    selectedDeviceName = selected.name
    selectedDeviceType = selected.deviceType
    logEvent(
      sessionId,
      "device_selection",
      "device_selected",
      details = mapOf("deviceName" to selected.name)
    )
    promise.resolve(selected.toMap())
  }

  @ReactMethod
  fun inspectPrintDevice(sessionId: String, address: String, promise: Promise) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "当前设备扫描会话已经结束")
      return
    }
    bluetoothReadinessError()?.let { (code, message) ->
      promise.reject(code, message)
      return
    }

    val selected = scanResults[address]
    val device = scannedDevices[address]
    if (selected == null || device == null || selected.deviceType != BLE_DEVICE_TYPE_PRINT) {
      promise.reject("PRINT_DEVICE_NOT_FOUND", "未找到所选打印机，请重新扫描")
      return
    }
    // The transition is the last condition, so it runs only after the state and busy checks pass.
    // A refused transition is reported the same way as a busy inspection.
    if (
      sessionState.state != NativeProvisioningState.SCANNING ||
      inspectPrintPromise != null ||
      !sessionState.transition(sessionId, NativeProvisioningState.INSPECTING_PRINT_DEVICE)
    ) {
      promise.reject("PRINT_INSPECTION_BUSY", "正在读取打印机身份")
      return
    }

    selectedDevice = device
    selectedServiceUuid = selected.serviceUuid
    selectedDeviceName = selected.name
    selectedDeviceType = selected.deviceType
    inspectedPrintDeviceInfo = null
    inspectPrintPromise = promise
    logEvent(sessionId, "print_device_info", "inspection_started")

    // Any earlier handoff is closed before the reference is replaced, so the module holds at most
    // one print connection.
    printModeProvisioningHandoff?.close()
    val handoff = PrintModeProvisioningHandoff(reactContext.applicationContext, mainHandler)
    printModeProvisioningHandoff = handoff
    handoff.inspect(
      device,
      selected.name,
      object : PrintModeProvisioningHandoff.InspectionListener {
        override fun onSuccess(info: ProvisioningPrintDeviceInfo) {
          // A success is dropped when the session changed or the state left
          // INSPECTING_PRINT_DEVICE, for example after a disconnect during the inspection.
          if (!sessionState.isCurrent(sessionId) ||
            sessionState.state != NativeProvisioningState.INSPECTING_PRINT_DEVICE
          ) {
            return
          }
          val pending = inspectPrintPromise ?: return
          inspectPrintPromise = null
          inspectedPrintDeviceInfo = info
          // Adopting the claim id reported by the device lets a later cancel or sendClaim be
          // checked against it.
          activeProvisioningClaimId = info.claimId
          sessionState.transition(sessionId, NativeProvisioningState.PRINT_SESSION_READY)
          logEvent(
            sessionId,
            "print_device_info",
            "inspection_completed",
            details = mapOf(
              "protocolVersion" to info.protocolVersion,
              "printProtocolVersion" to info.printProtocolVersion,
              "provisioningFlowVersion" to (info.provisioningFlowVersion ?: 0),
              "wifiConfigured" to info.wifiConfigured,
              "provisioningActive" to info.provisioningActive
            )
          )
          pending.resolve(info.toWritableMap())
        }

        override fun onFailure(code: String, message: String) {
          // Unlike onSuccess, this path does not check the state; the waiting promise alone
          // decides whether the failure is still reported.
          if (!sessionState.isCurrent(sessionId)) return
          val pending = inspectPrintPromise ?: return
          inspectPrintPromise = null
          inspectedPrintDeviceInfo = null
          printModeProvisioningHandoff?.close()
          printModeProvisioningHandoff = null
          sessionState.transition(sessionId, NativeProvisioningState.SCANNING)
          logEvent(
            sessionId,
            "print_device_info",
            "inspection_failed",
            code = code,
            message = message
          )
          pending.reject(code, message)
        }
      }
    )
  }

  @ReactMethod
  fun startProvisioningClaim(
    sessionId: String,
    claimId: String,
    expectedDeviceId: String,
    promise: Promise
  ) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "当前打印蓝牙会话已经结束")
      return
    }
    val handoff = printModeProvisioningHandoff
    val deviceInfo = inspectedPrintDeviceInfo
    if (
      sessionState.state != NativeProvisioningState.PRINT_SESSION_READY ||
      startProvisioningClaimPromise != null ||
      handoff == null ||
      deviceInfo == null ||
      !sessionState.transition(sessionId, NativeProvisioningState.STARTING_PROVISIONING_CLAIM)
    ) {
      promise.reject("CLAIM_BUSY", "当前无法向打印机发送绑定凭证")
      return
    }
    // The identity read during inspection must equal the trimmed expectedDeviceId. A mismatch
    // rejects with DEVICE_IDENTITY_MISMATCH, and the session stays ready for another claim.
    if (deviceInfo.deviceId != expectedDeviceId.trim()) {
      sessionState.transition(sessionId, NativeProvisioningState.PRINT_SESSION_READY)
      promise.reject("DEVICE_IDENTITY_MISMATCH", "打印机身份与绑定凭证目标不一致")
      return
    }
    // normalizePrintClaimId both validates and normalizes. Its exception code goes straight to
    // JavaScript.
    val normalizedClaimId = try {
      normalizePrintClaimId(claimId)
    } catch (error: PrintModeProvisioningException) {
      sessionState.transition(sessionId, NativeProvisioningState.PRINT_SESSION_READY)
      promise.reject(error.code, error.message ?: "绑定凭证格式不正确")
      return
    }

    // The claim id is recorded before the device answers, so a cancelProvisioning made during
    // STARTING_PROVISIONING_CLAIM already matches this claim.
    activeProvisioningClaimId = normalizedClaimId
    startProvisioningClaimPromise = promise
    logEvent(sessionId, "device_claim", "print_claim_started")
    handoff.startClaim(
      claimId = normalizedClaimId,
      expectedDeviceId = expectedDeviceId,
      listener = object : PrintModeProvisioningHandoff.ClaimListener {
        override fun onSuccess(result: ProvisioningHandoffResult) {
          if (!sessionState.isCurrent(sessionId)) return
          val pending = startProvisioningClaimPromise ?: return
          startProvisioningClaimPromise = null
          activeProvisioningClaimId = result.claimId
          sessionState.transition(
            sessionId,
            NativeProvisioningState.WAITING_FOR_PROVISIONING_SERVICE
          )
          logEvent(
            sessionId,
            "device_claim",
            "print_claim_handoff_completed",
            details = mapOf(
              "state" to result.state,
              "security" to 1,
              "transport" to "ble"
            )
          )
          pending.resolve(result.toWritableMap())
        }

        override fun onFailure(code: String, message: String) {
          if (!sessionState.isCurrent(sessionId)) return
          val pending = startProvisioningClaimPromise ?: return
          startProvisioningClaimPromise = null
          // When a cancel is running, the cancel path owns the state. Otherwise the next state
          // depends on the print link: still connected returns to PRINT_SESSION_READY, while a
          // dropped link discards the inspection and returns to SCANNING.
          if (sessionState.state != NativeProvisioningState.CANCELLING_PROVISIONING) {
            sessionState.transition(
              sessionId,
              if (handoff.isConnected) {
                NativeProvisioningState.PRINT_SESSION_READY
              } else {
                inspectedPrintDeviceInfo = null
                NativeProvisioningState.SCANNING
              }
            )
          }
          logEvent(
            sessionId,
            "device_claim",
            "print_claim_failed",
            code = code,
            message = message
          )
          pending.reject(code, message)
        }
      }
    )
  }

  @ReactMethod
  fun cancelProvisioning(sessionId: String, claimId: String, promise: Promise) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "当前配网会话已经结束")
      return
    }
    if (cancelProvisioningPromise != null) {
      promise.reject("CANCEL_BUSY", "正在取消配网")
      return
    }
    val normalizedClaimId = try {
      normalizePrintClaimId(claimId)
    } catch (error: PrintModeProvisioningException) {
      promise.reject(error.code, error.message ?: "绑定凭证格式不正确")
      return
    }
    // With no active claim id, any well-formed id passes. Only a known, different id is refused.
    if (
      activeProvisioningClaimId != null &&
      activeProvisioningClaimId != normalizedClaimId
    ) {
      promise.reject("CLAIM_MISMATCH", "取消请求与当前配网凭证不一致")
      return
    }

    // previousState is captured before the transition. The route chosen below and the rollback on
    // an unavailable cancel both use the state the cancel interrupted.
    val previousState = sessionState.state
    if (!sessionState.transition(sessionId, NativeProvisioningState.CANCELLING_PROVISIONING)) {
      promise.reject("CANCEL_UNAVAILABLE", "当前没有可取消的配网连接")
      return
    }
    cancelProvisioningPromise = promise
    logEvent(sessionId, "cancellation", "cancel_requested")

    val handoffConnection = printModeProvisioningHandoff
    // Print route: success returns to PRINT_SESSION_READY without expecting a disconnect. Failure
    // falls back to PRINT_SESSION_READY or SCANNING, depending on whether the handoff is still
    // connected.
    if (
      handoffConnection?.isConnected == true &&
      previousState in setOf(
        NativeProvisioningState.PRINT_SESSION_READY,
        NativeProvisioningState.STARTING_PROVISIONING_CLAIM
      )
    ) {
      handoffConnection.cancelProvisioning(
        claimId = normalizedClaimId,
        listener = object : PrintModeProvisioningHandoff.CancelListener {
          override fun onSuccess(ack: CancelProvisioningAck) {
            completeCancelProvisioningSuccess(
              sessionId = sessionId,
              ack = ack,
              successState = NativeProvisioningState.PRINT_SESSION_READY,
              expectDeviceDisconnect = false
            )
          }

          override fun onFailure(code: String, message: String) {
            val fallbackState = if (handoffConnection.isConnected) {
              NativeProvisioningState.PRINT_SESSION_READY
            } else {
              NativeProvisioningState.SCANNING
            }
            completeCancelProvisioningFailure(
              sessionId = sessionId,
              code = code,
              message = message,
              failureState = fallbackState
            )
          }
        }
      )
      return
    }

    // ESP route. Without an ESP device, or from a state with nothing to cancel, the cancel is
    // undone before anything is sent.
    val device = provisionManager?.espDevice
    if (
      device == null ||
      previousState !in setOf(
        NativeProvisioningState.SESSION_READY,
        NativeProvisioningState.SCANNING_WIFI,
        NativeProvisioningState.PROVISIONING,
        NativeProvisioningState.WAITING_PROVISION_RESULT
      )
    ) {
      // The cancel promise field is cleared and the state restored to previousState, so the
      // interrupted operation's own promise and timeout keep running as before.
      cancelProvisioningPromise = null
      sessionState.transition(sessionId, previousState)
      promise.reject("CANCEL_UNAVAILABLE", "当前没有可取消的配网连接")
      return
    }

    // Building the request validates the claim id a second time for this transport. A failure here
    // also rolls back to previousState.
    val request = try {
      cancelProvisioningRequestBytes(normalizedClaimId)
    } catch (error: PrintModeProvisioningException) {
      cancelProvisioningPromise = null
      sessionState.transition(sessionId, previousState)
      promise.reject(error.code, error.message ?: "无法生成取消配网请求")
      return
    }
    // The failure state follows the interrupted state. From PROVISIONING or
    // WAITING_PROVISION_RESULT a failed cancel lands in WAITING_PROVISION_RESULT; from
    // SESSION_READY or SCANNING_WIFI it lands in SESSION_READY.
    val fallbackState = cancelProvisioningFallbackState(previousState)
    // The interrupted operation's promise is rejected with CANCELLED before the request is sent,
    // so only the cancel promise is still waiting.
    rejectOperationBeingCancelled(previousState)
    scheduleCancelProvisioningTimeout(sessionId, fallbackState)
    try {
      device.sendDataToCustomEndPoint(
        PROVISION_RESULT_ENDPOINT,
        request,
        object : ResponseListener {
          // An ack that fails parseCancelProvisioningAck is reported as a cancel failure. A valid
          // ack ends in SESSION_READY and arms an expected disconnect, so onDeviceConnectionEvent
          // treats the device's next drop as part of the cancellation and not as an error.
          override fun onSuccess(returnData: ByteArray) {
            if (!sessionState.isCurrent(sessionId)) return
            try {
              val ack = parseCancelProvisioningAck(returnData, normalizedClaimId)
              completeCancelProvisioningSuccess(
                sessionId = sessionId,
                ack = ack,
                successState = NativeProvisioningState.SESSION_READY,
                expectDeviceDisconnect = true
              )
            } catch (error: PrintModeProvisioningException) {
              completeCancelProvisioningFailure(
                sessionId = sessionId,
                code = error.code,
                message = error.message ?: "取消配网响应无效",
                failureState = fallbackState
              )
            } catch (error: Exception) {
              completeCancelProvisioningFailure(
                sessionId = sessionId,
                code = "CANCEL_ACK_INVALID",
                message = error.message ?: "取消配网响应无效",
                failureState = fallbackState
              )
            }
          }

          override fun onFailure(error: Exception) {
            completeCancelProvisioningFailure(
              sessionId = sessionId,
              code = "CANCEL_FAILED",
              message = error.message ?: "取消配网失败",
              failureState = fallbackState
            )
          }
        }
      )
    } catch (error: Exception) {
      completeCancelProvisioningFailure(
        sessionId = sessionId,
        code = "CANCEL_FAILED",
        message = error.message ?: "取消配网失败",
        failureState = fallbackState
      )
    }
  }

  @ReactMethod
  fun connectDevice(sessionId: String, promise: Promise) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "上一次连接已经结束")
      return
    }
    bluetoothReadinessError()?.let { (code, message) ->
      promise.reject(code, message)
      return
    }

    val device = selectedDevice
    val serviceUuid = selectedServiceUuid
    if (device == null || serviceUuid.isNullOrBlank()) {
      promise.reject("NO_DEVICE_SELECTED", "请先选择设备")
      return
    }
    // Print-type devices are kept off the direct ESP connection here. They go through
    // inspectPrintDevice and startProvisioningClaim instead.
    if (selectedDeviceType == BLE_DEVICE_TYPE_PRINT) {
      promise.reject("DEVICE_MODE_BLE_PRINT", "设备仍处于打印连接，请先完成 Claim 配网接力")
      return
    }
    if (
      sessionState.state != NativeProvisioningState.SCANNING ||
      connectPromise != null ||
      !sessionState.transition(sessionId, NativeProvisioningState.CONNECTING)
    ) {
      promise.reject("CONNECT_BUSY", "正在连接设备")
      return
    }

    connectPromise = promise
    logEvent(
      sessionId,
      "connection",
      "ble_connect_started",
      details = mapOf("deviceName" to (selectedDeviceName ?: ""))
    )
    // manager() may block a caller that is not on the main thread until the manager has been
    // created on the main looper.
    val espDevice = manager().createESPDevice(
      ESPConstants.TransportType.TRANSPORT_BLE,
      ESPConstants.SecurityType.SECURITY_1
    )
    espDevice.deviceName = selectedDeviceName
    espDevice.proofOfPossession = ""

    // The timeout checks connectPromise, so a connection event that settled the promise first
    // makes the timeout a no-op.
    connectTimeout = Runnable {
      if (sessionState.isCurrent(sessionId) && connectPromise != null) {
        connectPromise = null
        connectTimeout = null
        logEvent(
          sessionId,
          "connection",
          "ble_connect_failed",
          code = "CONNECT_TIMEOUT",
          message = "连接设备超时"
        )
        promise.reject("CONNECT_TIMEOUT", "连接设备超时，请靠近设备后重试")
      }
    }
    mainHandler.postDelayed(connectTimeout!!, CONNECT_TIMEOUT_MS)

    try {
      espDevice.connectBLEDevice(device, serviceUuid)
    } catch (error: Exception) {
      // A synchronous throw clears the timeout before rejecting, so the timeout cannot reject the
      // same promise again later.
      clearConnectTimeout()
      connectPromise?.reject("CONNECT_FAILED", error.message ?: "连接设备失败")
      connectPromise = null
      logEvent(
        sessionId,
        "connection",
        "ble_connect_failed",
        code = "CONNECT_FAILED",
        message = error.message
      )
    }
  }

  @ReactMethod
  fun getDeviceInfo(sessionId: String, promise: Promise) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "上一次连接已经结束")
      return
    }
    if (
      sessionState.state != NativeProvisioningState.SESSION_READY ||
      deviceInfoPromise != null ||
      !sessionState.transition(sessionId, NativeProvisioningState.READING_DEVICE_INFO)
    ) {
      promise.reject("DEVICE_INFO_BUSY", "当前不能读取设备身份")
      return
    }

    val device = manager().espDevice
    if (device == null) {
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      promise.reject("NO_CONNECTED_DEVICE", "请先连接设备")
      return
    }

    // The attempt counter is reset with the new promise, so retries from an earlier call do not
    // reduce this call's retry allowance.
    deviceInfoPromise = promise
    deviceInfoAttempt = 0
    logEvent(sessionId, "device_info", "device_info_started")
    // If the timeout fires between retries, it takes the promise, and the guard in the reposted
    // retry then stops the next request.
    deviceInfoTimeout = Runnable {
      if (sessionState.isCurrent(sessionId) && deviceInfoPromise != null) {
        deviceInfoPromise = null
        deviceInfoTimeout = null
        sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
        logEvent(
          sessionId,
          "device_info",
          "device_info_timeout",
          code = "DEVICE_INFO_TIMEOUT",
          message = "读取设备身份超时"
        )
        promise.reject("DEVICE_INFO_TIMEOUT", "读取设备身份超时，请确认设备处于配网模式")
      }
    }
    mainHandler.postDelayed(deviceInfoTimeout!!, DEVICE_INFO_TIMEOUT_MS)
    requestDeviceInfo(sessionId, device)
  }

  /**
   * Also re-entered by retries. The guard stops a retry that fires after the promise was settled
   * or the session changed.
   */
  private fun requestDeviceInfo(sessionId: String, device: ESPDevice) {
    if (!sessionState.isCurrent(sessionId) || deviceInfoPromise == null) return
    try {
      device.sendDataToCustomEndPoint(
        DEVICE_INFO_ENDPOINT,
        deviceInfoRequestBytes(),
        object : ResponseListener {
          override fun onSuccess(returnData: ByteArray) {
            if (!sessionState.isCurrent(sessionId)) return
            val pending = deviceInfoPromise ?: return
            deviceInfoPromise = null
            clearDeviceInfoTimeout()
            // The state returns to SESSION_READY before parsing, so a malformed response still
            // leaves the session able to run other steps.
            sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
            try {
              // Parsing receives the selected device name. Codes from ProvisionDeviceInfoException
              // pass through to JavaScript, and any other exception becomes INVALID_DEVICE_INFO.
              val info = parseProvisionDeviceInfo(returnData, selectedDeviceName)
              logEvent(
                sessionId,
                "device_info",
                "device_info_received",
                details = mapOf(
                  "protocolVersion" to info.protocolVersion,
                  "hasDeviceModel" to info.deviceModel.isNotEmpty(),
                  "hasHardwareVersion" to info.hardwareVersion.isNotEmpty(),
                  "attempt" to deviceInfoAttempt
                )
              )
              pending.resolve(info.toWritableMap())
            } catch (error: ProvisionDeviceInfoException) {
              logEvent(
                sessionId,
                "device_info",
                "device_info_failed",
                code = error.code,
                message = error.message
              )
              pending.reject(error.code, error.message ?: "设备身份不合法")
            } catch (error: Exception) {
              logEvent(
                sessionId,
                "device_info",
                "device_info_failed",
                code = "INVALID_DEVICE_INFO",
                message = error.message
              )
              pending.reject("INVALID_DEVICE_INFO", error.message ?: "设备身份不合法")
            }
          }

          override fun onFailure(error: Exception) {
            if (!sessionState.isCurrent(sessionId) || deviceInfoPromise == null) return
            // Only collision-like failures are retried. Once retryDeviceInfoAfterCollision returns
            // false, the same failure falls through to the normal reject below.
            if (
              isTransientBleWriteCollision(error.message) &&
              retryDeviceInfoAfterCollision(sessionId, device, error)
            ) {
              return
            }
            val pending = deviceInfoPromise
            deviceInfoPromise = null
            clearDeviceInfoTimeout()
            sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
            logEvent(
              sessionId,
              "device_info",
              "device_info_failed",
              code = "DEVICE_INFO_FAILED",
              message = error.message,
              details = mapOf("attempt" to deviceInfoAttempt)
            )
            pending?.reject("DEVICE_INFO_FAILED", error.message ?: "读取设备身份失败")
          }
        }
      )
    } catch (error: Exception) {
      if (
        isTransientBleWriteCollision(error.message) &&
        retryDeviceInfoAfterCollision(sessionId, device, error)
      ) {
        return
      }
      val pending = deviceInfoPromise
      deviceInfoPromise = null
      clearDeviceInfoTimeout()
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      logEvent(
        sessionId,
        "device_info",
        "device_info_failed",
        code = "DEVICE_INFO_FAILED",
        message = error.message
      )
      pending?.reject("DEVICE_INFO_FAILED", error.message ?: "读取设备身份失败")
    }
  }

  /**
   * Returns false to stop retrying, and true once a retry has been scheduled.
   */
  private fun retryDeviceInfoAfterCollision(
    sessionId: String,
    device: ESPDevice,
    error: Exception
  ): Boolean {
    // The delay is chosen from the attempt count before it is increased. For example, the first
    // collision asks for attempt 0's delay and logs attempt 1.
    val delayMs = deviceInfoRetryDelayFor(deviceInfoAttempt) ?: return false
    deviceInfoAttempt += 1
    logEvent(
      sessionId,
      "device_info",
      "device_info_write_collision_retry",
      code = "DEVICE_INFO_WRITE_COLLISION",
      message = error.message,
      details = mapOf("attempt" to deviceInfoAttempt, "delayMs" to delayMs)
    )
    mainHandler.postDelayed(
      {
        if (!sessionState.isCurrent(sessionId) || deviceInfoPromise == null) return@postDelayed
        requestDeviceInfo(sessionId, device)
      },
      delayMs
    )
    return true
  }

  @ReactMethod
  fun sendClaim(
    sessionId: String,
    claimId: String,
    expectedDeviceId: String,
    promise: Promise
  ) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "上一次连接已经结束")
      return
    }
    if (
      sessionState.state != NativeProvisioningState.SESSION_READY ||
      claimRequestSlot.isOccupied() ||
      !sessionState.transition(sessionId, NativeProvisioningState.SENDING_CLAIM)
    ) {
      promise.reject("CLAIM_BUSY", "当前不能写入设备绑定凭证")
      return
    }

    // claimRequestBytes validates the claim id. Its exception's code and message are passed
    // straight to JavaScript.
    val message = try {
      claimRequestBytes(claimId)
    } catch (error: ProvisioningClaimException) {
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      promise.reject(error.code, error.message)
      return
    }
    // The trimmed, lowercased form is compared with the active claim id. For example, " AB12 " is
    // compared as "ab12".
    val normalizedClaimId = claimId.trim().lowercase()
    if (activeProvisioningClaimId != null && activeProvisioningClaimId != normalizedClaimId) {
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      promise.reject("CLAIM_MISMATCH", "绑定请求与当前配网凭证不一致")
      return
    }

    val device = manager().espDevice
    if (device == null) {
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      promise.reject("NO_CONNECTED_DEVICE", "请先连接设备")
      return
    }

    // begin can still refuse after isOccupied returned false. That case is handled like any other
    // CLAIM_BUSY.
    val request = claimRequestSlot.begin(promise) ?: run {
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      promise.reject("CLAIM_BUSY", "当前不能写入设备绑定凭证")
      return
    }
    logEvent(sessionId, "device_claim", "claim_send_started")
    // The timeout keeps its own request reference, so it only fires for this claim and cannot take
    // a newer request out of the slot.
    request.timeout = Runnable {
      if (!sessionState.isCurrent(sessionId)) return@Runnable
      val timedOut = claimRequestSlot.takeIfOwner(request) ?: return@Runnable
      timedOut.timeout = null
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      logEvent(
        sessionId,
        "device_claim",
        "claim_send_failed",
        code = "CLAIM_TIMEOUT",
        message = "写入设备绑定凭证超时"
      )
      timedOut.value.reject(
        "CLAIM_TIMEOUT",
        "写入设备绑定凭证超时，请确认设备仍处于配网模式"
      )
    }
    mainHandler.postDelayed(request.timeout!!, CLAIM_TIMEOUT_MS)
    try {
      device.sendDataToCustomEndPoint(
        TANPAPER_CLAIM_ENDPOINT,
        message,
        object : ResponseListener {
          override fun onSuccess(returnData: ByteArray) {
            // takeIfOwner returns the request only to the first of the four completing paths, so
            // only that path settles the promise.
            val active = claimRequestSlot.takeIfOwner(request) ?: return
            clearClaimTimeout(active)
            if (!sessionState.isCurrent(sessionId)) {
              active.value.reject("STALE_SESSION", "上一次连接已经结束")
              return
            }
            sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
            try {
              val response = parseClaimResponse(returnData, expectedDeviceId)
              // The claim id becomes active only after the response parses and matches
              // expectedDeviceId.
              activeProvisioningClaimId = normalizedClaimId
              logEvent(sessionId, "device_claim", "claim_send_completed")
              active.value.resolve(response.toWritableMap())
            } catch (error: ProvisioningClaimException) {
              logEvent(
                sessionId,
                "device_claim",
                "claim_send_failed",
                code = error.code,
                message = error.message
              )
              active.value.reject(error.code, error.message)
            } catch (error: Exception) {
              logEvent(
                sessionId,
                "device_claim",
                "claim_send_failed",
                code = "CLAIM_RESPONSE_INVALID",
                message = error.message
              )
              active.value.reject("CLAIM_RESPONSE_INVALID", error.message ?: "Claim 响应不合法")
            }
          }

          override fun onFailure(error: Exception) {
            val active = claimRequestSlot.takeIfOwner(request) ?: return
            clearClaimTimeout(active)
            if (!sessionState.isCurrent(sessionId)) {
              active.value.reject("STALE_SESSION", "上一次连接已经结束")
              return
            }
            sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
            logEvent(
              sessionId,
              "device_claim",
              "claim_send_failed",
              code = "CLAIM_SEND_FAILED",
              message = error.message
            )
            active.value.reject("CLAIM_SEND_FAILED", error.message ?: "写入设备绑定凭证失败")
          }
        }
      )
    } catch (error: Exception) {
      val active = claimRequestSlot.takeIfOwner(request) ?: return
      clearClaimTimeout(active)
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      logEvent(
        sessionId,
        "device_claim",
        "claim_send_failed",
        code = "CLAIM_SEND_FAILED",
        message = error.message
      )
      active.value.reject("CLAIM_SEND_FAILED", error.message ?: "写入设备绑定凭证失败")
    }
  }

  @ReactMethod
  fun scanWifiNetworks(sessionId: String, promise: Promise) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "上一次连接已经结束")
      return
    }
    if (
      sessionState.state != NativeProvisioningState.SESSION_READY ||
      wifiScanPromise != null ||
      !sessionState.transition(sessionId, NativeProvisioningState.SCANNING_WIFI)
    ) {
      promise.reject("WIFI_SCAN_BUSY", "正在扫描 Wi-Fi")
      return
    }

    val device = manager().espDevice
    if (device == null) {
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      promise.reject("NO_CONNECTED_DEVICE", "请先连接设备")
      return
    }

    // The promise is stored before the scan starts, so a callback that fires synchronously inside
    // scanNetworks still finds it.
    wifiScanPromise = promise
    logEvent(sessionId, "wifi_scan", "wifi_scan_started")
    wifiScanTimeout = Runnable {
      if (sessionState.isCurrent(sessionId) && wifiScanPromise != null) {
        wifiScanPromise = null
        wifiScanTimeout = null
        sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
        logEvent(
          sessionId,
          "wifi_scan",
          "wifi_scan_failed",
          code = "WIFI_SCAN_TIMEOUT",
          message = "扫描 Wi-Fi 超时"
        )
        promise.reject("WIFI_SCAN_TIMEOUT", "扫描 Wi-Fi 超时，请靠近设备后重试")
      }
    }
    mainHandler.postDelayed(wifiScanTimeout!!, WIFI_SCAN_TIMEOUT_MS)
    try {
      // Both callbacks check the session and the pending promise, so a list that arrives after the
      // timeout is discarded.
      device.scanNetworks(object : WiFiScanListener {
        override fun onWifiListReceived(wifiList: ArrayList<WiFiAccessPoint>) {
          if (!sessionState.isCurrent(sessionId) || wifiScanPromise == null) return
          val pending = wifiScanPromise ?: return
          wifiScanPromise = null
          clearWifiScanTimeout()
          sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
          logEvent(
            sessionId,
            "wifi_scan",
            "wifi_scan_completed",
            details = mapOf("networkCount" to wifiList.size)
          )
          pending.resolve(
            wifiListToArray(wifiList)
          )
        }

        override fun onWiFiScanFailed(error: Exception) {
          if (!sessionState.isCurrent(sessionId) || wifiScanPromise == null) return
          val pending = wifiScanPromise ?: return
          wifiScanPromise = null
          clearWifiScanTimeout()
          sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
          logEvent(
            sessionId,
            "wifi_scan",
            "wifi_scan_failed",
            code = "WIFI_SCAN_FAILED",
            message = error.message
          )
          pending.reject("WIFI_SCAN_FAILED", error.message ?: "获取 Wi-Fi 列表失败")
        }
      })
    } catch (error: Exception) {
      clearWifiScanTimeout()
      wifiScanPromise?.reject("WIFI_SCAN_FAILED", error.message ?: "获取 Wi-Fi 列表失败")
      wifiScanPromise = null
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      logEvent(
        sessionId,
        "wifi_scan",
        "wifi_scan_failed",
        code = "WIFI_SCAN_FAILED",
        message = error.message
      )
    }
  }

  @ReactMethod
  fun provision(sessionId: String, ssid: String, password: String, promise: Promise) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "上一次连接已经结束")
      return
    }
    // Only the SSID is trimmed. An SSID of only spaces is refused, and the password is passed on
    // unchanged.
    val trimmedSsid = ssid.trim()
    if (trimmedSsid.isEmpty()) {
      promise.reject("SSID_EMPTY", "请选择 Wi-Fi")
      return
    }
    if (
      sessionState.state != NativeProvisioningState.SESSION_READY ||
      provisionPromise != null ||
      !sessionState.transition(sessionId, NativeProvisioningState.PROVISIONING)
    ) {
      promise.reject("PROVISION_BUSY", "正在配网")
      return
    }

    val device = manager().espDevice
    if (device == null) {
      sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
      promise.reject("NO_CONNECTED_DEVICE", "请先连接设备")
      return
    }

    provisionPromise = promise
    logEvent(
      sessionId,
      "provisioning",
      "provision_started",
      details = mapOf("ssidLength" to trimmedSsid.length)
    )
    // The 40-second timeout rejects only when no callback has taken the promise first.
    provisionTimeout = Runnable {
      if (sessionState.isCurrent(sessionId) && provisionPromise != null) {
        provisionPromise = null
        provisionTimeout = null
        logEvent(
          sessionId,
          "provisioning",
          "provision_result",
          code = "PROVISION_TIMEOUT",
          message = "等待设备联网超时"
        )
        promise.reject("PROVISION_TIMEOUT", "等待设备连接 Wi-Fi 超过 40 秒")
      }
    }
    mainHandler.postDelayed(provisionTimeout!!, PROVISION_TIMEOUT_MS)
    try {
      device.provision(trimmedSsid, password, object : ProvisionListener {
        override fun createSessionFailed(error: Exception) {
          logEvent(
            sessionId,
            "security_session",
            "security_session_failed",
            code = "SESSION_FAILED",
            message = error.message
          )
          rejectProvision(
            sessionId,
            "SESSION_FAILED",
            error.message ?: "建立配网会话失败"
          )
        }

        override fun wifiConfigSent() {
          // Recording the send lets wifiConfigApplyFailed tell a failure after sending apart from
          // a failure before it.
          sessionState.markWifiConfigSent(sessionId)
          logEvent(sessionId, "provisioning", "wifi_config_sent")
        }

        override fun wifiConfigFailed(error: Exception) {
          rejectProvision(
            sessionId,
            "WIFI_CONFIG_FAILED",
            error.message ?: "发送 Wi-Fi 信息失败"
          )
        }

        override fun wifiConfigApplied() {
          sessionState.markWifiConfigApplied(sessionId)
          logEvent(sessionId, "provisioning", "wifi_config_applied")
          resolveCredentialsAccepted(sessionId, "wifi_config_applied")
        }

        override fun wifiConfigApplyFailed(error: Exception) {
          // Once the config has been sent, an apply failure counts as acceptance, and the outcome
          // is left for getProvisionResult to read.
          if (sessionState.hasWifiConfigSent(sessionId)) {
            logEvent(
              sessionId,
              "provisioning",
              "wifi_config_apply_failed_after_send_ignored",
              code = "WIFI_APPLY_FAILED",
              message = error.message
            )
            resolveCredentialsAccepted(
              sessionId,
              "wifi_config_sent_apply_response_invalid"
            )
          } else {
            rejectProvision(
              sessionId,
              "WIFI_APPLY_FAILED",
              error.message ?: "应用 Wi-Fi 配置失败"
            )
          }
        }

        override fun provisioningFailedFromDevice(reason: ESPConstants.ProvisionFailureReason) {
          rejectProvision(
            sessionId,
            when (reason) {
              ESPConstants.ProvisionFailureReason.AUTH_FAILED -> "AUTH_ERROR"
              ESPConstants.ProvisionFailureReason.NETWORK_NOT_FOUND -> "AP_NOT_FOUND"
              ESPConstants.ProvisionFailureReason.DEVICE_DISCONNECTED ->
                "DEVICE_DISCONNECTED"
              ESPConstants.ProvisionFailureReason.UNKNOWN -> "PROVISIONING_TIMEOUT"
            },
            provisionFailureMessage(reason)
          )
        }

        override fun deviceProvisioningSuccess() {
          resolveCredentialsAccepted(sessionId, "espressif_provision_success")
        }

        override fun onProvisioningFailed(error: Exception) {
          rejectProvision(
            sessionId,
            "PROVISION_FAILED",
            error.message ?: "配网失败"
          )
        }
      })
    } catch (error: Exception) {
      rejectProvision(
        sessionId,
        "PROVISION_FAILED",
        error.message ?: "配网失败"
      )
    }
  }

  @ReactMethod
  fun getProvisionResult(sessionId: String, promise: Promise) {
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "上一次连接已经结束")
      return
    }
    // Example: right after provision resolved on credentials accepted, provisionPromise is null,
    // so a read in the PROVISIONING state is allowed.
    val canReadResult =
      sessionState.state == NativeProvisioningState.WAITING_PROVISION_RESULT ||
        sessionState.state == NativeProvisioningState.SESSION_READY ||
        (
          sessionState.state == NativeProvisioningState.PROVISIONING &&
            provisionPromise == null
          )
    if (!canReadResult) {
      promise.reject("PROVISION_RESULT_BUSY", "当前不能读取配网结果")
      return
    }
    if (provisionResultPromise != null) {
      promise.reject("PROVISION_RESULT_BUSY", "正在读取配网结果")
      return
    }

    val device = manager().espDevice
    if (device == null) {
      promise.reject("NO_CONNECTED_DEVICE", "请先连接设备")
      return
    }

    provisionResultPromise = promise
    logEvent(sessionId, "provision_result", "provision_result_requested")
    provisionResultTimeout = Runnable {
      if (sessionState.isCurrent(sessionId) && provisionResultPromise != null) {
        provisionResultPromise = null
        provisionResultTimeout = null
        logEvent(
          sessionId,
          "provision_result",
          "provision_result_failed",
          code = "PROVISIONING_TIMEOUT",
          message = "读取配网结果超时"
        )
        promise.reject("PROVISIONING_TIMEOUT", "读取配网结果超时")
      }
    }
    mainHandler.postDelayed(provisionResultTimeout!!, PROVISION_RESULT_TIMEOUT_MS)
    try {
      device.sendDataToCustomEndPoint(
        PROVISION_RESULT_ENDPOINT,
        provisionResultRequestBytes(),
        object : ResponseListener {
          override fun onSuccess(returnData: ByteArray) {
            val pending = provisionResultPromise ?: return
            provisionResultPromise = null
            clearProvisionResultTimeout()
            // The promise is taken before the session check, so even a stale response settles it,
            // with STALE_SESSION.
            if (!sessionState.isCurrent(sessionId)) {
              pending.reject("STALE_SESSION", "上一次连接已经结束")
              return
            }
            try {
              val result = parseProvisionResult(returnData)
              sessionState.markCredentialRetryResult(
                candidate = sessionId,
                resultState = result.status,
                retryable = result.retryable,
                errorCode = result.errorCode
              )
              logEvent(
                sessionId,
                "provision_result",
                "provision_result_received",
                details = mapOf(
                  "status" to result.status,
                  "stage" to result.stage,
                  "retryable" to result.retryable
                )
              )
              pending.resolve(result.toWritableMap())
            } catch (error: ProvisionResultException) {
              logEvent(
                sessionId,
                "provision_result",
                "provision_result_failed",
                code = error.code,
                message = error.message
              )
              pending.reject(error.code, error.message)
            } catch (error: Exception) {
              pending.reject("INVALID_PROVISION_RESULT", error.message ?: "配网结果不合法")
            }
          }

          override fun onFailure(error: Exception) {
            val pending = provisionResultPromise ?: return
            provisionResultPromise = null
            clearProvisionResultTimeout()
            if (!sessionState.isCurrent(sessionId)) {
              pending.reject("STALE_SESSION", "上一次连接已经结束")
              return
            }
            logEvent(
              sessionId,
              "provision_result",
              "provision_result_failed",
              code = "PROVISION_RESULT_FAILED",
              message = error.message
            )
            pending.reject("PROVISION_RESULT_FAILED", error.message ?: "读取配网结果失败")
          }
        }
      )
    } catch (error: Exception) {
      clearProvisionResultTimeout()
      provisionResultPromise?.reject(
        "PROVISION_RESULT_FAILED",
        error.message ?: "读取配网结果失败"
      )
      provisionResultPromise = null
    }
  }

  @ReactMethod
  fun disconnect(sessionId: String, promise: Promise) {
    // This runs before the session check, so disconnect after cleanup succeeds even with a
    // sessionId that no longer matches.
    if (sessionState.state == NativeProvisioningState.IDLE) {
      promise.resolve(successMap("连接已清理"))
      return
    }
    if (!sessionState.isCurrent(sessionId)) {
      promise.reject("STALE_SESSION", "不能清理另一轮正在进行的连接")
      return
    }

    // The promise is queued before the branch below, so a retried call during DISCONNECTING
    // resolves together with the first.
    cleanupPromises += promise
    if (sessionState.state == NativeProvisioningState.DISCONNECTING) {
      logEvent(sessionId, "cleanup", "cleanup_disconnect_retried")
      disconnectQuietly()
      scheduleCleanupTimeout(sessionId)
      return
    }

    val previousState = sessionState.state
    // True while scanning, when a print-type device is selected, in one of the four print-handoff
    // states, or in WAITING_PROVISION_RESULT when shouldHandoffProvisioningOnDisconnect returns
    // true. In those cases cleanup does not wait for a disconnect event.
    val closesPrintTransport = previousState == NativeProvisioningState.SCANNING ||
      selectedDeviceType == BLE_DEVICE_TYPE_PRINT ||
      (
        previousState == NativeProvisioningState.WAITING_PROVISION_RESULT &&
          sessionState.shouldHandoffProvisioningOnDisconnect(sessionId)
      ) ||
      previousState in setOf(
        NativeProvisioningState.INSPECTING_PRINT_DEVICE,
        NativeProvisioningState.PRINT_SESSION_READY,
        NativeProvisioningState.STARTING_PROVISIONING_CLAIM,
        NativeProvisioningState.WAITING_FOR_PROVISIONING_SERVICE
      )
    // beginCleanup runs before rejectInFlight and disconnectQuietly. The disconnect event they
    // trigger then sees DISCONNECTING and is read as the expected end of cleanup.
    sessionState.beginCleanup(sessionId)
    logEvent(
      sessionId,
      "cleanup",
      "cleanup_started",
      details = mapOf("previousState" to previousState.wireName)
    )
    rejectInFlight("DISCONNECTED", "已断开设备连接")
    stopBleScanQuietly()
    printModeProvisioningHandoff?.close()
    disconnectQuietly()

    // Otherwise the module stays in DISCONNECTING until the disconnect event or the cleanup
    // timeout calls finishCleanup.
    if (closesPrintTransport) {
      finishCleanup("native_connection_closed")
    } else {
      scheduleCleanupTimeout(sessionId)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onDeviceConnectionEvent(event: DeviceConnectionEvent) {
    val sessionId = sessionState.sessionId ?: return
    when (event.eventType) {
      ESPConstants.EVENT_DEVICE_CONNECTED -> {
        // A connect event counts only while CONNECTING with a waiting promise, so a connection
        // that completes after the timeout is ignored.
        if (sessionState.state == NativeProvisioningState.CONNECTING && connectPromise != null) {
          val pending = connectPromise!!
          connectPromise = null
          clearConnectTimeout()
          sessionState.transition(sessionId, NativeProvisioningState.SESSION_READY)
          logEvent(sessionId, "connection", "ble_connected")
          logEvent(
            sessionId,
            "security_session",
            "security_session_ready"
          )
          pending.resolve(successMap("设备已连接"))
        }
      }
      // Rejects any waiting connect promise and cancels its timeout. Without a waiting promise
      // only the log line is written.
      ESPConstants.EVENT_DEVICE_CONNECTION_FAILED -> {
        val pending = connectPromise
        connectPromise = null
        clearConnectTimeout()
        logEvent(
          sessionId,
          "connection",
          "ble_connect_failed",
          code = "CONNECT_FAILED",
          message = "连接设备失败"
        )
        pending?.reject("CONNECT_FAILED", "连接设备失败")
      }
      // A disconnect has four readings. While scanning no ESP link is open, so it is a late event
      // from a link an earlier session closed and is ignored. During DISCONNECTING it is the
      // expected end of cleanup. After a cancel acknowledgement that asked for a device
      // disconnect, it is consumed once as the expected drop. Anything else is unexpected and
      // rejects all in-flight work.
      ESPConstants.EVENT_DEVICE_DISCONNECTED -> {
        if (sessionState.state == NativeProvisioningState.SCANNING) return
        if (sessionState.state == NativeProvisioningState.DISCONNECTING) {
          logEvent(
            sessionId,
            "connection",
            "ble_disconnected_expected"
          )
          finishCleanup("native_disconnected")
        } else if (sessionState.consumeExpectedCancellationDisconnect(sessionId)) {
          logEvent(
            sessionId,
            "connection",
            "ble_disconnected_after_cancellation"
          )
          finishCleanup("cancelled_disconnect")
        } else {
          // The code and log event tell a drop after credentials apart from a plain drop. Both
          // reject all in-flight work and finish cleanup, which resolves any queued disconnect
          // promises.
          val useCredentialHandoffCode = sessionState.shouldHandoffProvisioningOnDisconnect(sessionId)
          val code = if (useCredentialHandoffCode) {
            "DEVICE_DISCONNECTED_AFTER_CREDENTIALS"
          } else {
            "DEVICE_DISCONNECTED"
          }
          val message = if (useCredentialHandoffCode) {
            "Wi-Fi 凭据已确认后蓝牙连接断开"
          } else {
            "蓝牙连接断开，请重新连接设备"
          }
          logEvent(
            sessionId,
            "connection",
            if (useCredentialHandoffCode) {
              "ble_disconnected_after_credentials"
            } else {
              "ble_disconnected_unexpected"
            },
            code = code,
            message = message
          )
          rejectInFlight(code, message)
          finishCleanup(if (useCredentialHandoffCode) "disconnected_after_credentials" else "unexpected_disconnect")
        }
      }
    }
  }

  /**
   * Returns the first failed check as a code and message pair, or null when Bluetooth is ready.
   * Checks run in order: Bluetooth service, adapter, permissions, then whether the adapter is
   * enabled.
   */
  private fun bluetoothReadinessError(): Pair<String, String>? {
    val manager = reactContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
      ?: return "BLUETOOTH_UNAVAILABLE" to "当前手机不支持蓝牙"
    val adapter = manager.adapter ?: return "BLUETOOTH_UNAVAILABLE" to "当前手机不支持蓝牙"
    // Android 12 and later need both nearby-device permissions. Earlier versions need fine
    // location for BLE scanning.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (
        ActivityCompat.checkSelfPermission(
          reactContext,
          Manifest.permission.BLUETOOTH_SCAN
        ) != PackageManager.PERMISSION_GRANTED ||
        ActivityCompat.checkSelfPermission(
          reactContext,
          Manifest.permission.BLUETOOTH_CONNECT
        ) != PackageManager.PERMISSION_GRANTED
      ) {
        return "MISSING_BLUETOOTH_PERMISSION" to "请允许附近设备权限"
      }
    } else if (
      ActivityCompat.checkSelfPermission(
        reactContext,
        Manifest.permission.ACCESS_FINE_LOCATION
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      return "MISSING_LOCATION_PERMISSION" to "请允许定位权限用于蓝牙搜索"
    }
    if (!adapter.isEnabled) {
      return "BLUETOOTH_OFF" to "请先开启手机蓝牙"
    }
    return null
  }

  /**
   * Returns null instead of reading the name when BLUETOOTH_CONNECT is missing on Android 12 or
   * later, because BluetoothDevice.name needs that permission there.
   */
  @SuppressLint("MissingPermission")
  private fun bluetoothDeviceName(device: BluetoothDevice): String? {
    if (
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
      ActivityCompat.checkSelfPermission(
        reactContext,
        Manifest.permission.BLUETOOTH_CONNECT
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      return null
    }
    return device.name
  }

  /**
   * Starts an unfiltered, low-latency platform scan and leaves filtering to
   * ingestPlatformScanResult. Any failure to start, and a later onScanFailed, rejects the search
   * through rejectSearch, which also stops the scan and clears the timeout.
   */
  private fun startPlatformDeviceScan(sessionId: String) {
    val adapter = bluetoothAdapter()
    val scanner = adapter?.bluetoothLeScanner
    if (adapter == null || !adapter.isEnabled || scanner == null) {
      rejectSearch(sessionId, "BLUETOOTH_OFF", "请先开启手机蓝牙")
      return
    }

    val callback = object : ScanCallback() {
      override fun onScanResult(callbackType: Int, result: ScanResult) {
        ingestPlatformScanResult(sessionId, result)
      }

      override fun onBatchScanResults(results: MutableList<ScanResult>) {
        results.forEach { ingestPlatformScanResult(sessionId, it) }
      }

      override fun onScanFailed(errorCode: Int) {
        if (sessionState.isCurrent(sessionId)) {
          rejectSearch(
            sessionId,
            "BLE_SCAN_FAILED",
            "搜索蓝牙设备失败 ($errorCode)"
          )
        }
      }
    }
    deviceScanCallback = callback
    val settings = ScanSettings.Builder()
      .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
      .build()
    // With an empty filter list the platform reports every advertiser. classifyV2Advertisement
    // decides which ones are kept.
    val filters: List<ScanFilter> = emptyList()
    try {
      if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        ActivityCompat.checkSelfPermission(
          reactContext,
          Manifest.permission.BLUETOOTH_SCAN
        ) != PackageManager.PERMISSION_GRANTED
      ) {
        rejectSearch(sessionId, "MISSING_BLUETOOTH_PERMISSION", "请允许附近设备权限")
        return
      }
      scanner.startScan(filters, settings, callback)
      logEvent(sessionId, "device_scan", "platform_scan_started")
    } catch (error: Exception) {
      rejectSearch(sessionId, "BLE_SCAN_FAILED", error.message ?: "搜索蓝牙设备失败")
    }
  }

  /**
   * Drops results once the search has settled or the session has changed, so late scan callbacks
   * do not refill the maps.
   */
  private fun ingestPlatformScanResult(sessionId: String, result: ScanResult) {
    if (!sessionState.isCurrent(sessionId) || searchPromise == null) return
    val device = result.device ?: return
    // The advertised name is used first and the device's cached name second. A device with neither
    // is skipped.
    val name = result.scanRecord?.deviceName ?: bluetoothDeviceName(device) ?: return
    val advertisedServiceUuids = result.scanRecord
      ?.serviceUuids
      ?.map { it.toString() }
      ?: emptyList()
    val classification = classifyV2Advertisement(name, advertisedServiceUuids) ?: return
    upsertScanCandidate(sessionId, device, name.trim(), classification, result.rssi)
  }

  /**
   * A new address is always added and logged. A known address is replaced only when
   * shouldReplaceScanCandidate accepts the new classification and rssi over the stored pair;
   * otherwise the first entry stays.
   */
  private fun upsertScanCandidate(
    sessionId: String,
    device: BluetoothDevice,
    name: String,
    classification: BleDeviceClassification,
    rssi: Int
  ) {
    // A BleDeviceClassification is rebuilt from the stored candidate, so the old and new entries
    // are compared in the same form.
    scanResults[device.address]?.let { existing ->
      val existingClassification = BleDeviceClassification(
        deviceType = existing.deviceType,
        serviceUuid = existing.serviceUuid
      )
      if (!shouldReplaceScanCandidate(existingClassification, existing.rssi, classification, rssi)) {
        return
      }
    }

    scannedDevices[device.address] = device
    scanResults[device.address] = ProvisioningCandidate(
      name = name,
      address = device.address,
      serviceUuid = classification.serviceUuid,
      deviceType = classification.deviceType,
      rssi = rssi
    )
    logEvent(
      sessionId,
      "device_scan",
      "device_found",
      details = mapOf(
        "deviceName" to name,
        "deviceType" to classification.deviceType,
        "rssi" to rssi
      )
    )
  }

  /**
   * Runs from the scan timeout. It takes the search promise, stops the scan and resolves with
   * every candidate gathered so far, which may be an empty array.
   */
  private fun resolveDeviceScan(sessionId: String) {
    if (!sessionState.isCurrent(sessionId)) return
    val pending = searchPromise ?: return
    searchPromise = null
    clearScanTimeout()
    stopBleScanQuietly()
    // Print devices come first, then each group is sorted by name. For example, print "P-b", Wi‑Fi
    // "W-a" and print "P-a" are returned as P-a, P-b, W-a.
    val devices = scanResults.values.sortedWith(
      compareByDescending<ProvisioningCandidate> { it.deviceType == BLE_DEVICE_TYPE_PRINT }
        .thenBy { it.name }
    )
    val printCount = devices.count { it.deviceType == BLE_DEVICE_TYPE_PRINT }
    val provisioningCount = devices.count {
      it.deviceType == BLE_DEVICE_TYPE_WIFI_PROVISIONING
    }
    logEvent(
      sessionId,
      "device_scan",
      "scan_completed",
      details = mapOf(
        "deviceCount" to devices.size,
        "blePrintCount" to printCount,
        "wifiProvisioningCount" to provisioningCount
      )
    )
    val result = Arguments.createArray()
    devices.forEach { result.pushMap(it.toMap()) }
    pending.resolve(result)
  }

  /**
   * Settles the search only if it is still waiting, so a scan failure reported after the timeout
   * has no effect.
   */
  private fun rejectSearch(sessionId: String, code: String, message: String) {
    if (!sessionState.isCurrent(sessionId)) return
    val pending = searchPromise ?: return
    searchPromise = null
    clearScanTimeout()
    stopBleScanQuietly()
    logEvent(sessionId, "device_scan", "scan_failed", code = code, message = message)
    pending.reject(code, message)
  }

  /**
   * Runs when the React instance is torn down. It rejects all in-flight work with
   * MODULE_INVALIDATED, disconnects, and resets the session through finishCleanup, which also
   * resolves queued disconnect promises. It then unregisters from EventBus before the base class
   * runs.
   */
  override fun invalidate() {
    logEvent(sessionState.sessionId ?: "", "cleanup", "module_invalidated")
    rejectInFlight("MODULE_INVALIDATED", "配网模块已释放")
    stopBleScanQuietly()
    disconnectQuietly()
    finishCleanup("module_invalidated")
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
    super.invalidate()
  }

  private fun bluetoothAdapter(): BluetoothAdapter? {
    val manager =
      reactContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    return manager?.adapter
  }

  /**
   * Drops blank names, sorts the strongest signal first, then numbers scanId by position after
   * sorting. For example, rssi -70, -40 and -55 become wifi-0 at -40, wifi-1 at -55 and wifi-2 at
   * -70.
   */
  private fun wifiListToArray(wiFiList: ArrayList<WiFiAccessPoint>): WritableArray {
    val result = Arguments.createArray()
    wiFiList
      .filter { !it.wifiName.isNullOrBlank() }
      .sortedByDescending { it.rssi }
      .forEachIndexed { index, network ->
      val item = Arguments.createMap()
      item.putString("scanId", "wifi-$index")
      item.putString("ssid", network.wifiName.trim())
      item.putInt("rssi", network.rssi)
      item.putInt("security", network.security)
      // A network counts as open only when its security value is 0.
      item.putBoolean("open", network.security == 0)
      result.pushMap(item)
    }
    return result
  }

  private fun provisionFailureMessage(reason: ESPConstants.ProvisionFailureReason): String {
    return when (reason) {
      ESPConstants.ProvisionFailureReason.AUTH_FAILED -> "Wi-Fi 密码错误，请重新输入"
      ESPConstants.ProvisionFailureReason.NETWORK_NOT_FOUND -> "未找到该 Wi-Fi，请确认路由器已开启 2.4GHz 网络"
      ESPConstants.ProvisionFailureReason.DEVICE_DISCONNECTED -> "配网结果确认前蓝牙连接断开"
      ESPConstants.ProvisionFailureReason.UNKNOWN -> "配网失败，请重试"
    }
  }

  /**
   * Settles a failed provision: the log keeps the raw code, while the retry event and userInfo
   * carry the public code. Example: AUTH_FAILED is logged as AUTH_FAILED, rejected with code
   * AUTH_FAILED, and carries AUTH_ERROR in userInfo and in the emitted event.
   */
  private fun rejectProvision(sessionId: String, code: String, message: String) {
    if (!sessionState.isCurrent(sessionId)) return
    // Both the library reason names and the public codes are listed, so a failure is classified
    // the same way whichever form reaches this method.
    val retryable =
      code == "AUTH_ERROR" ||
        code == "AP_NOT_FOUND" ||
        code == "AUTH_FAILED" ||
        code == "NETWORK_NOT_FOUND"
    val publicCode = when (code) {
      "AUTH_FAILED" -> "AUTH_ERROR"
      "NETWORK_NOT_FOUND" -> "AP_NOT_FOUND"
      else -> code
    }
    // The ProvisioningResult event is emitted only when markRetryableProvisionFailure returns true
    // for this session.
    if (retryable && sessionState.markRetryableProvisionFailure(sessionId)) {
      emitProvisionResult(
        sessionId = sessionId,
        state = "waiting_for_app",
        stage = "wifi",
        code = publicCode,
        retryable = true
      )
    }
    logEvent(
      sessionId,
      "provisioning",
      "provision_result",
      code = code,
      message = message
    )
    // The log line and the retry event come before this check, so they are still produced after
    // the provision promise was settled, for example by an earlier acceptance.
    val pending = provisionPromise ?: return
    provisionPromise = null
    clearProvisionTimeout()
    if (retryable) {
      val userInfo = Arguments.createMap()
      userInfo.putString("state", "waiting_for_app")
      userInfo.putString("stage", "wifi")
      userInfo.putString("code", publicCode)
      userInfo.putBoolean("retryable", true)
      pending.reject(code, message, userInfo)
    } else {
      pending.reject(code, message)
    }
  }

  /**
   * Does nothing without an active React instance. The payload adds the protocol version and type
   * constants to the session id and outcome fields.
   */
  private fun emitProvisionResult(
    sessionId: String,
    state: String,
    stage: String,
    code: String,
    retryable: Boolean
  ) {
    if (!reactContext.hasActiveReactInstance()) return
    val payload = Arguments.createMap()
    payload.putString("sessionId", sessionId)
    payload.putInt("version", PROVISION_RESULT_PROTOCOL_VERSION)
    payload.putString("type", PROVISION_RESULT_TYPE)
    payload.putString("state", state)
    payload.putString("stage", stage)
    payload.putString("code", code)
    payload.putBoolean("retryable", retryable)
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("ProvisioningResult", payload)
  }

  /**
   * Several callbacks can call this during one provision. After the first one takes the promise,
   * later calls find provisionPromise null and return.
   */
  private fun resolveCredentialsAccepted(sessionId: String, reason: String) {
    if (!sessionState.isCurrent(sessionId)) return
    if (!sessionState.markCredentialsAccepted(sessionId)) return
    val pending = provisionPromise ?: return
    provisionPromise = null
    clearProvisionTimeout()
    logEvent(
      sessionId,
      "provisioning",
      "credentials_accepted",
      details = mapOf("reason" to reason)
    )
    pending.resolve(successMap("Wi-Fi 凭据已下发，正在读取设备配网结果"))
  }

  /**
   * Example: PROVISIONING or WAITING_PROVISION_RESULT maps to WAITING_PROVISION_RESULT; every
   * other state, such as SCANNING_WIFI, maps to SESSION_READY.
   */
  private fun cancelProvisioningFallbackState(
    previousState: NativeProvisioningState
  ): NativeProvisioningState {
    return when (previousState) {
      NativeProvisioningState.PROVISIONING,
      NativeProvisioningState.WAITING_PROVISION_RESULT,
      -> NativeProvisioningState.WAITING_PROVISION_RESULT
      else -> NativeProvisioningState.SESSION_READY
    }
  }

  /**
   * Only the promise matching the interrupted state is rejected. States without a promise of their
   * own fall through with nothing to do.
   */
  private fun rejectOperationBeingCancelled(previousState: NativeProvisioningState) {
    when (previousState) {
      NativeProvisioningState.SCANNING_WIFI -> {
        clearWifiScanTimeout()
        wifiScanPromise?.reject("CANCELLED", "配网已取消")
        wifiScanPromise = null
      }
      NativeProvisioningState.PROVISIONING -> {
        clearProvisionTimeout()
        provisionPromise?.reject("CANCELLED", "配网已取消")
        provisionPromise = null
      }
      NativeProvisioningState.WAITING_PROVISION_RESULT -> {
        clearProvisionResultTimeout()
        provisionResultPromise?.reject("CANCELLED", "配网已取消")
        provisionResultPromise = null
      }
      else -> Unit
    }
  }

  /**
   * Ignored unless the state is still CANCELLING_PROVISIONING, so a failure or timeout that
   * arrived first wins. Clears the active claim id, and completeCancellation moves to
   * successState; expectDisconnect arms the one-time expected drop that onDeviceConnectionEvent
   * consumes.
   */
  private fun completeCancelProvisioningSuccess(
    sessionId: String,
    ack: CancelProvisioningAck,
    successState: NativeProvisioningState,
    expectDeviceDisconnect: Boolean = false
  ) {
    if (
      !sessionState.isCurrent(sessionId) ||
      sessionState.state != NativeProvisioningState.CANCELLING_PROVISIONING
    ) {
      return
    }
    val pending = cancelProvisioningPromise ?: return
    cancelProvisioningPromise = null
    clearCancelProvisioningTimeout()
    activeProvisioningClaimId = null
    sessionState.completeCancellation(
      candidate = sessionId,
      nextState = successState,
      expectDisconnect = expectDeviceDisconnect
    )
    logEvent(sessionId, "cancellation", "cancel_acknowledged")
    pending.resolve(ack.toWritableMap())
  }

  /**
   * Has the same guard as the success path, and moves to the failure state the caller chose.
   */
  private fun completeCancelProvisioningFailure(
    sessionId: String,
    code: String,
    message: String,
    failureState: NativeProvisioningState
  ) {
    if (
      !sessionState.isCurrent(sessionId) ||
      sessionState.state != NativeProvisioningState.CANCELLING_PROVISIONING
    ) {
      return
    }
    val pending = cancelProvisioningPromise ?: return
    cancelProvisioningPromise = null
    clearCancelProvisioningTimeout()
    sessionState.transition(sessionId, failureState)
    logEvent(
      sessionId,
      "cancellation",
      "cancel_failed",
      code = code,
      message = message
    )
    pending.reject(code, message)
  }

  /**
   * Any earlier cancel timeout is cleared first. After 10 seconds the session moves to
   * failureState and the cancel promise is rejected with CANCEL_TIMEOUT.
   */
  private fun scheduleCancelProvisioningTimeout(
    sessionId: String,
    failureState: NativeProvisioningState
  ) {
    clearCancelProvisioningTimeout()
    cancelProvisioningTimeout = Runnable {
      if (
        !sessionState.isCurrent(sessionId) ||
        sessionState.state != NativeProvisioningState.CANCELLING_PROVISIONING
      ) {
        return@Runnable
      }
      cancelProvisioningTimeout = null
      val pending = cancelProvisioningPromise ?: return@Runnable
      cancelProvisioningPromise = null
      sessionState.transition(sessionId, failureState)
      logEvent(
        sessionId,
        "cancellation",
        "cancel_failed",
        code = "CANCEL_TIMEOUT",
        message = "等待取消配网确认超时"
      )
      pending.reject("CANCEL_TIMEOUT", "等待取消配网确认超时")
    }
    mainHandler.postDelayed(
      cancelProvisioningTimeout!!,
      CANCEL_PROVISIONING_TIMEOUT_MS
    )
  }

  /**
   * Replaces any earlier cleanup timeout, so a retried disconnect restarts the 5-second wait. On
   * expiry it acts only while still DISCONNECTING and when forceReleaseAfterTimeout returns true;
   * it then tries one more disconnect and finishes cleanup.
   */
  private fun scheduleCleanupTimeout(sessionId: String) {
    clearCleanupTimeout()
    cleanupTimeout = Runnable {
      if (
        sessionState.state != NativeProvisioningState.DISCONNECTING ||
        !sessionState.forceReleaseAfterTimeout(sessionId)
      ) {
        return@Runnable
      }
      logEvent(
        sessionId,
        "cleanup",
        "cleanup_timeout",
        code = "CLEANUP_TIMEOUT",
        message = "未收到设备断开回调，将强制释放本地会话"
      )
      cleanupTimeout = null
      disconnectQuietly()
      logEvent(
        sessionId,
        "cleanup",
        "cleanup_forced_after_timeout",
        details = mapOf("reason" to "native_disconnect_callback_missing")
      )
      // The sessionId is passed explicitly, so the completion log names this session instead of
      // reading sessionState.sessionId.
      finishCleanup("disconnect_timeout_forced", sessionId)
    }
    mainHandler.postDelayed(cleanupTimeout!!, CLEANUP_TIMEOUT_MS)
  }

  /**
   * The single teardown point. It cancels every timeout, closes the handoff, forgets the
   * inspection, claim id, selection and candidates, resets sessionState, and resolves all queued
   * disconnect promises. It does not reject operation promises; callers that need that call
   * rejectInFlight first.
   */
  private fun finishCleanup(reason: String, releasedSessionId: String? = null) {
    val sessionId = releasedSessionId ?: sessionState.sessionId.orEmpty()
    clearCleanupTimeout()
    clearScanTimeout()
    clearConnectTimeout()
    clearDeviceInfoTimeout()
    clearWifiScanTimeout()
    clearProvisionTimeout()
    clearProvisionResultTimeout()
    clearCancelProvisioningTimeout()
    printModeProvisioningHandoff?.close()
    printModeProvisioningHandoff = null
    inspectedPrintDeviceInfo = null
    activeProvisioningClaimId = null
    stopBleScanQuietly()
    resetSelection()
    scannedDevices.clear()
    scanResults.clear()
    sessionState.finishCleanup()
    if (sessionId.isNotEmpty()) {
      logEvent(sessionId, "cleanup", "cleanup_completed", details = mapOf("reason" to reason))
    }
    // The list is copied and cleared before any promise is resolved, so it is already empty when
    // the first promise settles.
    val promises = cleanupPromises.toList()
    cleanupPromises.clear()
    promises.forEach { it.resolve(successMap("连接已清理")) }
  }

  private fun resetSelection() {
    selectedDevice = null
    selectedServiceUuid = null
    selectedDeviceName = null
    selectedDeviceType = null
  }

  /**
   * Returns the cached manager, creating it on the main looper. A caller on another thread posts
   * the creation to mainHandler and waits on a lock until either the manager or an error is set;
   * the error is rethrown on the caller's thread.
   */
  private fun manager(): ESPProvisionManager {
    provisionManager?.let { return it }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      val manager = ESPProvisionManager.getInstance(reactContext.applicationContext)
      provisionManager = manager
      return manager
    }

    // Off the main thread: create the manager on the main looper and wait for it.
    val lock = Object()
    var manager: ESPProvisionManager? = null
    var failure: Throwable? = null
    mainHandler.post {
      try {
        manager = ESPProvisionManager.getInstance(reactContext.applicationContext)
        provisionManager = manager
      } catch (error: Throwable) {
        failure = error
      } finally {
        synchronized(lock) { lock.notify() }
      }
    }

    synchronized(lock) {
      // Loops until one of the two results is set, so a wake-up before either is set just waits
      // again.
      while (manager == null && failure == null) {
        lock.wait()
      }
    }
    failure?.let { throw it }
    return checkNotNull(manager)
  }

  /**
   * Stops both the library's scan and the platform scan. The callback field is cleared before
   * stopScan, so a second call finds nothing to stop for the platform scan.
   */
  private fun stopBleScanQuietly() {
    try {
      provisionManager?.stopBleScan()
    } catch (error: Exception) {
      // BLE scanning may not be active when the native session is reset.
    }
    val callback = deviceScanCallback ?: return
    deviceScanCallback = null
    try {
      bluetoothAdapter()?.bluetoothLeScanner?.stopScan(callback)
    } catch (error: Exception) {
      // The scanner may already be stopped or unavailable during cleanup.
    }
  }

  /**
   * Reaches the ESP device only through the cached manager, so before the first connection there
   * is nothing to disconnect.
   */
  private fun disconnectQuietly() {
    try {
      provisionManager?.espDevice?.disconnectDevice()
    } catch (error: Exception) {
      // Disconnect failures are ignored during cleanup.
    }
  }

  private fun successMap(message: String): WritableMap {
    return Arguments.createMap().also { it.putString("message", message) }
  }

  private fun clearScanTimeout() {
    scanTimeout?.let { mainHandler.removeCallbacks(it) }
    scanTimeout = null
  }

  private fun clearConnectTimeout() {
    connectTimeout?.let { mainHandler.removeCallbacks(it) }
    connectTimeout = null
  }

  private fun clearDeviceInfoTimeout() {
    deviceInfoTimeout?.let { mainHandler.removeCallbacks(it) }
    deviceInfoTimeout = null
  }

  private fun clearClaimTimeout(request: ClaimRequestSlot.Request<Promise>) {
    request.timeout?.let { mainHandler.removeCallbacks(it) }
    request.timeout = null
  }

  private fun clearWifiScanTimeout() {
    wifiScanTimeout?.let { mainHandler.removeCallbacks(it) }
    wifiScanTimeout = null
  }

  private fun clearProvisionTimeout() {
    provisionTimeout?.let { mainHandler.removeCallbacks(it) }
    provisionTimeout = null
  }

  private fun clearProvisionResultTimeout() {
    provisionResultTimeout?.let { mainHandler.removeCallbacks(it) }
    provisionResultTimeout = null
  }

  private fun clearCleanupTimeout() {
    cleanupTimeout?.let { mainHandler.removeCallbacks(it) }
    cleanupTimeout = null
  }

  private fun clearCancelProvisioningTimeout() {
    cancelProvisioningTimeout?.let { mainHandler.removeCallbacks(it) }
    cancelProvisioningTimeout = null
  }

  /**
   * Rejects every waiting promise with the same code and message, and cancels their timeouts. It
   * does not change the state, the cleanup timeout or cleanupPromises; its callers handle those.
   */
  private fun rejectInFlight(code: String, message: String) {
    searchPromise?.reject(code, message)
    searchPromise = null
    inspectPrintPromise?.reject(code, message)
    inspectPrintPromise = null
    startProvisioningClaimPromise?.reject(code, message)
    startProvisioningClaimPromise = null
    cancelProvisioningPromise?.reject(code, message)
    cancelProvisioningPromise = null
    connectPromise?.reject(code, message)
    connectPromise = null
    deviceInfoPromise?.reject(code, message)
    deviceInfoPromise = null
    // takeCurrent empties the claim slot, so a late response or timeout for that claim finds no
    // owner and returns.
    claimRequestSlot.takeCurrent()?.let { request ->
      clearClaimTimeout(request)
      request.value.reject(code, message)
    }
    wifiScanPromise?.reject(code, message)
    wifiScanPromise = null
    provisionPromise?.reject(code, message)
    provisionPromise = null
    provisionResultPromise?.reject(code, message)
    provisionResultPromise = null
    clearScanTimeout()
    clearConnectTimeout()
    clearDeviceInfoTimeout()
    clearWifiScanTimeout()
    clearProvisionTimeout()
    clearProvisionResultTimeout()
    clearCancelProvisioningTimeout()
  }

  /**
   * Writes one logcat line and mirrors it to JavaScript as a ProvisioningLog event when React is
   * active. Example: session "abc", stage wifi_scan, event wifi_scan_failed and code
   * WIFI_SCAN_FAILED give "session=abc stage=wifi_scan event=wifi_scan_failed
   * code=WIFI_SCAN_FAILED". An empty sessionId is logged as "none" but sent to JavaScript as an
   * empty string.
   */
  private fun logEvent(
    sessionId: String,
    stage: String,
    event: String,
    code: String? = null,
    message: String? = null,
    details: Map<String, Any?> = emptyMap()
  ) {
    val logMessage =
      "session=${sessionId.ifEmpty { "none" }} stage=$stage event=$event" +
        (code?.let { " code=$it" } ?: "") +
        (message?.let { " message=$it" } ?: "")
    // Whether a code is present decides the log level: events with a code go to the error log, all
    // others to the info log.
    if (code == null) {
      Log.i(TAG, logMessage)
    } else {
      Log.e(TAG, logMessage)
    }

    // The logcat line is written before this check, so logging still works after the React
    // instance is gone.
    if (!reactContext.hasActiveReactInstance()) return
    val payload = Arguments.createMap()
    payload.putString("platform", "android")
    payload.putString("sessionId", sessionId)
    payload.putString("stage", stage)
    payload.putString("event", event)
    code?.let { payload.putString("code", it) }
    message?.let { payload.putString("message", it) }
    if (details.isNotEmpty()) {
      payload.putMap("details", Arguments.makeNativeMap(details))
    }
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("ProvisioningLog", payload)
  }

  /**
   * All timeouts are in milliseconds: scan 8 s, connect 20 s, Wi‑Fi scan 25 s, provisioning 40 s
   * and cleanup 5 s. Claim, device info, result and cancel are 10 s each.
   */
  companion object {
    /**
     * Stamped on candidates built by prepareProvisioningDevice. Scanned candidates take their
     * service UUID from classification instead.
     */
    private const val ESP_PROVISIONING_SERVICE_UUID =
      "1775244d-6b43-439b-877c-060f2d9bed07"
    private const val TAG = "EspProvisioning"
    private const val BLE_SCAN_TIMEOUT_MS = 8000L
    private const val CONNECT_TIMEOUT_MS = 20000L
    private const val CLAIM_TIMEOUT_MS = 10000L
    private const val DEVICE_INFO_TIMEOUT_MS = 10000L
    private const val WIFI_SCAN_TIMEOUT_MS = 25000L
    private const val PROVISION_TIMEOUT_MS = 40000L
    private const val PROVISION_RESULT_TIMEOUT_MS = 10000L
    private const val CLEANUP_TIMEOUT_MS = 5000L
    private const val CANCEL_PROVISIONING_TIMEOUT_MS = 10000L
  }
}
