/*
 * Lets JavaScript save a diagnostic JSON file from the app cache to a place the user picks in the
 * system create-document screen. saveFile checks the file, stores the caller's promise and the
 * file in the shared fields pending and source, and launches the picker. The activity listener
 * later takes both back, clears them and copies the bytes on a worker thread. Only one export can
 * wait at a time.
 */
package com.simple.note.app

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File

class DiagnosticExportModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  /**
   * Tags the picker launch so that results of other activity requests are ignored.
   */
  private val pickerRequestCode = 59041
  /**
   * A non-null value means an export is busy; it is always set and cleared together with source.
   */
  private var pending: Promise? = null
  private var source: File? = null

  private val listener =
    object : BaseActivityEventListener() {
      @Suppress("OVERRIDE_DEPRECATION")
      override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
      ) {
        if (requestCode != pickerRequestCode) return
        // Both fields are read and cleared before any outcome, so a second result for the same
        // request is ignored and a new export may start while this copy still runs.
        val promise = pending ?: return
        val sourceSnapshot = source
        pending = null
        source = null
        if (resultCode == Activity.RESULT_CANCELED) {
          promise.resolve(false)
          return
        }
        val destination = data?.data
        if (resultCode != Activity.RESULT_OK || destination == null || destination.scheme != "content" || sourceSnapshot == null) {
          promise.reject("DIAGNOSTIC_EXPORT_SAVE_FAILED", "无法取得保存位置")
          return
        }
        Thread {
          try {
            // Mode "wt" truncates the chosen document, so a longer existing file keeps no old
            // trailing bytes.
            context.contentResolver.openOutputStream(destination, "wt").use { output ->
              requireNotNull(output)
              sourceSnapshot.inputStream().use { input -> input.copyTo(output) }
            }
            promise.resolve(true)
          } catch (error: Exception) {
            promise.reject("DIAGNOSTIC_EXPORT_SAVE_FAILED", "文件保存未完成", error)
          }
        }.start()
      }
    }

  init {
    context.addActivityEventListener(listener)
  }

  override fun getName(): String = "TanNoteDiagnosticExport"
  override fun getConstants(): MutableMap<String, Any> = mutableMapOf("namedFileNamesSupported" to true)

  @ReactMethod
  fun saveFile(path: String, promise: Promise) {
    context.runOnUiQueueThread {
      if (pending != null) {
        promise.reject("DIAGNOSTIC_EXPORT_BUSY", "已有导出操作进行中")
        return@runOnUiQueueThread
      }
      try {
        // canonicalFile resolves ".." and symbolic links, so exports/../x.json is judged by where
        // it really points; the directory is canonicalized too so the parent comparison can match.
        val candidate = File(path).canonicalFile
        val exports = File(context.cacheDir, "diagnostic-exports-v1").canonicalFile
        val fileName = candidate.name
        // Only non-empty export files of at most 32 MiB, directly inside the export cache directory, are accepted.
        require(
          (
            fileName == "tannote-diagnostic-export.json" ||
              fileName.matches(Regex("^TanNote日志_bbid-(?:[A-Za-z0-9_-]{1,48}|未知)_[0-9]{8}-[0-9]{6}\\.json$"))
          ) && candidate.parentFile == exports && candidate.isFile && candidate.length() in 1..32 * 1024 * 1024
        )
        val activity = context.currentActivity ?: error("activity unavailable")
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
          addCategory(Intent.CATEGORY_OPENABLE)
          type = "application/json"
          putExtra(Intent.EXTRA_TITLE, candidate.name)
        }
        // State is stored only after every check passes; if the launch throws, the catch clears it
        // again.
        pending = promise
        source = candidate
        activity.startActivityForResult(intent, pickerRequestCode)
      } catch (error: Exception) {
        pending = null
        source = null
        promise.reject("DIAGNOSTIC_EXPORT_SAVE_FAILED", "无法打开文件保存窗口", error)
      }
    }
  }

  override fun invalidate() {
    context.removeActivityEventListener(listener)
    pending?.reject("DIAGNOSTIC_EXPORT_CANCELLED", "导出会话已结束")
    pending = null
    source = null
    super.invalidate()
  }
}
