package com.simple.note.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

internal data class ProvisionDeviceInfo(
  val protocolVersion: Int,
  val deviceId: String,
  val productKey: String,
  val bleName: String,
  val deviceModel: String,
  val hardwareVersion: String
) {
  /**
   * Keys are camelCase for the JavaScript side, unlike the snake_case keys parsed from the device.
   */
  fun toWritableMap(): WritableMap = Arguments.createMap().apply {
    putInt("protocolVersion", protocolVersion)
    putString("deviceId", deviceId)
    putString("productKey", productKey)
    putString("bleName", bleName)
    putString("deviceModel", deviceModel)
    putString("hardwareVersion", hardwareVersion)
  }
}
