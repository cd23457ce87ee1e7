package com.simple.note.app

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import thermalprinter.ThermalPrinter

/**
 * Runs the app as its users do: the application from the manifest, MainActivity launched, the React
 * host started. It plays the JavaScript side (module calls, events) and reports what the app does
 * to [out]: promise outcomes, events, headless tasks, notifications, activities and log lines.
 */
class AppHarness(manufacturer: String = "Google", brand: String = "google", private val out: (String) -> Unit = {}) {
  val application: Application
  val activity: ActivityController<MainActivity>
  val reactContext: ReactApplicationContext
  private val modules: Map<String, NativeModule>
  private var logsSeen = 0

  init {
    ShadowBuild.setManufacturer(manufacturer)
    ShadowBuild.setBrand(brand)
    ShadowLog.clear()
    application = RuntimeEnvironment.getApplication()
    shadowOf(application).grantPermissions(
      Manifest.permission.BLUETOOTH_SCAN,
      Manifest.permission.BLUETOOTH_CONNECT,
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.POST_NOTIFICATIONS,
    )
    setBluetooth(true)
    activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    val host = (application as MainApplication).reactHost
    reactContext = checkNotNull(host.currentReactContext)
    modules = host.nativeModules.associateBy { it.getName() }
    reactContext.jsEventListener = { name, data -> report("event $name ${json(data)}") }
    HeadlessJsTaskContext.getInstance(reactContext).addTaskEventListener(object : HeadlessJsTaskContext.Listener {
      override fun onHeadlessJsTaskStart(taskId: Int, config: HeadlessJsTaskConfig) =
        report("headless task #$taskId started ${config.taskKey} ${json(config.data)}")

      override fun onHeadlessJsTaskFinish(taskId: Int) = report("headless task #$taskId finished")
    })
    settle()
  }

  val moduleNames: Set<String>
    get() = modules.keys

  fun module(name: String): NativeModule = modules[name] ?: error("No module $name")

  /**
   * Calls [method] of the module named [moduleName] as JavaScript does, with [args] converted to
   * the method's parameter types; returns the promise's outcome once the app has settled.
   */
  fun call(moduleName: String, method: String, vararg args: Any?): Outcome {
    var outcome: Outcome = Outcome.Pending
    val label = "$moduleName.$method"
    val promise = PromiseImpl(
      { value -> outcome = Outcome.Resolved(value).also { report("$label -> ${json(value)}") } },
      { code, message, userInfo ->
        outcome = Outcome.Rejected(code, message, userInfo).also { report("$label -> rejected $code: $message") }
      },
    )
    val module = module(moduleName)
    val target = module.javaClass.methods.firstOrNull {
      it.name == method && it.isAnnotationPresent(ReactMethod::class.java) &&
        it.parameterCount - (if (it.parameterTypes.lastOrNull() == com.facebook.react.bridge.Promise::class.java) 1 else 0) == args.size
    } ?: error("No method $label taking ${args.size} arguments")
    val converted = target.parameterTypes.take(args.size).mapIndexed { index, type -> convert(args[index], type) }
    val withPromise = if (target.parameterCount > args.size) converted + promise else converted
    try {
      target.invoke(module, *withPromise.toTypedArray())
    } catch (error: java.lang.reflect.InvocationTargetException) {
      report("$label threw ${error.targetException}")
      throw error.targetException
    }
    settle()
    if (target.parameterCount == args.size) report("$label called")
    return outcome
  }

  sealed class Outcome {
    object Pending : Outcome()
    data class Resolved(val value: Any?) : Outcome()
    data class Rejected(val code: String, val message: String?, val userInfo: WritableMap?) : Outcome()
  }

  /** Lets [ms] of time pass, running what falls due, the BLE threads' work included. */
  fun advance(ms: Long) {
    val main = shadowOf(Looper.getMainLooper())
    var remaining = ms
    settle()
    while (remaining > 0) {
      val next = main.nextScheduledTaskTime.toMillis() - android.os.SystemClock.uptimeMillis()
      val step = if (next in 1..remaining) next else remaining
      main.idleFor(step, TimeUnit.MILLISECONDS)
      remaining -= step
      settle()
    }
  }

  /** Runs every task that is due, on the main thread and the background loopers, until none is left. */
  fun settle() {
    repeat(50) {
      ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
      val main = shadowOf(Looper.getMainLooper())
      main.idle()
      flushLogs()
      if (main.isIdle && ShadowLooper.getAllLoopers().all { it == Looper.getMainLooper() || shadowOf(it).isIdle }) return
    }
  }

  fun setBluetooth(enabled: Boolean) {
    shadowOf(application.getSystemService(BluetoothManager::class.java).adapter).setEnabled(enabled)
  }

  fun placePrinter(printer: ThermalPrinter) = ThermalPrinter.place(printer)

  fun close() {
    activity.pause().stop().destroy()
    (application as MainApplication).reactHost.destroy()
    ThermalPrinter.clear()
    settle()
  }

  private fun report(line: String) {
    flushLogs()
    out(line)
  }

  private fun flushLogs() {
    val logs = ShadowLog.getLogs()
    while (logsSeen < logs.size) {
      val entry = logs[logsSeen++]
      if (entry.tag in APP_LOG_TAGS) out("log ${LEVELS[entry.type] ?: "?"}/${entry.tag}: ${entry.msg}")
    }
  }

  private fun convert(value: Any?, type: Class<*>): Any? = when (type) {
    Int::class.javaPrimitiveType -> (value as Number).toInt()
    Double::class.javaPrimitiveType -> (value as Number).toDouble()
    Boolean::class.javaPrimitiveType -> value as Boolean
    else -> value
  }

  companion object {
    private val APP_LOG_TAGS = setOf("EspProvisioning", "TanNotePush", "TanNoteAR", "SmsCaptchaDiag")
    private val LEVELS = mapOf(Log.VERBOSE to "V", Log.DEBUG to "D", Log.INFO to "I", Log.WARN to "W", Log.ERROR to "E")

    /** The value as JavaScript receives it, in JSON. */
    fun json(value: Any?): String = when (value) {
      null -> "null"
      is WritableMap -> json(value.toHashMap())
      is WritableArray -> json(value.toArrayList())
      is Map<*, *> -> value.entries.joinToString(",", "{", "}") { (key, item) -> "${JSONObject.quote(key.toString())}:${json(item)}" }
      is List<*> -> value.joinToString(",", "[", "]") { json(it) }
      is String -> JSONObject.quote(value)
      is Intent -> json(mapOf("action" to value.action, "data" to value.dataString, "package" to value.`package`))
      else -> value.toString()
    }

    /** Reads a JavaScript argument list such as `"a", 1, true`. */
    fun parseArgs(text: String): List<Any?> {
      val array = JSONArray("[$text]")
      return (0 until array.length()).map { array.opt(it).takeUnless { it == JSONObject.NULL } }
    }
  }
}
