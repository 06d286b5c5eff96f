// Stand-in for React Native's bridge (see ../React.kt).
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

annotation class ReactMethod

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

class ReactApplicationContext(base: Context) : ContextWrapper(base)

/** JS reads each settling in [settled]. */
class Promise {
  /**
   * Records every settlement; React Native's Promise is an interface that passes results to JS.
   */
  val settled = mutableListOf<Any?>()

  fun resolve(value: Any?) = settled.add(value)

  fun reject(code: String, message: String?) = settled.add(code to message)

  fun reject(code: String, error: Throwable) = reject(code, error.message)
}

class WritableNativeMap : LinkedHashMap<String, Any>() {
  fun putDouble(key: String, value: Double) = put(key, value)
}
