package com.simple.note.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MarketAndExportTest {
  private val lines = mutableListOf<String>()
  private var harness: AppHarness? = null

  @After
  fun tearDown() {
    harness?.close()
  }

  private fun app(manufacturer: String = "Google", brand: String = "google") =
    AppHarness(manufacturer, brand, out = { lines += it }).also { harness = it }

  private fun AppHarness.install(packageName: String, scheme: String) =
    systemActivity(ComponentName(packageName, "$packageName.Market"), IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme(scheme) })

  @Test
  fun opensTheFirstMarketThePhoneHas() {
    val app = app("HONOR", "HONOR")
    assertEquals("false", app.call("AppMarket", "open").toString())
    app.install("com.huawei.appmarket", "market")
    assertEquals("true", app.call("AppMarket", "open").toString())
    assertTrue("activity started {\"action\":\"android.intent.action.VIEW\",\"data\":\"market:\\/\\/details?id=com.simple.note.app\",\"package\":\"com.huawei.appmarket\"}" in lines)
  }

  @Test
  fun samsungOpensItsOwnStoreAndOthersFallBackToAnyMarketApp() {
    val app = app("samsung", "samsung")
    app.install("com.sec.android.app.samsungapps", "samsungapps")
    app.call("AppMarket", "open")
    assertTrue(lines.any { "\"data\":\"samsungapps:\\/\\/ProductDetail\\/com.simple.note.app\"" in it })
    assertEquals(
      listOf(MarketTarget("com.bbk.appstore", "market://details?id=a"), MarketTarget(null, "market://details?id=a")),
      marketTargets("vivo", "iQOO", "a"),
    )
    assertEquals(listOf(MarketTarget(null, "market://details?id=a")), marketTargets("Fairphone", "FP4", "a"))
    assertEquals(listOf("com.hihonor.appmarket", "com.huawei.appmarket", null), marketTargets("HUAWEI", "HONOR", "a").map { it.packageName })
  }

  private fun exportFile(app: AppHarness, name: String, content: String = "{\"logs\":[]}") =
    File(app.application.cacheDir, "diagnostic-exports-v1/$name").apply {
      parentFile?.mkdirs()
      writeText(content)
    }

  @Test
  fun savesTheExportWhereThePickerSays() {
    val app = app()
    val file = exportFile(app, "TanNote日志_bbid-user_1_20261213-101500.json", "{\"logs\":[1]}")
    val save = app.call("TanNoteDiagnosticExport", "saveFile", file.path)
    assertTrue(lines.any { it.startsWith("activity started {\"action\":\"android.intent.action.CREATE_DOCUMENT\"") })
    assertEquals("rejected DIAGNOSTIC_EXPORT_BUSY", app.call("TanNoteDiagnosticExport", "saveFile", file.path).toString())

    val document = app.answerPicker(Uri.parse("content://documents/document/1"))

    assertEquals("true", save.toString())
    assertEquals("{\"logs\":[1]}", document.toString())
    val cancelled = app.call("TanNoteDiagnosticExport", "saveFile", file.path)
    app.answerPicker(null)
    assertEquals("false", cancelled.toString())
    assertEquals(mutableMapOf<String, Any>("namedFileNamesSupported" to true), (app.module("TanNoteDiagnosticExport") as DiagnosticExportModule).getConstants())
  }

  @Test
  fun onlyExportFilesInTheExportFolderCanBeSaved() {
    val app = app()
    val rejected = listOf(
      exportFile(app, "notes.json").path,
      exportFile(app, "tannote-diagnostic-export.json").path.replace("diagnostic-exports-v1/", "diagnostic-exports-v1/../"),
      exportFile(app, "tannote-diagnostic-export.json", "").path,
      File(app.application.filesDir, "tannote-diagnostic-export.json").apply { writeText("{}") }.path,
    ).map { app.call("TanNoteDiagnosticExport", "saveFile", it).toString() }
    assertEquals(List(4) { "rejected DIAGNOSTIC_EXPORT_SAVE_FAILED" }, rejected)
  }

  @Test
  fun aPendingExportIsCancelledWhenTheModuleGoes() {
    val app = app()
    val save = app.call("TanNoteDiagnosticExport", "saveFile", exportFile(app, "tannote-diagnostic-export.json").path)
    (app.application as MainApplication).reactHost.destroy()
    assertEquals("rejected DIAGNOSTIC_EXPORT_CANCELLED", save.toString())
  }
}
