// Stand-in for Expo's Module: a native module defined by a ModuleDefinition, run by the ReactHost.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition

  fun sendEvent(name: String, body: Map<String, Any?>? = null) = appContext.emit(name, body)
}
