/*
 * Decides under a per-instance lock whether a Samsung push message is posted. Checks run in order:
 * device maker, parse, foreground state, the sink's blocking reason, then a 24-hour duplicate
 * window, and each returns its own status.
 */
package com.simple.note.app

internal class SamsungPushDelivery {
    @Synchronized
    fun deliver(
        manufacturer: String,
        raw: String,
        foreground: Boolean,
        now: Long,
        history: SamsungPushHistory,
        sink: SamsungPushSink,
    ): String {
        if (!isSamsungPushDevice(manufacturer)) return "not_applicable"
        val message = SamsungPushMessage.parse(raw) ?: return "ignored_payload"
        if (foreground) return "suppressed_foreground"
        sink.blockingReason()?.let { return it }

        val lastPostedAt = history.lastPostedAt(message.key)
        // Only a gap from 0 to 86,399,999 ms counts as duplicate; a stored time later than now
        // gives a negative gap and the message posts.
        if (lastPostedAt != null && now - lastPostedAt in 0L until 86_400_000L) return "duplicate"

        sink.post(message)
        history.record(message.key, now)
        return "posted"
    }
}

/**
 * Trims and ignores case, so " Samsung " matches.
 */
internal fun isSamsungPushDevice(manufacturer: String): Boolean =
    manufacturer.trim().equals("samsung", ignoreCase = true)
