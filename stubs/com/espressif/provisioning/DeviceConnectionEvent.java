// Stand-in for the Espressif provisioning library (com.espressif.provisioning, not served here): a small
// working replacement that reaches the printer stand-in at the connected address.
package com.espressif.provisioning;

/** Posted on EventBus when the provisioning device connects, fails to connect or disconnects. */
public class DeviceConnectionEvent {
  private final int eventType;

  public DeviceConnectionEvent(int eventType) {
    this.eventType = eventType;
  }

  public int getEventType() {
    return eventType;
  }
}
