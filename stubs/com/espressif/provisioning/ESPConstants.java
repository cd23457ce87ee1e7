// Stand-in for the Espressif provisioning library (com.espressif.provisioning, not served here): a small
// working replacement that reaches the printer stand-in at the connected address.
package com.espressif.provisioning;

public class ESPConstants {
  public static final int EVENT_DEVICE_CONNECTED = 1;
  public static final int EVENT_DEVICE_CONNECTION_FAILED = 2;
  public static final int EVENT_DEVICE_DISCONNECTED = 3;

  /**
   * The library also offers TRANSPORT_SOFTAP.
   */
  public enum TransportType {
    TRANSPORT_BLE
  }

  public enum SecurityType {
    SECURITY_1
  }

  public enum ProvisionFailureReason {
    AUTH_FAILED,
    NETWORK_NOT_FOUND,
    DEVICE_DISCONNECTED,
    UNKNOWN
  }
}
