package com.simple.note.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.pm.PackageManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Values are spliced in unescaped, so a title, content or note id must hold no quote or backslash.
 * The defaults make one note with id n1.
 */
private fun message(
  title: String = "新纸条",
  content: String = "你好",
  noteId: String = "n1",
  force: Boolean = false,
) = """{"unipush_version":"2.0","force_notification":$force,"title":"$title","content":"$content","payload":{"type":"note","note_id":"$noteId"}}"""

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PushNotificationsTest {
  /**
   * Every line the harness prints goes here, and the assertions search it as plain text.
   */
  private val lines = mutableListOf<String>()
  /**
   * Kept so tearDown closes the harness even when an assertion fails part way through.
   */
  private var harness: AppHarness? = null

  @After
  fun tearDown() {
    harness?.close()
  }

  private fun app(manufacturer: String = "Google") = AppHarness(manufacturer, out = { lines += it }).also { harness = it }

  /**
   * The result comes back as JSON text: strings keep their quotes ("\"posted\"") and no value
   * reads "null".
   */
  private fun AppHarness.push(method: String, vararg args: Any?) = call("TanNotePushDisplay", method, *args).toString()

  @Test
  fun showPostsALocalNotificationOnceInTheBackground() {
    val app = app()
    app.setForeground(false)
    assertEquals("\"posted\"", app.push("show", message()))
    assertTrue(lines.any { it.startsWith("notification posted") && "title=新纸条 text=你好" in it })
    // Each later case uses a new note id, so only the condition under test can explain the result.
    assertEquals("\"duplicate\"", app.push("show", message()))
    assertEquals("\"provider_managed\"", app.push("show", message(force = true, noteId = "n2")))
    assertEquals("\"invalid\"", app.push("show", message(title = " ", noteId = "n3")))
    // 16,384 characters of content is over the limit and is rejected, not cut short.
    assertEquals("\"invalid\"", app.push("show", message(content = "x".repeat(16_384), noteId = "n4")))
    app.setForeground(true)
    assertEquals("\"suppressed_foreground\"", app.push("show", message(noteId = "n5")))
  }

  @Test
  fun showRespectsTheUsersSettings() {
    val app = app()
    app.setForeground(false)
    val notifications = app.application.getSystemService(NotificationManager::class.java)
    shadowOf(notifications).setNotificationsEnabled(false)
    assertEquals("\"permission_denied\"", app.push("show", message()))
    shadowOf(notifications).setNotificationsEnabled(true)
    notifications.createNotificationChannel(NotificationChannel(PushDisplayModule.CHANNEL, "纸条消息", NotificationManager.IMPORTANCE_NONE))
    // Notifications are on again, so only the channel with IMPORTANCE_NONE is left to block.
    assertEquals("\"channel_disabled\"", app.push("show", message()))
    app.push("setNotificationsEnabled", false)
    // The channel is still off here, so the app's own switch must be checked ahead of the channel.
    assertEquals("\"app_disabled\"", app.push("show", message()))
  }

  @Test
  fun onSamsungShowGoesThroughTheSamsungDelivery() {
    val app = app("samsung")
    // Nothing has set the foreground yet, so a fresh harness counts as being in the foreground.
    assertEquals("\"suppressed_foreground\"", app.push("show", message()))
    app.setForeground(false)
    assertEquals("\"posted\"", app.push("show", message()))
    assertEquals("\"duplicate\"", app.push("show", message()))
    // The dedupe result on Samsung is also logged under the TanNotePush tag.
    assertTrue("log I/TanNotePush: samsung_display=duplicate" in lines)
  }

  @Test
  fun pushesFromTheSdkReachSamsungPhonesOnly() {
    val app = app("samsung")
    app.setForeground(false)
    val service = Robolectric.buildService(SamsungPushIntentService::class.java).create().get()
    service.onReceiveMessageData(app.application, GTTransmitMessage("t", "m", "p", message().toByteArray(), false, false))
    service.onReceiveClientId(app.application, "cid-42")
    service.onReceiveCommandResult(app.application, GTCmdMessage(10009))
    service.onNotificationMessageClicked(app.application, GTNotificationMessage("m", "t", "a", "c", "新纸条", "你好", "{}"))
    // Runs the queued work so the events the service hands on reach the lines before the checks.
    app.settle()

    assertTrue(lines.any { it.startsWith("notification posted") })
    assertTrue(lines.any { it.startsWith("event receiveRemoteNotification {\"type\":\"payload\"") })
    assertTrue("event receiveRemoteNotification {\"type\":\"cid\",\"cid\":\"cid-42\"}" in lines)
    assertTrue("event receiveRemoteNotification {\"type\":\"cmd\",\"action\":\"10009\"}" in lines)
    assertTrue(lines.any { it.startsWith("event receiveRemoteNotification {\"type\":\"notificationClicked\"") })
  }

  @Test
  fun pushesFromTheSdkAreIgnoredElsewhere() {
    val app = app()
    app.setForeground(false)
    Robolectric.buildService(SamsungPushIntentService::class.java).create().get()
      .onReceiveMessageData(app.application, GTTransmitMessage("t", "m", "p", message().toByteArray(), false, false))
    app.settle()
    // Off Samsung, the same message neither posts nor raises any event.
    assertTrue(lines.none { it.startsWith("notification posted") || it.startsWith("event") })
  }

  @Test
  fun tappingANotificationReachesJavaScriptOnce() {
    val app = app()
    app.setForeground(false)
    app.push("show", message())
    val tap = app.latestNotificationIntent()
    app.setForeground(true)
    app.open(tap, launch = false)
    // The same intent is opened twice, but the click must reach JavaScript only once.
    app.open(tap, launch = false)
    // The payload arrives as a JSON string, so its own quotes appear escaped.
    assertEquals(1, lines.count { it == "event TanNoteLocalPushClicked \"{\\\"type\\\":\\\"note\\\",\\\"note_id\\\":\\\"n1\\\"}\"" })
  }

  @Test
  fun launchingFromANotificationHandsItsPayloadOverOnce() {
    val app = app()
    app.setForeground(false)
    app.push("show", message())
    app.open(app.latestNotificationIntent(), launch = true)
    assertEquals("\"{\\\"type\\\":\\\"note\\\",\\\"note_id\\\":\\\"n1\\\"}\"", app.push("consumeInitialClick"))
    // Reading the launch payload clears it, so the second read gives null.
    assertEquals("null", app.push("consumeInitialClick"))
  }

  @Test
  fun samsungPushStartsOnlyOnSamsung() {
    assertEquals("false", app().push("startSamsungPush"))
    // Closed early so that the Samsung harness replaces it; tearDown then closes only the second
    // one.
    harness?.close()
    val app = app("samsung")
    assertEquals("true", app.push("startSamsungPush"))
    assertEquals(
      PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
      app.application.packageManager.getComponentEnabledSetting(ComponentName(app.application, SamsungPushIntentService::class.java)),
    )
  }

  @Test
  fun oppoRegistrationIdIsNullWithoutTheVendorProvider() {
    assertEquals("null", app("OPPO").push("getOppoRegistrationId"))
    // With no vendor provider, the read may come back empty or fail, and either way it must give
    // null.
    assertTrue("log I/TanNotePush: oppo_registration_read=empty" in lines || lines.any { "oppo_registration_read=failed" in it })
  }

  @Test
  fun notificationPermissionStatusAndSettings() {
    val app = app()
    // Robolectric starts with notifications enabled.
    assertEquals("\"granted\"", app.call("TanNoteNotificationPermission", "getStatus").toString())
    shadowOf(app.application.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
    assertEquals("\"denied\"", app.call("TanNoteNotificationPermission", "getStatus").toString())
    app.call("TanNoteNotificationPermission", "openNotificationSettings")
    assertTrue(lines.any { it.startsWith("activity started {\"action\":\"android.settings.APP_NOTIFICATION_SETTINGS\"") })
  }
}
