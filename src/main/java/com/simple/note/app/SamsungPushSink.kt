package com.simple.note.app

internal interface SamsungPushSink {
    /** Null when posting is allowed; otherwise a stable code naming why it is blocked. */
    fun blockingReason(): String?
    fun post(message: SamsungPushMessage)
}
