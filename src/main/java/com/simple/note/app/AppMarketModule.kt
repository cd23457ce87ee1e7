/*
 * Lets React Native open this app's store page. It builds market targets from the device maker and
 * brand and tries each in turn through launchFirstMarket. It then resolves the promise with
 * whether any launch succeeded.
 */
package com.simple.note.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AppMarketModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  override fun getName(): String {
    return "AppMarket"
  }

  @ReactMethod
  fun open(promise: Promise) {
    val manufacturer = Build.MANUFACTURER
    val brand = Build.BRAND
    val appId = context.packageName

    val targets = marketTargets(manufacturer, brand, appId)
    val opened =
      launchFirstMarket(targets) { target ->
        try {
          val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target.uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          if (target.packageName != null) {
            intent.setPackage(target.packageName)
          }
          // A missing handler or a refused package throws here. Both cases become false so that
          // the next target is tried.
          context.startActivity(intent)
          true
        } catch (e: ActivityNotFoundException) {
          false
        } catch (e: SecurityException) {
          false
        }
      }
    promise.resolve(opened)
  }
}
