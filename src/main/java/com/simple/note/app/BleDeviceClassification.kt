/*
 * Sorts BLE advertisements from devices named thermal_printer_ plus six uppercase hex digits into
 * print or Wi-Fi provisioning devices. It also decides when a later scan result should replace the
 * candidate already kept.
 */
package com.simple.note.app

const val BLE_DEVICE_TYPE_WIFI_PROVISIONING = "wifi_provisioning"
const val BLE_DEVICE_TYPE_PRINT = "ble_print"
const val V2_PRINTER_BLE_SERVICE_UUID = "7b0f8f6e-2c3d-4c8a-9f64-4b4f4f505231"
private val V2_DEVICE_NAME_REGEX = Regex("^thermal_printer_[0-9A-F]{6}$")

fun shouldReplaceScanCandidate(
  previous: BleDeviceClassification,
  previousRssi: Int,
  incoming: BleDeviceClassification,
  incomingRssi: Int
): Boolean {
  // Replaces the kept candidate when its type or service UUID changed (UUIDs compared ignoring
  // case), or when the signal is strictly stronger. For example, -60 replaces -70, but an equal
  // RSSI keeps the earlier one.
  return previous.deviceType != incoming.deviceType ||
    !previous.serviceUuid.equals(incoming.serviceUuid, ignoreCase = true) ||
    incomingRssi > previousRssi
}

fun isV2DeviceName(name: String): Boolean = V2_DEVICE_NAME_REGEX.matches(name.trim())

fun classifyV2Advertisement(advertisedName: String?, serviceUuids: Iterable<String>): BleDeviceClassification? {
  if (advertisedName == null || !isV2DeviceName(advertisedName)) return null
  val distinctServices = serviceUuids
    .map { it.trim() }
    .filter { it.isNotEmpty() }
    .distinct()
  if (distinctServices.isEmpty()) return null
  // Print wins if any advertised UUID matches the printer service. Otherwise the first distinct
  // trimmed UUID marks a provisioning device.
  return distinctServices.firstNotNullOfOrNull { uuid ->
    when {
      uuid.equals(V2_PRINTER_BLE_SERVICE_UUID, ignoreCase = true) ->
        BleDeviceClassification(BLE_DEVICE_TYPE_PRINT, V2_PRINTER_BLE_SERVICE_UUID)
      else -> null
    }
  } ?: BleDeviceClassification(BLE_DEVICE_TYPE_WIFI_PROVISIONING, distinctServices.first())
}

data class BleDeviceClassification(val deviceType: String, val serviceUuid: String)
