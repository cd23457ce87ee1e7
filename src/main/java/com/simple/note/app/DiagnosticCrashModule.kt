/*
 * Bridge module exposed to JavaScript as DiagnosticCrashTest, offering one method named crash.
 */
package com.simple.note.app

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

private class DiagnosticCrashModule(
  context: ReactApplicationContext,
) : ReactContextBaseJavaModule(context) {
  override fun getName(): String = "DiagnosticCrashTest"

  @ReactMethod
  fun crash() {
  }
}
