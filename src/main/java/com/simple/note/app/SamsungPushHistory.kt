/*
 * Looks up and records the last post time for each message key.
 */
package com.simple.note.app

internal interface SamsungPushHistory {
    fun lastPostedAt(key: String): Long?
    fun record(key: String, time: Long)
}
