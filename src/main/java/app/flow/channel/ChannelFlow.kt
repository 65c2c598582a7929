/*
 * Lets producer code run cleanup when its channel closes, and builds producer channels without
 * `produce`. `flowProducer` creates the buffer channel and wraps it in a `ProducerCoroutine` that
 * runs in the scope's context. It can attach a completion handler, then starts `block` and returns
 * the coroutine itself as the `ReceiveChannel`. Inside `block`, `awaitClose2` suspends until the
 * channel closes or the coroutine is cancelled, and then runs its cleanup. The file-level
 * suppression is what lets it reach `ProducerCoroutine` and `newCoroutineContext` directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow.channel

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Ждём пока канал закроется, после чего выполняем [block].
 *
 * [block] гарантированно запускается и в успешном закрытии, и если корутина
 * была отменена (CancellationException). Нужно, чтобы освободить ресурсы при
 * закрытии канала от потребителя.
 *
 * Должно вызываться только из producer-корутины (то есть внутри `produce { }`).
 */
suspend fun ProducerScope<*>.awaitClose2(block: () -> Unit) {
    // Under `produce` the scope is the coroutine's own `Job`, so this passes only when called
    // directly in the producer. It fails inside a nested `launch` or any child with its own `Job`.
    check(this === kotlin.coroutines.coroutineContext[Job]) {
        "awaitClose() can only be invoked from the producer context"
    }
    try {
        // The coroutine resumes when the channel closes. If the producer is cancelled first, this
        // throws `CancellationException` instead.
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        // This runs on every exit path: normal close, cancellation or any other exception.
        block()
    }
}

/**
 * Создаёт канал с заданной ёмкостью и политикой переполнения, запускает [block]
 * в producer-корутине внутри [scope] и возвращает канал для чтения.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> flowProducer(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.RENDEZVOUS,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    startPolicy: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((cause: Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<T>.() -> Unit,
): ReceiveChannel<T> {
    val channel = Channel<T>(capacity, onBufferOverflow)
    // Merges the scope's context with `context`, and the entries in `context` take precedence.
    val newContext = scope.newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    if (onCompletion != null) {
        // The handler gets null when the coroutine completes normally and the failure or
        // cancellation cause otherwise.
        coroutine.invokeOnCompletion(handler = onCompletion)
    }
    coroutine.start(startPolicy, coroutine, block)
    // Returning the coroutine rather than the raw channel means that cancelling the returned
    // channel also cancels the producer.
    return coroutine
}
