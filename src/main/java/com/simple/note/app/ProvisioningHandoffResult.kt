/*
 * Carries a finished BLE handoff and converts it to a React Native map, adding a fixed security of
 * 1 and transport "ble" to its four fields.
 */
package com.simple.note.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class ProvisioningHandoffResult(
  val name: String,
  val address: String,
  val claimId: String,
  val state: String
) {
  fun toWritableMap(): WritableMap = Arguments.createMap().apply {
    putString("name", name)
    putString("address", address)
    putString("claimId", claimId)
    putString("state", state)
    putInt("security", 1)
    putString("transport", "ble")
  }
}
