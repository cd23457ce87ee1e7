// Stand-in for the Espressif provisioning library (com.espressif.provisioning, not served here): a small
// working replacement that reaches the printer stand-in at the connected address.
package com.espressif.provisioning.listeners;

import com.espressif.provisioning.WiFiAccessPoint;
import java.util.ArrayList;

public interface WiFiScanListener {
  void onWifiListReceived(ArrayList<WiFiAccessPoint> wifiList);

  void onWiFiScanFailed(Exception e);
}
