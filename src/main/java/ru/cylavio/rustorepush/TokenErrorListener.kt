/*
 * Rejects with code ERR_RUSTORE_TOKEN, using the exception class name when the message is null.
 */
package ru.cylavio.rustorepush

import bf.d_2
import expo.modules.kotlin.Promise

internal class TokenErrorListener(private val promise: Promise) : d_2 {
  override fun a(e: Throwable) {
    promise.reject("ERR_RUSTORE_TOKEN", e.message ?: e::class.java.simpleName, e)
  }
}
