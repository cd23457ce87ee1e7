// Stand-in for the Espressif provisioning library (com.espressif.provisioning, not served here): a small
// working replacement that reaches the printer stand-in at the connected address.
package com.espressif.provisioning.listeners;

public interface ResponseListener {
  void onSuccess(byte[] returnData);

  void onFailure(Exception e);
}
