/*
 * Value describing a provisioning outcome, converted into a React Native map.
 */
package com.simple.note.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class ProvisionResult(
  val version: Int,
  val type: String,
  val status: String,
  val stage: String,
  val errorCode: String?,
  val retryable: Boolean
) {
  fun toWritableMap(): WritableMap = Arguments.createMap().apply {
    putInt("version", version)
    putString("type", type)
    // Status is exported under the key state, and a null errorCode becomes the string none.
    putString("state", status)
    putString("stage", stage)
    putString("code", errorCode ?: "none")
    putBoolean("retryable", retryable)
  }
}
