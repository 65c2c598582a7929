// Stand-in for the RuStore SDK's task: its outcome is known when it is made, so each listener
// registered with j (success) or i (failure) is called at once when the outcome is its own.
package bf

class Task<T> internal constructor(private val outcome: Result<T>) {
  fun j(listener: e_2<T>): Task<T> = apply { outcome.onSuccess { listener.b(it) } }

  fun i(listener: d_2): Task<T> = apply { outcome.onFailure { listener.a(it) } }
}
