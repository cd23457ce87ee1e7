/*
 * Lists the native provisioning states, each carrying a lower camelCase wireName string in place
 * of its constant name, for example SCANNING_WIFI as "scanningWifi".
 */
package com.simple.note.app

enum class NativeProvisioningState(val wireName: String) {
  IDLE("idle"),
  SCANNING("scanning"),
  INSPECTING_PRINT_DEVICE("inspectingPrintDevice"),
  PRINT_SESSION_READY("printSessionReady"),
  STARTING_PROVISIONING_CLAIM("startingProvisioningClaim"),
  WAITING_FOR_PROVISIONING_SERVICE("waitingForProvisioningService"),
  CONNECTING("connecting"),
  SESSION_READY("sessionReady"),
  READING_DEVICE_INFO("readingDeviceInfo"),
  SENDING_CLAIM("sendingClaim"),
  SCANNING_WIFI("scanningWifi"),
  PROVISIONING("provisioning"),
  WAITING_PROVISION_RESULT("waitingProvisionResult"),
  CANCELLING_PROVISIONING("cancellingProvisioning"),
  DISCONNECTING("disconnecting")
}
