package com.simple.note.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext
import java.io.ByteArrayOutputStream
import java.security.Security
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import keystore.AndroidKeyStoreProvider
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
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
  var activity: ActivityController<MainActivity>
    private set
  val reactContext: ReactApplicationContext
  private val modules: Map<String, NativeModule>
  private var logsSeen = 0
  private val services = mutableMapOf<String, ServiceController<Service>>()
  private val startedActivities = mutableListOf<Intent>()
  private var shownNotifications = setOf<String>()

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
    // Like a phone, starting an activity that nothing handles fails; the system's settings screens
    // and document picker are there.
    shadowOf(application).checkActivities(true)
    systemActivity(ComponentName("com.android.settings", "Settings"), IntentFilter(Settings.ACTION_APP_NOTIFICATION_SETTINGS))
    systemActivity(
      ComponentName("com.android.documentsui", "Picker"),
      IntentFilter(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        addDataType("*/*")
      },
    )
    Security.addProvider(AndroidKeyStoreProvider())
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

  /** The latest promise value that was a string (a request id, a print token). */
  var lastResolvedString: String? = null
    private set

  val moduleNames: Set<String>
    get() = modules.keys

  fun module(name: String): NativeModule = modules[name] ?: error("No module $name")

  /**
   * Calls [method] of the module named [moduleName] as JavaScript does, with [args] converted to
   * the method's parameter types; returns the promise's outcome once the app has settled.
   */
  fun call(moduleName: String, method: String, vararg args: Any?): Call {
    val call = Call()
    val label = "$moduleName.$method"
    val promise = PromiseImpl(
      { value ->
        call.outcome = Outcome.Resolved(value).also { report("$label -> ${json(value)}") }
        if (value is String) lastResolvedString = value
      },
      { code, message, userInfo ->
        call.outcome = Outcome.Rejected(code, message, userInfo).also { report("$label -> rejected $code: $message") }
      },
    )
    val module = module(moduleName)
    val target = module.javaClass.methods.firstOrNull {
      it.name == method && it.isAnnotationPresent(ReactMethod::class.java) &&
        it.parameterTypes.count { type -> type != com.facebook.react.bridge.Promise::class.java } == args.size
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
    return call
  }

  /** One JavaScript call; its outcome arrives when the module settles the promise. */
  class Call {
    var outcome: Outcome = Outcome.Pending

    /** The resolved value as the bridge holds it (maps, arrays, strings). */
    val value: Any?
      get() = (outcome as? Outcome.Resolved)?.value

    override fun toString() = outcome.toString()
  }

  /** A promise's outcome; its text is the resolved value as JSON, or `rejected CODE`. */
  sealed class Outcome {
    object Pending : Outcome() {
      override fun toString() = "pending"
    }

    data class Resolved(val value: Any?) : Outcome() {
      override fun toString() = json(value)
    }

    data class Rejected(val code: String, val message: String?, val userInfo: WritableMap?) : Outcome() {
      override fun toString() = "rejected $code"
    }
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
      reportSystem()
      if (main.isIdle && ShadowLooper.getAllLoopers().all { it == Looper.getMainLooper() || shadowOf(it).isIdle }) return
    }
  }

  /** Registers an installed app's activity that handles [filter]. */
  fun systemActivity(component: ComponentName, filter: IntentFilter) {
    val packages = shadowOf(application.packageManager)
    packages.addActivityIfNotPresent(component)
    packages.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
  }

  /** Sends the app to the background (activity paused and stopped) or back to the front. */
  fun setForeground(foreground: Boolean) {
    if (foreground) activity.start().resume() else activity.pause().stop()
    settle()
  }

  /** Delivers [intent] as the system does when a notification is tapped: to the running activity,
   * or to a new one when [launch] says the app was closed. */
  fun open(intent: Intent, launch: Boolean) {
    if (launch) {
      activity.pause().stop().destroy()
      activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    } else {
      activity.newIntent(intent)
    }
    settle()
  }

  /** The intent of the latest notification's content, as tapping it would send. */
  fun latestNotificationIntent(): Intent =
    shadowOf(notifications.activeNotifications.last().notification.contentIntent).savedIntent

  /** The document picker answers the latest request: with a document the app may write, or cancelled. */
  fun answerPicker(document: Uri?): ByteArrayOutputStream? {
    val request = startedActivities.last { it.action == Intent.ACTION_CREATE_DOCUMENT }
    val written = document?.let {
      val stream = ClosingStream()
      shadowOf(application.contentResolver).registerOutputStream(it, stream)
      stream
    }
    val result = document?.let { Intent().setData(it) }
    shadowOf(activity.get()).receiveResult(request, if (document == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    settle()
    if (written != null) {
      // The app copies on a thread of its own: wait until it has closed the document and finished.
      written.closed.await(5, TimeUnit.SECONDS)
      written.writer?.join(5_000)
      settle()
    }
    return written
  }

  class ClosingStream : ByteArrayOutputStream() {
    val closed = CountDownLatch(1)
    @Volatile var writer: Thread? = null

    override fun close() {
      super.close()
      writer = Thread.currentThread()
      closed.countDown()
    }
  }

  private val notifications
    get() = shadowOf(application.getSystemService(NotificationManager::class.java))

  private fun reportSystem() {
    val shadowApp = shadowOf(application)
    while (true) {
      val intent = shadowApp.nextStartedService ?: break
      val name = intent.component?.className ?: continue
      report("service started $name")
      if (name.startsWith(application.packageName)) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Service>
        services[name] = Robolectric.buildService(type, intent).create().startCommand(0, services.size + 1)
      }
    }
    while (true) {
      val intent = shadowApp.nextStoppedService ?: break
      val name = intent.component?.className ?: continue
      report("service stopped $name")
      services.remove(name)?.destroy()
    }
    while (true) {
      val intent = shadowApp.nextStartedActivity ?: break
      startedActivities += intent
      report("activity started ${json(intent)}")
    }
    val active = notifications.activeNotifications.associateBy { "${it.tag}/${it.id}" }
    (active.keys - shownNotifications).forEach { key ->
      val extras = active.getValue(key).notification.extras
      report("notification posted $key title=${extras.getCharSequence(Notification.EXTRA_TITLE)} text=${extras.getCharSequence(Notification.EXTRA_TEXT)}")
    }
    (shownNotifications - active.keys).forEach { report("notification removed $it") }
    shownNotifications = active.keys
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
