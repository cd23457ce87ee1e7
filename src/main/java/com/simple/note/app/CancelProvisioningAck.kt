/*
 * An acknowledgement of a provisioning cancellation, converted into a React Native map with the
 * same four keys for JavaScript.
 */
package com.simple.note.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class CancelProvisioningAck(
  val version: Int,
  val accepted: Boolean,
  val claimId: String,
  val state: String,
) {
  fun toWritableMap(): WritableMap = Arguments.createMap().apply {
    putInt("version", version)
    putBoolean("accepted", accepted)
    putString("claimId", claimId)
    putString("state", state)
  }
}
