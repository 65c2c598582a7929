// Stand-in for React Native's ReactHost (the JavaScript engine is native code that cannot load on
// the JVM). On start it creates the app's Expo modules from the package list, gives each the
// application's context and runs its OnCreate; a caller then uses them as JavaScript would: calls
// a module's function by name with a Promise, and receives the events the modules send.
package com.facebook.react

import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ReactHost internal constructor(
  private val context: Context,
  private val packages: List<Class<out Module>>
) {
  private val definitions = LinkedHashMap<String, Pair<Module, ModuleDefinition>>()

  val modules: Map<String, Module>
    get() = definitions.mapValues { it.value.first }

  /** Receives (module name, event name, body) for each declared event a module sends. */
  var eventListener: ((String, String, Map<String, Any?>?) -> Unit)? = null

  fun start() {
    if (definitions.isNotEmpty()) return
    for (type in packages) {
      val module = type.getDeclaredConstructor().newInstance()
      val definition = module.definition()
      module.appContext = AppContext(context) { event, body ->
        if (event in definition.events) eventListener?.invoke(definition.name, event, body)
      }
      definitions[definition.name] = module to definition
      definition.onCreate()
    }
  }

  fun call(module: String, function: String, promise: Promise, vararg args: Any?) {
    val body = definitions[module]?.second?.functions?.get(function)
      ?: return promise.reject("ERR_FUNCTION_NOT_FOUND", "$module.$function is not defined", null)
    try {
      body(args.toList(), promise)
    } catch (e: Throwable) {
      promise.reject(e as? CodedException ?: CodedException(e.message, e))
    }
  }

  fun destroy() {
    definitions.values.forEach { it.second.onDestroy() }
    definitions.clear()
  }
}
