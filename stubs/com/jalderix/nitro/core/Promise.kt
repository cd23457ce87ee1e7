// Stand-in for the Nitro core's Promise (not served): a value that arrives later.
package com.jalderix.nitro.core

class Promise<T> {
  private var result: Result<T>? = null
  private val listeners = mutableListOf<(Result<T>) -> Unit>()

  fun resolve(value: T) {
    val outcome = Result.success(value)
    val waiting = synchronized(this) {
      check(result == null) { "Promise already settled" }
      result = outcome
      listeners.toList().also { listeners.clear() }
    }
    waiting.forEach { it(outcome) }
  }

  fun then(listener: (Result<T>) -> Unit) {
    val settled = synchronized(this) {
      if (result == null) listeners += listener
      result
    }
    settled?.let(listener)
  }
}
