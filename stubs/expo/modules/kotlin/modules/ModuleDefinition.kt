// Stand-in for Expo's module definition DSL (expo-modules-core ships only sources bound to React
// Native's bridge). It records the module's name, events, lifecycle blocks and functions; a
// function whose only parameter is a Promise settles it itself, the others resolve their result.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
    private set
  val events = mutableListOf<String>()
  internal var onCreate: () -> Unit = {}
  internal var onDestroy: () -> Unit = {}
  @PublishedApi
  internal val functions = HashMap<String, (List<Any?>, Promise) -> Unit>()

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun <R> Function(name: String, body: () -> R) {
    functions[name] = { _, promise -> promise.resolve(body()) }
  }

  inline fun <reified P0, R> AsyncFunction(name: String, crossinline body: (P0) -> R) {
    functions[name] = { args, promise ->
      if (P0::class == Promise::class) body(promise as P0) else promise.resolve(body(args[0] as P0))
    }
  }

  fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) {
    functions[name] = { args, promise -> body(args[0] as P0, promise) }
  }
}
