// Stand-in for the Espressif provisioning library (com.espressif.provisioning, not served here): a small
// working replacement that reaches the printer stand-in at the connected address.
package com.espressif.provisioning

import android.content.Context

class ESPProvisionManager private constructor() {
  /** The device made last, as the library keeps it. */
  var espDevice: ESPDevice? = null
    private set

  /** This replacement speaks BLE with security 1, the only transport and security it has. */
  @Suppress("UNUSED_PARAMETER")
  fun createESPDevice(transportType: ESPConstants.TransportType, securityType: ESPConstants.SecurityType): ESPDevice =
    ESPDevice().also { espDevice = it }

  /** The app scans with Android's own scanner, so this replacement never has a scan to stop. */
  fun stopBleScan() = Unit

  companion object {
    private var instance: ESPProvisionManager? = null

    @JvmStatic
    @Synchronized
    fun getInstance(@Suppress("UNUSED_PARAMETER") context: Context): ESPProvisionManager =
      instance ?: ESPProvisionManager().also { instance = it }
  }
}
