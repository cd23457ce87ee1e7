/*
 * Allows at most one lease at a time. begin issues a token and starts the work with an expiry
 * timer. finish or the expiry stops it once, and waitFor callers receive the reason it ended.
 */
package com.simple.note.app

internal class BlePrintLease(
  private val createToken: () -> String,
  private val start: (String) -> Unit,
  private val stop: (token: String, reason: String) -> Unit,
  private val scheduleExpiry: (expire: () -> Unit) -> () -> Unit,
) {
  private var active: String? = null
  private var completed: Pair<String, String>? = null
  private var cancelExpiry: (() -> Unit)? = null
  private val waiters = mutableListOf<(String) -> Unit>()

  fun begin(): String {
    check(active == null) { "BLE_PRINT_EXECUTION_BUSY" }
    val token = createToken()
    active = token
    try {
      start(token)
      cancelExpiry = scheduleExpiry { finish(token, "expired") }
      return token
    } catch (error: Exception) {
      // If start or the scheduling throws, this runs stop and notifies any waiters before the
      // error propagates.
      finish(token, "unavailable")
      throw error
    }
  }

  fun waitFor(token: String, result: (String) -> Unit) {
    if (token == active) {
      waiters += result
      return
    }
    // An inactive token gets a reason only if it belongs to the most recent lease; otherwise the
    // result is "missing".
    val outcome = completed?.takeIf { it.first == token }?.second ?: "missing"
    result(outcome)
  }

  fun finish(token: String, reason: String = "released") {
    if (token != active) return
    active = null
    completed = token to reason
    cancelExpiry?.invoke()
    cancelExpiry = null
    val currentWaiters = waiters.toList()
    waiters.clear()
    try {
      stop(token, reason)
    } finally {
      currentWaiters.forEach { it(reason) }
    }
  }

  fun invalidate() {
    active?.let { finish(it, "invalidated") }
  }
}
