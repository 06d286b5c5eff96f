/*
 * An application class that builds the React host lazily from the autolinked packages plus the
 * local `ChatBoxDevicePackage`. On Android 8 and later it registers the reminder notification
 * channel, then loads React Native.
 */
package com.caldelia

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost

class MainApplication : Application(), ReactApplication {
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // The local device module is added by hand because it is not part of the autolinked
          // package list.
          add(ChatBoxDevicePackage())
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Notification channels exist only from API 26, so older devices skip this step. Creating the
    // channel again on every launch is allowed, and notifications posted with the id
    // "chatbox-reminders" must match this string.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(
        "chatbox-reminders",
        "Powiadomienia ChatBox",
        NotificationManager.IMPORTANCE_DEFAULT,
      )
      channel.description = "Poranne, wieczorne i ważne powiadomienia ChatBox"
      val manager = getSystemService(NotificationManager::class.java)
      manager.createNotificationChannel(channel)
    }
    loadReactNative(this)
  }
}
