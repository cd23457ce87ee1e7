/*
 * Validates a raw JSON push string and turns it into a message with a hashed dedupe key. Malformed
 * or unexpected input yields null instead of throwing.
 */
package com.simple.note.app

import java.security.MessageDigest
import org.json.JSONObject

internal data class SamsungPushMessage(
    val title: String,
    val body: String,
    val payload: String,
    val key: String,
) {
    companion object {
        fun parse(raw: String): SamsungPushMessage? {
            if (raw.isBlank() || raw.length > 16 * 1024) return null
            return try {
                val root = JSONObject(raw)
                // This passes only when unipush_version is exactly the string 2.0 and
                // force_notification is exactly boolean false; a missing field fails.
                if (root.opt("unipush_version") != "2.0" || root.opt("force_notification") != false) return null
                val payload = root.optJSONObject("payload") ?: return null
                val title = (root.opt("title") as? String)?.take(120) ?: return null
                val body = (root.opt("content") as? String)?.take(500) ?: return null
                if (title.isBlank() || body.isBlank()) return null
                // The key source is type plus note_id, falling back to eventId and then to the
                // whole raw string. For example, type note and note_id 7 give note:7.
                val source = payload.optString("type") + ":" + payload.optString("note_id").ifBlank { payload.optString("eventId").ifBlank { raw } }
                val digest = MessageDigest.getInstance("SHA-256").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }
                SamsungPushMessage(title = title, body = body, payload = payload.toString(), key = digest)
            } catch (_: Exception) {
                null
            }
        }
    }
}
