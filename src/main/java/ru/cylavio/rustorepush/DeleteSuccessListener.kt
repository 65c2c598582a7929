/*
 * Resolves the delete promise with true on success, ignoring the Unit value.
 */
package ru.cylavio.rustorepush

import bf.e_2
import expo.modules.kotlin.Promise

internal class DeleteSuccessListener(private val promise: Promise) : e_2<Unit> {
  override fun b(value: Unit) {
    promise.resolve(true)
  }
}
