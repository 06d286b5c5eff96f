// Stand-in for React Native's host (not served here; its bridge needs native libraries).
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

class PackageList(application: Application) {
  /**
   * Empty here; React Native's generated list includes its core package.
   */
  val packages = mutableListOf<ReactPackage>()
}

object ReactNativeApplicationEntryPoint {
  /**
   * Empty here; React Native loads its native libraries.
   */
  fun loadReactNative(context: Context) = Unit
}

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  val modules = mutableMapOf<String, NativeModule>()

  fun start() {
    val reactContext = ReactApplicationContext(context)
    packages.flatMap { it.createNativeModules(reactContext) }.associateByTo(modules) { it.getName() }
  }

  /** As JS calls a module's method. */
  fun call(module: String, method: String, vararg args: Any) {
    val target = modules.getValue(module)
    target.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
      .invoke(target, *args)
  }
}

open class ReactActivityDelegate(private val activity: Activity, private val mainComponentName: String) {
  /** JS renders the component into the root view. */
  fun loadApp() {
    (activity.application as ReactApplication).reactHost.start()
    // A bare tagged View, not a React root view rendered by JS.
    activity.setContentView(View(activity).apply { tag = mainComponentName })
  }
}

abstract class ReactActivity : Activity() {
  protected abstract fun getMainComponentName(): String

  // Read by MainActivity as a property.
  @get:JvmName("mainComponentName")
  protected val mainComponentName get() = getMainComponentName()

  protected abstract fun createReactActivityDelegate(): ReactActivityDelegate

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    createReactActivityDelegate().loadApp()
  }
}
