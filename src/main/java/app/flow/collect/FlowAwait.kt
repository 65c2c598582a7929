/*
 * Compose pointer-input helpers. `awaitAllPointersDown` waits for a press event in which every
 * pointer has just gone down. `detectPointerDown` runs that check once per gesture, reports the
 * position and consumes both the press and the release.
 */
package app.flow.collect

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.util.fastAll

/** Ждёт событие нажатия, в котором все указатели только что опустились, и возвращает первое изменение. */
suspend fun AwaitPointerEventScope.awaitAllPointersDown(): PointerInputChange = pollUntilAllDown()

private suspend fun AwaitPointerEventScope.pollUntilAllDown(): PointerInputChange {
    var event: PointerEvent
    // This skips moves, releases and presses where some pointer was already held. For example, if
    // a second finger lands while the first is down, the first change is not `changedToDown`, so
    // the event is skipped.
    do {
        event = awaitPointerEvent()
    } while (!(event.type == PointerEventType.Press && event.changes.fastAll { it.changedToDown() }))
    return event.changes[0]
}

/** На каждый жест поглощает нажатие, передаёт его позицию в [onDown] и поглощает отпускание. */
suspend fun PointerInputScope.detectPointerDown(onDown: (Offset) -> Unit) {
    awaitEachGesture {
        val down = awaitAllPointersDown()
        // Consuming the press marks it as handled for other pointer detectors on the same element.
        down.consume()
        onDown(down.position)
        // `waitForUpOrCancellation` returns null when the gesture is cancelled, so only a real
        // release is consumed.
        waitForUpOrCancellation()?.consume()
    }
}
