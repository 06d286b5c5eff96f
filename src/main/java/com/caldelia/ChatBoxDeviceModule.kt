/*
 * A React Native native module that gives JavaScript a short notification beep and a one-shot
 * coarse location lookup. The location call first checks permission, then returns a cached network
 * fix if it is under 15 minutes old. Otherwise it asks for a single update and races it against a
 * 10-second timeout on the main looper. The timeout falls back to the stale cached fix or rejects.
 * Both callbacks share the `finished` flag, so only the first of them settles the promise. Every
 * success goes through `resolveLocation`.
 */
package com.caldelia

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap

class ChatBoxDeviceModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  /**
   * JavaScript looks the module up under this name, so renaming it breaks every caller on the JS
   * side.
   */
  override fun getName() = "ChatBoxDevice"

  @ReactMethod
  fun playMessageSound() {
    // ToneGenerator volume is on a 0–100 scale, so 55 is a bit over half loudness on the
    // notification stream.
    val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 55)
    tone.startTone(ToneGenerator.TONE_PROP_BEEP, 110)
    // A new generator is created on every call, and it is released after 220 ms, twice the 110 ms
    // beep, so the tone ends before the native resources are freed.
    Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 220)
  }

  @ReactMethod
  fun getCurrentLocation(promise: Promise) {
    val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
      PackageManager.PERMISSION_GRANTED
    if (!hasPermission) {
      promise.reject("location-permission", "Brak zgody na lokalizację.")
      return
    }

    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Only the network provider is considered. If it is disabled, the list is empty, no cached fix
    // is read, and the call rejects at the `provider == null` check.
    val providers = listOf(LocationManager.NETWORK_PROVIDER).filter { locationManager.isProviderEnabled(it) }
    val lastKnown = providers.mapNotNull {
      try {
        locationManager.getLastKnownLocation(it)
      } catch (_: SecurityException) {
        null
      }
    }.maxByOrNull { it.time }

    // 15 * 60 * 1000 = 900000 ms, so a fix 10 minutes old resolves at once, while a 20-minute-old
    // fix is kept only as the timeout fallback.
    if (lastKnown != null && System.currentTimeMillis() - lastKnown.time < 15 * 60 * 1000) {
      resolveLocation(lastKnown, promise)
      return
    }

    val provider = providers.firstOrNull()
    if (provider == null) {
      promise.reject("location-disabled", "Włącz lokalizację w telefonie.")
      return
    }

    // Both the listener and the timeout run on the main looper, so this flag is read and set on
    // one thread, and whichever fires first settles the promise.
    var finished = false
    // The listener is declared `lateinit` because the timeout Runnable refers to it before the
    // object is assigned below.
    lateinit var listener: LocationListener
    // If no fresh fix arrives in time, fall back to the older cached location
    val timeout = Runnable {
      if (!finished) {
        finished = true
        locationManager.removeUpdates(listener)
        if (lastKnown != null) resolveLocation(lastKnown, promise) else promise.reject("location-timeout", "Nie udało się ustalić lokalizacji.")
      }
    }
    listener = object : LocationListener {
      override fun onLocationChanged(location: Location) {
        if (finished) return
        finished = true
        Handler(Looper.getMainLooper()).removeCallbacks(timeout)
        locationManager.removeUpdates(this)
        resolveLocation(location, promise)
      }
      @Deprecated("Deprecated in Android")
      override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
      override fun onProviderEnabled(provider: String) = Unit
      override fun onProviderDisabled(provider: String) = Unit
    }

    try {
      locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
      // The timeout is posted only after the request succeeds. If the request throws, the catch
      // block rejects without any timer pending.
      Handler(Looper.getMainLooper()).postDelayed(timeout, 10000)
    } catch (error: SecurityException) {
      promise.reject("location-permission", error)
    }
  }

  /**
   * Only latitude and longitude reach JavaScript; accuracy, time and provider are dropped.
   */
  private fun resolveLocation(location: Location, promise: Promise) {
    val value = WritableNativeMap()
    value.putDouble("latitude", location.latitude)
    value.putDouble("longitude", location.longitude)
    promise.resolve(value)
  }
}
