/*
 * Runs one classic print job under a BlePrintLease. Starting notifies the keep-alive, acquires a
 * wake lock and launches a headless JavaScript task carrying the token. Stopping tears these down
 * inside finally guards. Each lease lasts at most fifteen minutes, enforced by a main-looper
 * callback.
 */
package com.simple.note.app

import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext
import java.util.UUID

/**
 * 15 × 60 × 1000 = 900,000 ms.
 */
private const val PRINT_EXECUTION_MAX_MS = 15L * 60L * 1_000L
private const val PRINT_EXECUTION_TASK = "TanNoteClassicPrintExecution"

internal class ClassicPrintExecution(
  private val context: ReactApplicationContext,
) {
  private val handler = Handler(Looper.getMainLooper())
  private var wakeLock: PowerManager.WakeLock? = null
  private var headlessTaskId: Int? = null

  private val lease = BlePrintLease(
    createToken = { UUID.randomUUID().toString() },
    start = { token ->
      check(context.hasActiveReactInstance()) { "React instance unavailable" }
      BleConnectionKeepAlive.beginPrint(token)
      wakeLock = context.getSystemService(PowerManager::class.java)
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TanNote:ClassicPrint")
        .apply {
          setReferenceCounted(false)
          // Held slightly longer than the expiry so the lease expires first.
          acquire(PRINT_EXECUTION_MAX_MS + 1_000L)
        }
      headlessTaskId = HeadlessJsTaskContext.getInstance(context).startTask(
        HeadlessJsTaskConfig(
          PRINT_EXECUTION_TASK,
          Arguments.createMap().apply { putString("token", token) },
          0,
          true,
        ),
      )
    },
    stop = { token, reason ->
      try {
        val taskId = headlessTaskId
        headlessTaskId = null
        // A released lease leaves the headless task to end itself. Any other reason finishes the
        // task if it is still running.
        if (reason != "released" && taskId != null) {
          val taskContext = HeadlessJsTaskContext.getInstance(context)
          if (taskContext.isTaskRunning(taskId)) taskContext.finishTask(taskId)
        }
      } finally {
        // The nested finally blocks ensure the keep-alive end runs even if task teardown or the
        // wake lock release throws.
        try {
          wakeLock?.takeIf { it.isHeld }?.release()
        } finally {
          wakeLock = null
          BleConnectionKeepAlive.endPrint(token)
        }
      }
    },
    scheduleExpiry = { expire ->
      val runnable = Runnable(expire)
      handler.postDelayed(runnable, PRINT_EXECUTION_MAX_MS)
      val cancel: () -> Unit = { handler.removeCallbacks(runnable) }
      cancel
    },
  )

  fun begin(): String = lease.begin()
  fun waitFor(token: String, result: (String) -> Unit) = lease.waitFor(token, result)
  fun end(token: String) = lease.finish(token)
  fun invalidate() = lease.invalidate()
}
