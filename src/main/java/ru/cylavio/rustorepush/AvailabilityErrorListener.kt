/*
 * Turns any availability error into a resolved false rather than a rejection.
 */
package ru.cylavio.rustorepush

import bf.d_2
import expo.modules.kotlin.Promise

internal class AvailabilityErrorListener(private val promise: Promise) : d_2 {
  override fun a(e: Throwable) {
    promise.resolve(false)
  }
}
