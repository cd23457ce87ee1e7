/*
 * Orders Wi-Fi access points from strongest to weakest RSSI, e.g. -40 before -70, by comparing rhs
 * against lhs.
 */
package com.simple.note.app

import com.espressif.provisioning.WiFiAccessPoint

class WifiAccessPointRssiComparator : Comparator<WiFiAccessPoint> {
  override fun compare(lhs: WiFiAccessPoint, rhs: WiFiAccessPoint): Int =
    rhs.rssi.compareTo(lhs.rssi)
}
