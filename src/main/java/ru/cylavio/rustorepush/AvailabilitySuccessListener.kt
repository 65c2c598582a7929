/*
 * Resolves the availability promise true only for the a_2.a_3 variant, false otherwise.
 */
package ru.cylavio.rustorepush

import af.a_2
import bf.e_2
import expo.modules.kotlin.Promise

internal class AvailabilitySuccessListener(private val promise: Promise) : e_2<a_2> {
  override fun b(value: a_2) {
    promise.resolve(value is a_2.a_3)
  }
}
