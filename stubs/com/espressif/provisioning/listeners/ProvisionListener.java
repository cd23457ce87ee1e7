// Stand-in for the Espressif provisioning library (com.espressif.provisioning, not served here): a small
// working replacement that reaches the printer stand-in at the connected address.
package com.espressif.provisioning.listeners;

import com.espressif.provisioning.ESPConstants;

public interface ProvisionListener {
  void createSessionFailed(Exception e);

  void wifiConfigSent();

  void wifiConfigFailed(Exception e);

  void wifiConfigApplied();

  void wifiConfigApplyFailed(Exception e);

  void provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason failureReason);

  void deviceProvisioningSuccess();

  void onProvisioningFailed(Exception e);
}
