package com.simple.note.app

import android.app.Application
import android.content.Intent
import androidx.core.content.ContextCompat

/**
 * Keeps the process, and with it the printer's BLE connection, in the foreground while at least
 * one print is active: the foreground service starts with the first token and stops after the last.
 */
object BleConnectionKeepAlive {
  private var application: Application? = null
  private val activeTokens = mutableSetOf<String>()

  fun attach(application: Application) {
    this.application = application
  }

  @Synchronized
  fun beginPrint(token: String) {
    val app = checkNotNull(application) { "BleConnectionKeepAlive is not attached" }
    if (activeTokens.add(token) && activeTokens.size == 1) {
      ContextCompat.startForegroundService(app, Intent(app, BleConnectionForegroundService::class.java))
    }
  }

  @Synchronized
  fun endPrint(token: String) {
    val app = application ?: return
    if (activeTokens.remove(token) && activeTokens.isEmpty()) {
      app.stopService(Intent(app, BleConnectionForegroundService::class.java))
    }
  }
}
