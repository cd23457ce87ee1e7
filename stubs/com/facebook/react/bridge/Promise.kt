// Stand-in for React Native's Promise and its PromiseImpl: each settles at most once, through the
// callbacks the runtime gives it.
package com.facebook.react.bridge

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?)

  fun reject(code: String, throwable: Throwable?)

  fun reject(code: String, message: String?, throwable: Throwable?)

  fun reject(code: String, message: String?, userInfo: WritableMap)
}

class PromiseImpl(
  private val onResolve: (Any?) -> Unit,
  private val onReject: (code: String, message: String?, userInfo: WritableMap?) -> Unit,
) : Promise {
  private var settled = false

  override fun resolve(value: Any?) {
    if (settle()) onResolve(value)
  }

  override fun reject(code: String, message: String?) = reject(code, message, null as Throwable?)

  override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message, throwable)

  override fun reject(code: String, message: String?, throwable: Throwable?) {
    // No user info is passed for a throwable here, while React Native's PromiseImpl adds the
    // native stack trace to the error it sends to JavaScript.
    if (settle()) onReject(code, message ?: throwable?.message, null)
  }

  override fun reject(code: String, message: String?, userInfo: WritableMap) {
    if (settle()) onReject(code, message, userInfo)
  }

  @Synchronized
  private fun settle(): Boolean {
    if (settled) return false
    settled = true
    return true
  }
}
