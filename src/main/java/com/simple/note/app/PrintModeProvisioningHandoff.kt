package com.simple.note.app

import java.util.UUID

/**
 * Standard Bluetooth descriptor UUID used to enable characteristic notifications.
 */
internal val PROVISIONING_CLIENT_CONFIGURATION_UUID: UUID =
  UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
