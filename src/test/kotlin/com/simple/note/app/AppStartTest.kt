package com.simple.note.app

import android.app.NotificationManager
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.swmansion.rnscreens.fragment.restoration.RNScreensFragmentFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AppStartTest {
  private var app: AppHarness? = null

  @After
  fun tearDown() {
    app?.close()
  }

  @Test
  fun startsTheAppAndRegistersEveryModule() {
    val app = AppHarness(manufacturer = "Google").also { app = it }
    assertEquals(
      setOf(
        "AppMarket", "EspProvisioning", "TanNoteArCapability", "TanNoteArCreationSession",
        "TanNoteNotificationPermission", "TanNotePushDisplay", "TanNoteDiagnosticExport",
        "TanNoteBleConnectionForeground",
      ),
      app.moduleNames,
    )
    val activity = app.activity.get()
    assertTrue(activity.supportFragmentManager.fragmentFactory is RNScreensFragmentFactory)
    val delegate = activity.reactActivityDelegate as DefaultReactActivityDelegate
    assertEquals("TanNote", delegate.mainComponentName)
    assertTrue(delegate.fabricEnabled)
    assertNull(app.application.getSystemService(NotificationManager::class.java).getNotificationChannel("push_oplus_category_service"))
    assertEquals("{\"state\":\"idle\"}", app.call("EspProvisioning", "getConnectionState").toString())
  }

  @Test
  fun createsTheOppoPushChannelOnOppoPhones() {
    val app = AppHarness(manufacturer = "OPPO", brand = "OPPO").also { app = it }
    assertNotNull(app.application.getSystemService(NotificationManager::class.java).getNotificationChannel("push_oplus_category_service"))
  }
}
