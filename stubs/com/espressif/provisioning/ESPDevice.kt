// Stand-in for the Espressif provisioning library (com.espressif.provisioning, not served here): a small
// working replacement that reaches the printer stand-in at the connected address. Answers come on
// its own BLE thread, as the library's do, and connection changes are posted on EventBus.
package com.espressif.provisioning

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.HandlerThread
import com.espressif.provisioning.listeners.ProvisionListener
import com.espressif.provisioning.listeners.ResponseListener
import com.espressif.provisioning.listeners.WiFiScanListener
import espressif.NetworkConstants
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import thermalprinter.ThermalPrinter

class ESPDevice internal constructor() {
  var deviceName: String? = null
  /**
   * This stub stores the proof of possession but never uses it, unlike the Espressif library,
   * which uses it to set up its security 1 session.
   */
  var proofOfPossession: String? = null
  @Volatile private var printer: ThermalPrinter? = null
  private val bleHandler by lazy { Handler(HandlerThread("esp-ble").apply { start() }.looper) }

  private val link = object : ThermalPrinter.Link {
    override fun notify(message: ByteArray) = Unit

    override fun dropped() {
      printer = null
      post(ESPConstants.EVENT_DEVICE_DISCONNECTED)
    }
  }

  fun connectBLEDevice(bluetoothDevice: BluetoothDevice, primaryServiceUuid: String) = onBle {
    val target = ThermalPrinter.at(bluetoothDevice.address)
    when {
      target == null -> post(ESPConstants.EVENT_DEVICE_CONNECTION_FAILED)
      // A printer that doesn't offer the service doesn't answer: the caller's attempt times out.
      !primaryServiceUuid.equals(target.advertisedServiceUuid, ignoreCase = true) ||
        !target.connect(link, provisioning = true) -> Unit
      else -> {
        printer = target
        post(ESPConstants.EVENT_DEVICE_CONNECTED)
      }
    }
  }

  fun sendDataToCustomEndPoint(path: String, data: ByteArray, listener: ResponseListener) = onBle {
    try {
      listener.onSuccess(connected().handleEndpoint(path, data))
    } catch (error: IOException) {
      listener.onFailure(error)
    }
  }

  fun scanNetworks(listener: WiFiScanListener) = onBle {
    try {
      val networks = connected().scanWifi().map { WiFiAccessPoint(it.ssid, it.rssi, it.authMode.number) }
      listener.onWifiListReceived(ArrayList(networks))
    } catch (error: IOException) {
      listener.onWiFiScanFailed(error)
    }
  }

  fun provision(ssid: String, passphrase: String, listener: ProvisionListener) = onBle {
    val device = try {
      connected()
    } catch (error: IOException) {
      return@onBle listener.onProvisioningFailed(error)
    }
    listener.wifiConfigSent()
    val status = device.applyWifiConfig(ssid, passphrase)
    if (status.state == NetworkConstants.WifiStationState.Connected) {
      listener.wifiConfigApplied()
      listener.deviceProvisioningSuccess()
    } else {
      listener.provisioningFailedFromDevice(
        when (status.failedReason) {
          NetworkConstants.WifiConnectFailedReason.AuthError -> ESPConstants.ProvisionFailureReason.AUTH_FAILED
          NetworkConstants.WifiConnectFailedReason.WifiNetworkNotFound ->
            ESPConstants.ProvisionFailureReason.NETWORK_NOT_FOUND
          else -> ESPConstants.ProvisionFailureReason.UNKNOWN
        }
      )
    }
  }

  fun disconnectDevice() = onBle { printer?.disconnect(link) }

  private fun connected(): ThermalPrinter = printer ?: throw IOException("Device is not connected")

  private fun post(eventType: Int) = EventBus.getDefault().post(DeviceConnectionEvent(eventType))

  private fun onBle(block: () -> Unit) {
    bleHandler.post(block)
  }
}
