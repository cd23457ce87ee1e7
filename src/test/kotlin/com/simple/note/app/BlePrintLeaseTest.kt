package com.simple.note.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class BlePrintLeaseTest {
  @Test
  fun aFailingStopStillTellsEveryWaiterOnce() {
    val outcomes = mutableListOf<String>()
    val lease = BlePrintLease({ "t1" }, {}, { _, _ -> throw IllegalStateException("stop failed") }, { {} })
    lease.begin()
    lease.waitFor("t1") { outcomes += "a:$it" }
    lease.waitFor("t1") { outcomes += "b:$it" }

    assertThrows(IllegalStateException::class.java) { lease.finish("t1") }
    lease.finish("t1")

    assertEquals(listOf("a:released", "b:released"), outcomes)
  }

  @Test
  fun aFailingBeginFreesTheSlotAndReportsUnavailable() {
    var starts = 0
    val tokens = listOf("t1", "t2").iterator()
    val lease = BlePrintLease({ tokens.next() }, { if (starts++ == 0) error("no instance") }, { _, _ -> }, { {} })

    assertThrows(IllegalStateException::class.java) { lease.begin() }
    lease.waitFor("t1") { assertEquals("unavailable", it) }

    assertEquals("t2", lease.begin())
  }
}
