/*
 * Tests flowProducer's channel, cleanup and completion callback, its capacity and overflow
 * options, and detectPointerDown's reports for scripted pointer events. FakePointerInput
 * implements both pointer scopes and feeds a fixed event list. As a result, detect runs the
 * gesture loop synchronously to the end of the list and then cancels it.
 */
@file:OptIn(ExperimentalCoroutinesApi::class)

package app.flow

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.IntSize
import app.flow.channel.awaitClose2
import app.flow.channel.flowProducer
import app.flow.collect.detectPointerDown
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FlowHelpersTest {
  @Test
  fun producerSendsInOrderThenCleansUpOnClose() = runBlocking {
    val log = mutableListOf<String>()
    // onCompletion is expected to run after the awaitClose2 block, and to get null when the
    // producer ends by close().
    val channel = flowProducer<Int>(this, onCompletion = { log += "completed $it" }) {
      (1..3).forEach { send(it) }
      close()
      awaitClose2 { log += "cleanup" }
    }
    assertEquals(listOf(1, 2, 3), channel.toList())
    assertEquals(listOf("cleanup", "completed null"), log)
  }

  @Test
  fun cancellingChannelCancelsProducerAndRunsCleanup() = runBlocking {
    val log = mutableListOf<Any?>()
    val channel = flowProducer<Int>(this, onCompletion = { log += it }) {
      send(1)
      awaitClose2 { log += "cleanup" }
    }
    assertEquals(1, channel.receive())
    channel.cancel()
    // yield lets the producer resume after the cancel, so its cleanup and completion have run
    // before the log is read.
    yield()
    assertEquals("cleanup", log[0])
    // After a cancel, onCompletion gets the CancellationException instead of null.
    assertTrue(log[1] is CancellationException)
  }

  @Test
  fun capacityAndOverflowApplyAndNestedAwaitCloseFails() = runBlocking {
    suspend fun sent(capacity: Int, overflow: BufferOverflow) =
      flowProducer<Int>(this, capacity = capacity, onBufferOverflow = overflow, startPolicy = CoroutineStart.UNDISPATCHED) {
        (1..3).forEach { send(it) }
      }.toList()
    // With UNDISPATCHED start, the producer sends all three values before toList begins to
    // receive. A conflated channel keeps only the last value, 3. A one-slot buffer with
    // DROP_LATEST keeps the first value, 1, and drops 2 and 3.
    assertEquals(listOf(3), sent(Channel.CONFLATED, BufferOverflow.SUSPEND))
    assertEquals(listOf(1), sent(1, BufferOverflow.DROP_LATEST))

    // awaitClose2 called from a child launched inside the producer is expected to fail. The
    // failure ends the inner runBlocking, and runCatching keeps it so its message can be checked.
    val failure = runCatching { runBlocking { flowProducer<Int>(this) { launch { awaitClose2 {} } }.toList() } }
    assertEquals("awaitClose() can only be invoked from the producer context", failure.exceptionOrNull()?.message)
  }

  private class FakePointerInput(private val events: Iterator<PointerEvent>) : PointerInputScope, AwaitPointerEventScope {
    /**
     * Starts as an empty event, so a Final pass before any event sees no changes.
     */
    override var currentEvent = PointerEvent(emptyList())
    override val size = IntSize(100, 100)
    override val extendedTouchPadding = Size.Zero
    override val viewConfiguration: ViewConfiguration get() = error("not used")
    override val density = 1f
    override val fontScale = 1f

    // The Final pass sees the same event as the pass before it; after the last event, it waits.
    override suspend fun awaitPointerEvent(pass: PointerEventPass): PointerEvent = when {
      pass == PointerEventPass.Final -> currentEvent
      events.hasNext() -> events.next().also { currentEvent = it }
      else -> suspendCoroutine { }
    }

    // Compose runs the block as its own coroutine, as restricted suspension requires.
    override suspend fun <R> awaitPointerEventScope(block: suspend AwaitPointerEventScope.() -> R): R =
      suspendCancellableCoroutine { done -> block.startCoroutine(this, Continuation(EmptyCoroutineContext, done::resumeWith)) }
  }

  /**
   * Position and previous position are equal, so the change carries no movement; only the pressed
   * flags differ, and it starts unconsumed.
   */
  private fun change(id: Long, x: Float, pressed: Boolean, wasPressed: Boolean) =
    PointerInputChange(PointerId(id), 0L, Offset(x, 0f), pressed, 0L, Offset(x, 0f), wasPressed, false)

  private fun detect(vararg events: List<PointerInputChange>): List<Offset> = runBlocking {
    val downs = mutableListOf<Offset>()
    val input: PointerInputScope = FakePointerInput(events.map { PointerEvent(it) }.iterator())
    // UNDISPATCHED runs detectPointerDown at once on this thread. The fake answers each event
    // without suspending until the list runs out, so every event has been handled when launch
    // returns. cancel then ends the last wait, which the outer suspendCancellableCoroutine lets be
    // cancelled.
    launch(start = CoroutineStart.UNDISPATCHED) { input.detectPointerDown { downs += it } }.cancel()
    downs
  }

  @Test
  fun pointerDownReportedOncePerGestureAndConsumed() {
    val press = change(1, 5f, pressed = true, wasPressed = false)
    val release = change(1, 5f, pressed = false, wasPressed = true)
    val again = change(2, 9f, pressed = true, wasPressed = false)
    assertEquals(
      listOf(Offset(5f, 0f), Offset(9f, 0f)),
      detect(listOf(press), listOf(release), listOf(again), listOf(change(2, 9f, false, true)))
    )
    // Both the press and the release are expected to be marked consumed.
    assertTrue(press.isConsumed && release.isConsumed && again.isConsumed)
  }

  @Test
  fun pressWhileAnotherPointerIsHeldIsSkipped() {
    val held = listOf(change(1, 1f, pressed = true, wasPressed = true), change(2, 2f, pressed = true, wasPressed = false))
    val up = listOf(change(1, 1f, false, true), change(2, 2f, false, true))
    // Pointer 2 goes down while pointer 1 is already held, so no down is expected for it. Only
    // pointer 3, pressed after both are lifted, is reported, at x = 3.
    assertEquals(listOf(Offset(3f, 0f)), detect(held, up, listOf(change(3, 3f, true, false))))
    // The skipped press is expected to leave the held changes unconsumed.
    assertTrue(held.none { it.isConsumed })
  }
}
