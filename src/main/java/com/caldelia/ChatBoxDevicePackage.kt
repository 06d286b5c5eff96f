/*
 * Hands React Native a list holding one new ChatBoxDeviceModule each time the host creates native
 * modules.
 */
package com.caldelia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class ChatBoxDevicePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(ChatBoxDeviceModule(reactContext))
}
