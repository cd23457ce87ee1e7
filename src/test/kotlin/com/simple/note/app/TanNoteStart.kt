/*
 * Plays a text script against the app running in Robolectric. Lines that are not blank and do not
 * start with # are tried, in order, as a module call, a time step, a Bluetooth switch, a printer
 * arriving or leaving, a fixed phrase, and finally a phrase with an argument. Each match becomes a
 * call on AppHarness, and most are followed by settle so that posted work runs before the next
 * line. A line that matches nothing or throws is reported, and the script goes on. The harness is
 * closed after the last line.
 */
package com.simple.note.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.igexin.sdk.message.GTTransmitMessage
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import thermalprinter.ThermalPrinter

/**
 * The start: runs the app under Robolectric and plays the JavaScript side from the script file
 * named by -Dtannote.script (see README). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPrinterScanner::class, ShadowPrinterGatt::class])
@LazyApplication(LazyLoad.ON)
class TanNoteStart {
  @Test
  fun run() {
    // Stops at once with a hint if no script is named.
    val script = File(checkNotNull(System.getProperty("tannote.script")) { "Name a script with -Dtannote.script=FILE" })
    val out: (String) -> Unit = { println(it) }
    val app = AppHarness(
      manufacturer = System.getProperty("tannote.manufacturer", "Google"),
      brand = System.getProperty("tannote.brand", "google"),
      out = out,
    )
    out("modules ${app.moduleNames.sorted().joinToString(", ")}")
    // Reported line numbers start at 1 and count blank and comment lines, so they match the file.
    script.readLines().forEachIndexed { index, raw ->
      val line = raw.trim()
      if (line.isEmpty() || line.startsWith("#")) return@forEachIndexed
      out("> $line")
      try {
        if (!perform(app, line)) out("line ${index + 1} not understood: $line")
      } catch (error: Exception) {
        out("line ${index + 1} failed: $error")
      }
    }
    app.close()
  }

  private fun perform(app: AppHarness, line: String): Boolean {
    CALL.matchEntire(line)?.let { match ->
      val (module, method, args) = match.destructured
      // For example, "{cache}/a.txt" becomes the cache directory path followed by /a.txt. {last}
      // becomes an empty string until some call has resolved a string.
      val text = args.replace("{cache}", app.application.cacheDir.path).replace("{last}", app.lastResolvedString.orEmpty())
      app.call(module, method, *AppHarness.parseArgs(text).toTypedArray())
      return true
    }
    TIME.matchEntire(line)?.let { match ->
      val (amount, unit) = match.destructured
      // For example, "time passes 2 min" advances 2 × 60,000 = 120,000 ms. getValue always finds
      // the unit, because TIME only accepts these three.
      app.advance(amount.toLong() * mapOf("ms" to 1L, "s" to 1_000L, "min" to 60_000L).getValue(unit))
      return true
    }
    BLUETOOTH.matchEntire(line)?.let { match ->
      app.setBluetooth(match.groupValues[1] == "on")
      return true
    }
    PRINTER.matchEntire(line)?.let { match ->
      app.placePrinter(printer(JSONObject(match.groupValues[1])))
      return true
    }
    PRINTER_AWAY.matchEntire(line)?.let { match ->
      ThermalPrinter.all().first { it.address == match.groupValues[1] }.nearby = false
      app.settle()
      return true
    }
    // The notification shadow is needed by the first fixed phrase below.
    val notifications = shadowOf(app.application.getSystemService(NotificationManager::class.java))
    // Lines that are not a fixed phrase go to performWithArgument. If that returns false, run
    // prints "not understood".
    when (line) {
      "notifications allowed", "notifications denied" -> notifications.setNotificationsEnabled(line.endsWith("allowed"))
      "notification channel off" -> app.application.getSystemService(NotificationManager::class.java)
        .createNotificationChannel(NotificationChannel(PushDisplayModule.CHANNEL, "纸条消息", NotificationManager.IMPORTANCE_NONE))
      "app goes to the background", "app comes to the front" -> app.setForeground(line.endsWith("front"))
      "notification tapped", "notification tapped to launch the app" ->
        app.open(app.latestNotificationIntent(), launch = line.endsWith("app"))
      "picker cancelled" -> app.answerPicker(null)
      "picker returns a document" -> {
        // Each returned document gets a new number from documents, so the first is .../document/1
        // and the next .../document/2.
        val document = Uri.parse("content://com.android.externalstorage.documents/document/${++documents}")
        // Only a non-null answer from answerPicker is printed, decoded as UTF-8.
        app.answerPicker(document)?.let { println("document $document holds ${it.toString(Charsets.UTF_8.name())}") }
      }
      else -> return performWithArgument(app, line)
    }
    app.settle()
    return true
  }

  private fun performWithArgument(app: AppHarness, line: String): Boolean {
    // The argument is everything after the phrase. For example, "file written a/b.txt hello world"
    // gives the action "file written" and the argument "a/b.txt hello world".
    val (action, argument) = ARGUMENT.matchEntire(line)?.destructured ?: return false
    when (action) {
      "push arrives" -> pushService(app).onReceiveMessageData(
        app.application,
        GTTransmitMessage("task-1", "message-1", "payload-1", argument.toByteArray(), false, false),
      )
      "push client id" -> pushService(app).onReceiveClientId(app.application, argument)
      "feature present" -> shadowOf(app.application.packageManager).setSystemFeature(argument, true)
      "market app installed" -> {
        // Needs a package name and a scheme separated by a space; with only one part the
        // destructuring throws, and the line is reported as failed.
        val (packageName, scheme) = argument.split(" ")
        app.systemActivity(ComponentName(packageName, "$packageName.Market"), IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme(scheme) })
      }
      "file written" -> {
        // limit = 2 keeps the spaces inside the content. The path is relative to the cache
        // directory, and missing parent directories are created.
        val (path, content) = argument.split(" ", limit = 2)
        File(app.application.cacheDir, path).apply { parentFile?.mkdirs() }.writeText(content)
      }
      else -> return false
    }
    app.settle()
    return true
  }

  /**
   * Every push line builds and creates a new service, then settles so that work posted by onCreate
   * runs before the message or client id is handed over.
   */
  private fun pushService(app: AppHarness): SamsungPushIntentService =
    Robolectric.buildService(SamsungPushIntentService::class.java).create().get().also { app.settle() }

  private fun printer(settings: JSONObject): ThermalPrinter {
    // address, deviceId and name are required, and getString throws without them. rssi,
    // bindingState and mtu fall back to -55, unbound and 247.
    val printer = ThermalPrinter(
      address = settings.getString("address"),
      deviceId = settings.getString("deviceId"),
      bleName = settings.getString("name"),
      rssi = settings.optInt("rssi", -55),
      bindingState = settings.optString("bindingState", "unbound"),
      mtu = settings.optInt("mtu", 247),
    )
    // Defaults to 0 when absent.
    printer.writeCollisions = settings.optInt("writeCollisions")
    val networks = settings.optJSONArray("networks")
    // Without a networks array the loop runs zero times, so networks!! is reached only when the
    // array exists.
    for (index in 0 until (networks?.length() ?: 0)) {
      val network = networks!!.getJSONObject(index)
      printer.networks += ThermalPrinter.Network(
        ssid = network.getString("ssid"),
        password = network.optString("password"),
        rssi = network.optInt("rssi", -60),
        authMode = espressif.NetworkConstants.WifiAuthMode.valueOf(network.optString("auth", "WPA2_PSK")),
      )
    }
    return printer
  }

  /**
   * Counts the documents returned by the picker in this run.
   */
  private var documents = 0

  private companion object {
    /**
     * Matches the form Module.method(args) and captures the three parts; the argument text is
     * parsed later.
     */
    val CALL = Regex("""^(\w+)\.(\w+)\((.*)\)$""")
    val TIME = Regex("""^time passes (\d+) ?(ms|s|min)$""")
    val BLUETOOTH = Regex("""^bluetooth (on|off)$""")
    val PRINTER = Regex("""^printer nearby (\{.*\})$""")
    val ARGUMENT = Regex("""^(push arrives|push client id|feature present|market app installed|file written) (.+)$""")
    /**
     * Accepts only upper-case hex with colons, 17 characters long, so a lower-case address falls
     * through and is reported as not understood.
     */
    val PRINTER_AWAY = Regex("""^printer ([0-9A-F:]{17}) goes away$""")
  }
}
