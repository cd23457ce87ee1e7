/*
 * Holds one scanned provisioning device and converts it to a React Native bridge map under the
 * same five key names.
 */
package com.simple.note.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class ProvisioningCandidate(
  val name: String,
  val address: String,
  val serviceUuid: String,
  val deviceType: String,
  val rssi: Int
) {
  fun toMap(): WritableMap = Arguments.createMap().apply {
    putString("name", name)
    putString("address", address)
    putString("serviceUuid", serviceUuid)
    putString("deviceType", deviceType)
    putInt("rssi", rssi)
  }
}
