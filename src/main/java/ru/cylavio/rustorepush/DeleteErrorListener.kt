/*
 * Rejects with the same ERR_RUSTORE_TOKEN code as token fetching, falling back to the class name
 * for null messages.
 */
package ru.cylavio.rustorepush

import bf.d_2
import expo.modules.kotlin.Promise

internal class DeleteErrorListener(private val promise: Promise) : d_2 {
  override fun a(e: Throwable) {
    promise.reject("ERR_RUSTORE_TOKEN", e.message ?: e::class.java.simpleName, e)
  }
}
