/*
 * Thread-safe slot holding one request at a time. begin issues increasing tokens only while the
 * slot is empty.
 */
package com.simple.note.app

class ClaimRequestSlot<T> {
  class Request<T>(
    val token: Long,
    val value: T,
  ) {
    var timeout: Runnable? = null
  }

  private var current: Request<T>? = null
  private var nextToken = 0L

  @Synchronized
  fun isOccupied(): Boolean = current != null

  @Synchronized
  fun begin(value: T): Request<T>? {
    if (current != null) return null
    return Request(++nextToken, value).also { current = it }
  }

  @Synchronized
  fun takeIfOwner(request: Request<T>): Request<T>? {
    // The identity check stops a stale request from clearing a newer one.
    if (current !== request) return null
    current = null
    return request
  }

  @Synchronized
  fun takeCurrent(): Request<T>? = current.also { current = null }
}
