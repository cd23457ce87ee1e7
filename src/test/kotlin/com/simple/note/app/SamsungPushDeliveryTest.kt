/*
 * Tests Samsung push delivery using two in-memory helpers. Sink records the keys of the messages
 * it posts, or reports a blocking reason. History keeps a map from key to post time. Most calls
 * use one fixed JSON message, and deliver's result string shows which gate stopped it or that it
 * posted. The last test runs the SharedPreferences-backed DedupeSamsungPushHistory and checks how
 * it prunes old and excess entries.
 */
package com.simple.note.app

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * One day in milliseconds; the test times below are built from it.
 */
private const val DAY = 86_400_000L

@RunWith(RobolectricTestRunner::class)
class SamsungPushDeliveryTest {
  private val raw =
    """{"unipush_version":"2.0","force_notification":false,"title":"t","content":"c","payload":{"type":"note","note_id":"n1"}}"""

  private class Sink(var blocked: String? = null) : SamsungPushSink {
    val posted = mutableListOf<String>()

    override fun blockingReason() = blocked

    override fun post(message: SamsungPushMessage) {
      posted += message.key
    }
  }

  private class History : SamsungPushHistory {
    val times = mutableMapOf<String, Long>()

    override fun lastPostedAt(key: String) = times[key]

    override fun record(key: String, time: Long) {
      times[key] = time
    }
  }

  /**
   * The default manufacturer has spaces around it and a capital S, so every call also shows that
   * these don't stop a Samsung delivery.
   */
  private fun deliver(now: Long, history: History, sink: Sink = Sink(), manufacturer: String = " Samsung ", foreground: Boolean = false) =
    SamsungPushDelivery().deliver(manufacturer, raw, foreground, now, history, sink)

  @Test
  fun duplicatesWithinADayAndNotAcrossClockSkew() {
    val history = History()
    assertEquals("posted", deliver(10 * DAY, history))
    // The same message one millisecond short of a day later is a duplicate.
    assertEquals("duplicate", deliver(11 * DAY - 1, history))
    // A time earlier than the recorded one, as after clock skew, is not treated as a duplicate. It
    // posts, so the history now holds day 9.
    assertEquals("posted", deliver(9 * DAY, history))
    // Day 10 is now exactly one day after day 9, which is outside the window, so it posts.
    assertEquals("posted", deliver(10 * DAY, history))
  }

  @Test
  fun onlySamsungPostsAndOnlyWhatIsAllowed() {
    val history = History()
    assertEquals("not_applicable", deliver(0, history, manufacturer = "Google"))
    assertEquals("suppressed_foreground", deliver(0, history, foreground = true))
    val sink = Sink(blocked = "channel_disabled")
    assertEquals("channel_disabled", deliver(0, history, sink))
    // None of the three stopped deliveries above was recorded in the history.
    assertEquals(emptyMap<String, Long>(), history.times)
    // An empty JSON object carries none of the message fields, so deliver reports ignored_payload
    // instead of posting.
    assertEquals("ignored_payload", SamsungPushDelivery().deliver("samsung", "{}", false, 0, history, Sink()))
  }

  @Test
  fun messagesAreParsedWithinTheirLimits() {
    val long = raw.replace("\"t\"", "\"${"T".repeat(200)}\"")
    // A 200-character title is cut to 120 characters rather than rejected.
    assertEquals(120, SamsungPushMessage.parse(long)?.title?.length)
    // Content of 16,384 characters makes parse return null, as do force_notification true and a
    // blank title below.
    assertNull(SamsungPushMessage.parse(raw.replace("\"c\"", "\"${"c".repeat(16_384)}\"")))
    assertNull(SamsungPushMessage.parse(raw.replace("false", "true")))
    assertNull(SamsungPushMessage.parse(raw.replace("\"title\":\"t\"", "\"title\":\" \"")))
    // Different content keeps the same key, so the key does not depend on the content.
    assertEquals(SamsungPushMessage.parse(raw)?.key, SamsungPushMessage.parse(raw.replace("\"c\"", "\"other\""))?.key)
  }

  @Test
  fun historyDropsDayOldEntriesAndTheOldestAtFiveHundred() {
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dedupe-test", Context.MODE_PRIVATE)
    val history = DedupeSamsungPushHistory(prefs)
    history.record("old", 0)
    (1..499).forEach { history.record("k$it", DAY + it) }
    // Once entries a day newer exist, the entry recorded at time 0 is dropped.
    assertNull(history.lastPostedAt("old"))
    assertEquals(499, prefs.all.size)
    history.record("k500", DAY + 500)
    assertEquals(500, prefs.all.size)
    history.record("k501", DAY + 501)
    // The 501st entry goes over the cap, and the oldest hundred (k1 to k100) are removed, leaving
    // 401.
    assertEquals(401, prefs.all.size)
    assertNull(history.lastPostedAt("k100"))
    assertEquals(DAY + 101, history.lastPostedAt("k101"))
  }
}
