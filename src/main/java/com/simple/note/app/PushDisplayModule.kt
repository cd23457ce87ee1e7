/*
 * Bridges push notification display into React Native. JS calls show with a raw JSON message. The
 * message is filtered by a stored on/off switch, the device maker, its own fields, whether the app
 * is in the foreground, and notification permission. If it passes, show posts a local notification
 * and records a hashed key so repeats within 24 hours are dropped. Tapping the notification
 * reopens MainActivity with the payload in an extra, which reaches JS either as an event from the
 * onNewIntent listener or through consumeInitialClick. Samsung devices are routed to the Samsung
 * classes for both registration and display.
 */
package com.simple.note.app

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.getui.reactnativegetui.DemoPushService
import com.igexin.sdk.PushManager

import java.security.MessageDigest

import org.json.JSONObject

class PushDisplayModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    init {
        // Gives the Samsung event bridge this context so push callbacks can emit to JS; it is
        // stored only on Samsung devices.
        SamsungPushEvents.attach(context)
        context.addActivityEventListener(object : BaseActivityEventListener() {
            override fun onNewIntent(intent: Intent) {
                // Fires when MainActivity is already running and a tap delivers a new intent; the
                // extra is removed so the same intent cannot emit the click twice.
                intent.getStringExtra(EXTRA)?.let { payload ->
                    intent.removeExtra(EXTRA)
                    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit("TanNoteLocalPushClicked", payload)
                }
            }
        })
    }
    override fun getName(): String = "TanNotePushDisplay"

    @ReactMethod
    fun setNotificationsEnabled(enabled: Boolean, promise: Promise) {
        // commit() writes synchronously and returns success, so the promise can reject on a failed
        // write; show() reads this flag with a default of true.
        val saved = context.getSharedPreferences("push_notification_settings", Context.MODE_PRIVATE)
            .edit().putBoolean("enabled", enabled).commit()
        if (saved) promise.resolve(null) else promise.reject(
            "PUSH_SETTINGS_SAVE_FAILED",
            "\u901a\u77e5\u8bbe\u7f6e\u4fdd\u5b58\u5931\u8d25",
        )
    }

    @ReactMethod
    fun startSamsungPush(promise: Promise) {
        // Non-Samsung devices resolve false without touching the push SDK.
        if (!isSamsungPushDevice(Build.MANUFACTURER)) return promise.resolve(false)
        try {
            // Enables the receiver service component before it is registered; DONT_KILL_APP keeps
            // the running process alive across the state change.
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, SamsungPushIntentService::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP,
            )
            PushManager.getInstance().apply {
                registerPushIntentService(context, SamsungPushIntentService::class.java)
                initialize(context, DemoPushService::class.java)
            }
            Log.i("TanNotePush", "samsung_receiver=registered")
            promise.resolve(true)
        } catch (error: Exception) {
            // Only the exception class name is passed to JS.
            promise.reject("SAMSUNG_PUSH_START_FAILED", error.javaClass.simpleName)
        }
    }

    @ReactMethod
    fun getOppoRegistrationId(promise: Promise) {
        if (!Build.MANUFACTURER.equals("OPPO", ignoreCase = true)) return promise.resolve(null)
        try {
            // Any failure of this provider call is caught below and resolves null, as does a
            // missing result bundle.
            val result = context.contentResolver.call("com.simple.note.app.oppo-registration", "read", null, null)
            val id = result?.getString("registrationId")
                ?.takeIf { it.matches(Regex("^(?:OPPO_)?CN_[A-Za-z0-9]+$")) }
            Log.i("TanNotePush", "oppo_registration_read=${if (id == null) "empty" else "present"}")
            promise.resolve(id)
        } catch (error: Exception) {
            Log.w("TanNotePush", "oppo_registration_read=failed type=${error.javaClass.simpleName}")
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun consumeInitialClick(promise: Promise) {
        // Reads and clears the tap payload on the launching intent, so a second call resolves
        // null; with no current activity it also resolves null.
        val activity = context.currentActivity
        val payload = activity?.intent?.getStringExtra(EXTRA)
        activity?.intent?.removeExtra(EXTRA)
        promise.resolve(payload)
    }

    @ReactMethod
    fun show(raw: String, promise: Promise) {
        if (!context.getSharedPreferences("push_notification_settings", Context.MODE_PRIVATE).getBoolean("enabled", true)) {
            return promise.resolve("app_disabled")
        }
        // Samsung devices hand display to SamsungPushNotifications and return its status.
        if (isSamsungPushDevice(Build.MANUFACTURER)) {
            return promise.resolve(SamsungPushNotifications.show(context, raw))
        }
        try {
            // Messages longer than 16,384 characters are rejected before JSON parsing.
            if (raw.length > 16_384) return promise.resolve("invalid")
            val message = JSONObject(raw)
            // Only version 2.0 messages with force_notification explicitly false are posted here;
            // a missing or true flag leaves display to the push provider.
            if (message.optString("unipush_version") != "2.0" || !message.has("force_notification")) {
                return promise.resolve("provider_managed")
            }
            if (message.optBoolean("force_notification", true)) {
                return promise.resolve("provider_managed")
            }
            val payload = message.optJSONObject("payload") ?: return promise.resolve("invalid")
            val title = message.optString("title").take(120)
            val content = message.optString("content").take(500)
            if (title.isBlank() || content.isBlank()) return promise.resolve("invalid")

            // Foreground means React is resumed, the screen is interactive and the keyguard is
            // unlocked; in that case nothing is posted.
            val foreground = context.lifecycleState == LifecycleState.RESUMED &&
                context.getSystemService(PowerManager::class.java).isInteractive &&
                !context.getSystemService(KeyguardManager::class.java).isKeyguardLocked
            if (foreground) {
                Log.i("TanNotePush", "display=suppressed_foreground")
                return promise.resolve("suppressed_foreground")
            }

            val notificationManager = NotificationManagerCompat.from(context)
            if (!notificationManager.areNotificationsEnabled()) {
                Log.i("TanNotePush", "display=permission_denied")
                return promise.resolve("permission_denied")
            }
            val systemManager = context.getSystemService(NotificationManager::class.java)
            // Creating an existing channel keeps the importance the user chose, so the check below
            // detects a channel the user switched off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemManager.createNotificationChannel(
                    NotificationChannel(CHANNEL, "\u7eb8\u6761\u6d88\u606f", NotificationManager.IMPORTANCE_HIGH),
                )
                if (systemManager.getNotificationChannel(CHANNEL)?.importance == NotificationManager.IMPORTANCE_NONE) {
                    return promise.resolve("channel_disabled")
                }
            }
            // Identity is type plus note_id, falling back to eventId and then the whole raw
            // string; for example, type "reply" with an empty note_id and eventId "e9" gives
            // "reply:e9".
            val noteId = payload.optString("type") + ":" + payload.optString("note_id").ifBlank {
                payload.optString("eventId").ifBlank { raw }
            }
            // Hex SHA-256 of the note identity; serves as notification tag and dedupe key
            val key = MessageDigest.getInstance("SHA-256")
                .digest(noteId.toByteArray()).joinToString("") { "%02x".format(it) }
            val prefs = context.getSharedPreferences("push_display_dedupe", Context.MODE_PRIVATE)
            // The class-wide lock joins the duplicate check, the post and the record into one
            // step, so two concurrent calls with the same key cannot both post.
            synchronized(PushDisplayModule::class.java) {
                val now = System.currentTimeMillis()
                // An unseen key reads as 0, so the gap is huge and the message passes; a key
                // stored 3,600,000 ms ago is inside the 86,400,000 ms window and resolves
                // duplicate.
                if (now - prefs.getLong(key, 0) < 86_400_000L) return promise.resolve("duplicate")
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra(EXTRA, payload.toString())
                    // The per-key data URI makes each intent distinct, so request code 0 with
                    // FLAG_UPDATE_CURRENT does not overwrite another notification's payload.
                    data = Uri.parse("tannote-internal://notification/$key")
                }
                val pending = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                val notification = NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(R.drawable.ic_push_note)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .build()
                // The hash serves as the tag and the id is fixed at 1, so a later post with the
                // same key replaces the earlier notification.
                notificationManager.notify(key, 1, notification)
                val editor = prefs.edit()
                prefs.all.forEach { (storedKey, value) ->
                    if (value is Long && now - value >= 86_400_000L) editor.remove(storedKey)
                }
                // When 500 or more entries are stored, the 100 oldest are removed, with non-Long
                // values sorting as 0 and going first; the count is taken before the removals
                // above are applied.
                if (prefs.all.size >= 500) {
                    prefs.all.entries.sortedBy { it.value as? Long ?: 0L }
                        .take(100).forEach { editor.remove(it.key) }
                }
                // apply() updates the in-memory map at once, so the next locked call already sees
                // this key.
                editor.putLong(key, now).apply()
            }
            Log.i("TanNotePush", "display=posted")
            promise.resolve("posted")
        } catch (error: Exception) {
            Log.w("TanNotePush", "display=failed")
            // Errors during parsing or posting resolve failed instead of rejecting.
            promise.resolve("failed")
        }
    }

    companion object {
        const val CHANNEL = "tannote_notes"
        /**
         * Intent extra that carries the payload JSON from a notification tap back to JS.
         */
        const val EXTRA = "tannote_push_payload"
    }
}
