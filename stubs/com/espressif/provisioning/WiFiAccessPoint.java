// Stand-in for the Espressif provisioning library (com.espressif.provisioning, not served here): a small
// working replacement that reaches the printer stand-in at the connected address.
package com.espressif.provisioning;

/** A Wi-Fi network the device sees; security is the device's auth mode number (0 is open). */
public class WiFiAccessPoint {
  private final String wifiName;
  private final int rssi;
  private final int security;

  public WiFiAccessPoint(String wifiName, int rssi, int security) {
    this.wifiName = wifiName;
    this.rssi = rssi;
    this.security = security;
  }

  public String getWifiName() {
    return wifiName;
  }

  public int getRssi() {
    return rssi;
  }

  public int getSecurity() {
    return security;
  }
}
