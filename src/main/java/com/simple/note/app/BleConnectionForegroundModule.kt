package com.simple.note.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Exposes the classic print execution: begin resolves its token, waitFor how the token ended.
 * Each call runs on the UI queue thread, where the lease's expiry runs too.
 */
class BleConnectionForegroundModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  private val execution = ClassicPrintExecution(context)

  override fun getName(): String = "TanNoteBleConnectionForeground"

  @ReactMethod
  fun begin(promise: Promise) {
    reactApplicationContext.runOnUiQueueThread {
      try {
        promise.resolve(execution.begin())
      } catch (error: Exception) {
        if (error.message == "BLE_PRINT_EXECUTION_BUSY") {
          promise.reject("BLE_PRINT_EXECUTION_BUSY", "已有打印任务正在执行")
        } else {
          promise.reject("BLE_PRINT_EXECUTION_UNAVAILABLE", "无法开始打印任务", error)
        }
      }
    }
  }

  @ReactMethod
  fun waitFor(token: String, promise: Promise) {
    reactApplicationContext.runOnUiQueueThread {
      execution.waitFor(token) { promise.resolve(it) }
    }
  }

  @ReactMethod
  fun end(token: String, promise: Promise) {
    reactApplicationContext.runOnUiQueueThread {
      execution.end(token)
      promise.resolve(null)
    }
  }

  override fun invalidate() {
    execution.invalidate()
    super.invalidate()
  }
}
