/*
 * Robolectric tests that start the app with a chosen permission, network provider and cached fix,
 * then drive the ChatBoxDevice module as JS would, through the stub host's call. The top-level
 * helpers share the application and its shadowed LocationManager. launch must come before call,
 * because the module map fills only when the activity's delegate starts the host. start is a
 * manual probe steered by system properties. ChatBoxTest checks the reminder channel, module
 * registration, the beep and how getCurrentLocation settles, often reusing one Promise so that its
 * settled list keeps the outcomes in order.
 */
package com.caldelia

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.NETWORK_PROVIDER
import android.media.ToneGenerator.TONE_PROP_BEEP
import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.bridge.Promise
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

// The host's and the JS side's steps, for the start and the tests.
val app get() = RuntimeEnvironment.getApplication() as MainApplication
val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))
val channel get() = app.getSystemService(NotificationManager::class.java).getNotificationChannel("chatbox-reminders")

/**
 * Builds a network fix aged by the given minutes, e.g. minutes 14.0 puts its time 840,000 ms
 * before now.
 */
fun fix(minutes: Double = 0.0, lat: Double = 52.23, lon: Double = 21.01) = Location(NETWORK_PROVIDER).apply {
  latitude = lat
  longitude = lon
  time = System.currentTimeMillis() - (minutes * 60_000).toLong()
}

/**
 * Permission, provider and cached fix are set before the activity starts; the result is the
 * content view's first child, tagged by the stub delegate with the main component name.
 */
fun launch(grant: Boolean = true, network: Boolean = true, cached: Location? = null) = run {
  if (grant) shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
  locations.setProviderEnabled(NETWORK_PROVIDER, network)
  locations.setLastKnownLocation(NETWORK_PROVIDER, cached)
  Robolectric.setupActivity(MainActivity::class.java).findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
}

/**
 * Invokes the module's annotated method by reflection; getValue throws if no launch has registered
 * ChatBoxDevice yet.
 */
fun call(method: String, vararg args: Any) = app.reactHost.call("ChatBoxDevice", method, *args)

/**
 * Advances the main looper's clock so posted timeouts and location callbacks run.
 */
fun idle(millis: Long = 10_000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

@RunWith(RobolectricTestRunner::class)
class ChatBoxLaunch {
  @Test
  fun start() {
    fun prop(name: String) = System.getProperty(name)
    fun numbers(name: String) = prop(name)?.split(",")?.map(String::toDouble)
    // The cached property is lat,lon,minutes, e.g. 52.23,21.01,14 gives a fix 14 minutes old;
    // fewer than three numbers fail the destructuring.
    val cached = numbers("cached")?.let { (lat, lon, minutes) -> fix(minutes, lat, lon) }
    println("screen: " + launch(prop("grant") == "true", prop("network") != "off", cached).tag)
    println("channel: ${channel.id}, ${channel.name}, importance ${channel.importance}")
    println("modules: " + app.reactHost.modules.keys)
    val promise = Promise()
    // Without a call property the probe stops after printing the launch state.
    val method = prop("call") ?: return
    // playMessageSound takes no argument, so passing the promise would not match its parameters
    // under reflection.
    if (method == "playMessageSound") call(method) else call(method, promise)
    // A fix property (lat,lon) arrives as a fresh location only after the call has begun.
    numbers("fix")?.let { (lat, lon) -> locations.simulateLocation(fix(0.0, lat, lon)) }
    idle()
    println("tones: ${ShadowToneGenerator.getPlayedTones()}, promise: ${promise.settled}")
  }
}

@RunWith(RobolectricTestRunner::class)
class ChatBoxTest {
  private val promise = Promise()
  private val resolved = mapOf("latitude" to 52.23, "longitude" to 21.01)

  private fun locate() = call("getCurrentLocation", promise)

  @Test
  fun appStartCreatesReminderChannel() {
    assertEquals(
      "Powiadomienia ChatBox 3 Poranne, wieczorne i ważne powiadomienia ChatBox",
      "${channel.name} ${channel.importance} ${channel.description}",
    )
  }

  @Test
  fun mainScreenShowsComponentAndRegistersModule() {
    assertEquals("ChatBox2026", launch().tag)
    assertEquals(setOf("ChatBoxDevice"), app.reactHost.modules.keys)
  }

  @Test
  fun messageSoundBeeps() {
    launch()
    call("playMessageSound")
    // single() also asserts that exactly one tone was played.
    val tone = ShadowToneGenerator.getPlayedTones().single()
    assertEquals(TONE_PROP_BEEP to Duration.ofMillis(110), tone.type() to tone.duration())
  }

  @Test
  fun freshFixResolvesOnce() {
    launch()
    locate()
    locations.simulateLocation(fix())
    idle()
    assertEquals(listOf(resolved), promise.settled)
  }

  /**
   * One promise across three launches keeps the codes in order: denied permission, disabled
   * provider, then no fix before the timeout.
   */
  @Test
  fun rejectsWithoutPermissionProviderOrAnyFix() {
    launch(grant = false)
    locate()
    launch(network = false)
    locate()
    launch()
    locate()
    idle()
    assertEquals(listOf("location-permission", "location-disabled", "location-timeout"), promise.settled.map { (it as Pair<*, *>).first })
  }

  /**
   * A 14-minute-old cached fix settles with no update request, while a 15-minute-old one settles
   * only when the timeout fires, at exactly 10,000 ms.
   */
  @Test
  fun cachedFixYoungAtOnceOlderAfterTimeout() {
    launch(cached = fix(14.0))
    locate()
    assertEquals(listOf<Any>(), locations.getLocationRequests(NETWORK_PROVIDER))
    launch(cached = fix(15.0))
    locate()
    // At 9,999 ms only the young fix has settled.
    idle(9_999)
    assertEquals(listOf(resolved), promise.settled)
    idle(1)
    assertEquals(listOf(resolved, resolved), promise.settled)
  }
}
