/*
 * Builds the React Native host lazily from the autolinked package list plus manually added
 * packages, and on startup attaches two helpers and sets up a notification channel before loading
 * React Native.
 */
package com.simple.note.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.ReactNativeHost
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost

class MainApplication : Application(), ReactApplication {

  /**
   * Created on first access, with each added package contributing its modules to the host.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // Packages that cannot be autolinked are added manually here
          add(ArCapabilityPackage())
          add(ArCreationSessionPackage())
          add(ArMediaPreparationPackage())
          add(EspProvisioningPackage())
          add(AppMarketPackage())
          add(NotificationPermissionPackage())
          add(PushDisplayPackage())
          add(DiagnosticExportPackage())
          add(BleConnectionForegroundPackage())
        },
    )
  }

  override val reactNativeHost: ReactNativeHost
    get() = super.reactNativeHost

  override fun onCreate() {
    super.onCreate()
    SamsungPushNotifications.attach(this)
    // Only on Android 8.0 and later, where channels exist, and only for one manufacturer, a
    // high-importance channel with a fixed id is created; re-creating an existing id does not
    // duplicate it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
      Build.MANUFACTURER.equals("OPPO", ignoreCase = true)) {
      getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel("push_oplus_category_service", "纸条消息", NotificationManager.IMPORTANCE_HIGH)
      )
    }
    BleConnectionKeepAlive.attach(this)
    // React Native is loaded last, after the helpers are attached.
    loadReactNative(this)
  }
}
