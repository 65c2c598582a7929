/*
 * Resolves the token promise with the token string exactly as received.
 */
package ru.cylavio.rustorepush

import bf.e_2
import expo.modules.kotlin.Promise

internal class TokenSuccessListener(private val promise: Promise) : e_2<String> {
  override fun b(value: String) {
    promise.resolve(value)
  }
}
