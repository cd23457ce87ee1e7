/*
 * Keeps the last posted time for each message key in SharedPreferences: lastPostedAt returns null
 * for an unknown key, and record prunes old entries before it saves the new time.
 */
package com.simple.note.app

import android.content.SharedPreferences

internal class DedupeSamsungPushHistory(
    private val prefs: SharedPreferences,
) : SamsungPushHistory {
    override fun lastPostedAt(key: String): Long? =
        if (prefs.contains(key)) prefs.getLong(key, 0) else null

    override fun record(key: String, time: Long) {
        val editor = prefs.edit()
        val entries = prefs.all.mapNotNull { (entryKey, value) ->
            (value as? Long)?.let { entryKey to it }
        }.toMap()
        entries.forEach { (entryKey, last) ->
            if (time - last >= 24 * 60 * 60 * 1000) editor.remove(entryKey)
        }
        // The size is counted before the expiry removals above, so 500 stored entries also drop
        // the 100 oldest ones.
        if (entries.size >= 500) {
            entries.entries.sortedBy { it.value }.take(100).forEach { editor.remove(it.key) }
        }
        editor.putLong(key, time).commit()
    }
}
