/*
 * Holds one snapshot of a printing device's reported state and turns it into a React Native
 * WritableMap for the JavaScript side. The constructor takes every field, and toWritableMap copies
 * each one under a key spelled like its property, so the JavaScript object mirrors the Kotlin one.
 */
package com.simple.note.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class ProvisioningPrintDeviceInfo(
    val protocolVersion: Int,
    val printProtocolVersion: Int,
    val provisioningFlowVersion: Int?,
    val deviceId: String,
    val productKey: String,
    val bleName: String,
    val firmwareVersion: String,
    val deviceModel: String,
    val hardwareVersion: String,
    val communicationMode: String,
    val wifiConfigured: Boolean,
    val wifiConnected: Boolean,
    val bindingState: String,
    val lastProvisionError: String,
    val lastProvisionClaimId: String?,
    val provisioningActive: Boolean,
    val provisioningState: String,
    val claimId: String?,
) {
    fun toWritableMap(): WritableMap {
        return Arguments.createMap().apply {
            putInt("protocolVersion", protocolVersion)
            putInt("printProtocolVersion", printProtocolVersion)
            // The three nullable fields are written only when present, so on the JavaScript side a
            // missing value is an absent key rather than a null entry. Non-null strings, including
            // empty ones, are always written.
            if (provisioningFlowVersion != null) {
                putInt("provisioningFlowVersion", provisioningFlowVersion)
            }
            putString("deviceId", deviceId)
            putString("productKey", productKey)
            putString("bleName", bleName)
            putString("firmwareVersion", firmwareVersion)
            putString("deviceModel", deviceModel)
            putString("hardwareVersion", hardwareVersion)
            putString("communicationMode", communicationMode)
            putBoolean("wifiConfigured", wifiConfigured)
            putBoolean("wifiConnected", wifiConnected)
            putString("bindingState", bindingState)
            putString("lastProvisionError", lastProvisionError)
            if (lastProvisionClaimId != null) {
                putString("lastProvisionClaimId", lastProvisionClaimId)
            }
            putBoolean("provisioningActive", provisioningActive)
            putString("provisioningState", provisioningState)
            if (claimId != null) {
                putString("claimId", claimId)
            }
        }
    }
}
