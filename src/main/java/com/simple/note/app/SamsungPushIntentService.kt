/*
 * Receives push SDK callbacks and, only on Samsung devices, forwards them to JS through
 * SamsungPushEvents. Message payloads are first shown natively via SamsungPushNotifications, so
 * display does not depend on JS being ready. The client id, command results, and notification
 * arrival and click details are sent as events, while online state is only logged.
 */
package com.simple.note.app

import android.content.Context
import android.os.Build
import android.util.Log

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

class SamsungPushIntentService : GTIntentService() {
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        if (!isSamsungPushDevice(Build.MANUFACTURER)) return
        // Null payloads and payloads over 65,536 bytes are dropped before UTF-8 decoding.
        val payload = msg.payload
            ?.takeIf { it.size <= 65_536 }
            ?.toString(Charsets.UTF_8)
            ?: return
        // Logs whether JS can take the event; if it cannot, emit below drops it while the native
        // notification is still shown.
        Log.i("TanNotePush", "samsung_receive=payload js_ready=${SamsungPushEvents.ready()}")
        SamsungPushNotifications.show(context, payload)
        SamsungPushEvents.emit("payload") { it.putString("payload", payload) }
    }

    override fun onReceiveClientId(context: Context, clientId: String) {
        if (!isSamsungPushDevice(Build.MANUFACTURER)) return
        // Logs only that a client id exists; the id itself goes to JS alone.
        Log.i("TanNotePush", "samsung_cid=present")
        SamsungPushEvents.emit("cid") { it.putString("cid", clientId) }
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        if (isSamsungPushDevice(Build.MANUFACTURER)) {
            Log.i("TanNotePush", "samsung_online=$online")
        }
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        if (!isSamsungPushDevice(Build.MANUFACTURER)) return
        SamsungPushEvents.emit("cmd") {
            it.putString("action", cmdMessage.action.toString())
        }
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
        if (!isSamsungPushDevice(Build.MANUFACTURER)) return
        forwardNotification("notificationArrived", msg)
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
        if (!isSamsungPushDevice(Build.MANUFACTURER)) return
        forwardNotification("notificationClicked", msg)
    }

    /**
     * Arrival and click events share this shape; the type argument tells JS which one occurred.
     */
    private fun forwardNotification(type: String, msg: GTNotificationMessage) {
        SamsungPushEvents.emit(type) {
            it.putString("taskId", msg.taskId)
            it.putString("messageId", msg.messageId)
            it.putString("title", msg.title)
            it.putString("content", msg.content)
            it.putString("payload", msg.payload)
        }
    }
}
