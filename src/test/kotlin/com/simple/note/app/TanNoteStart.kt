package com.simple.note.app

import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
    val script = File(checkNotNull(System.getProperty("tannote.script")) { "Name a script with -Dtannote.script=FILE" })
    val out: (String) -> Unit = { println(it) }
    val app = AppHarness(
      manufacturer = System.getProperty("tannote.manufacturer", "Google"),
      brand = System.getProperty("tannote.brand", "google"),
      out = out,
    )
    out("modules ${app.moduleNames.sorted().joinToString(", ")}")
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
      app.call(module, method, *AppHarness.parseArgs(args).toTypedArray())
      return true
    }
    TIME.matchEntire(line)?.let { match ->
      val (amount, unit) = match.destructured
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
    return false
  }

  private fun printer(settings: JSONObject): ThermalPrinter {
    val printer = ThermalPrinter(
      address = settings.getString("address"),
      deviceId = settings.getString("deviceId"),
      bleName = settings.getString("name"),
      rssi = settings.optInt("rssi", -55),
      bindingState = settings.optString("bindingState", "unbound"),
      mtu = settings.optInt("mtu", 247),
    )
    printer.writeCollisions = settings.optInt("writeCollisions")
    val networks = settings.optJSONArray("networks")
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

  private companion object {
    val CALL = Regex("""^(\w+)\.(\w+)\((.*)\)$""")
    val TIME = Regex("""^time passes (\d+) ?(ms|s|min)$""")
    val BLUETOOTH = Regex("""^bluetooth (on|off)$""")
    val PRINTER = Regex("""^printer nearby (\{.*\})$""")
    val PRINTER_AWAY = Regex("""^printer ([0-9A-F:]{17}) goes away$""")
  }
}
