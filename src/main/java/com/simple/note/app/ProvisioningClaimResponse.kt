/*
 * Carries an accepted claim reply and exposes it to React Native as a map with camelCase keys, so
 * claim_expires_in_s becomes claimExpiresInSeconds.
 */
package com.simple.note.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class ProvisioningClaimResponse(
  val version: Int,
  val accepted: Boolean,
  val deviceId: String,
  val bindingState: String,
  val claimExpiresInSeconds: Int
) {
  fun toWritableMap(): WritableMap = Arguments.createMap().apply {
    putInt("version", version)
    putBoolean("accepted", accepted)
    putString("deviceId", deviceId)
    putString("bindingState", bindingState)
    putInt("claimExpiresInSeconds", claimExpiresInSeconds)
  }
}
