// Stand-in for Expo's CodedException: an error with the code JavaScript receives.
package expo.modules.kotlin.exception

open class CodedException(
  message: String?,
  cause: Throwable? = null,
  val code: String = "ERR_UNEXPECTED"
) : Exception(message, cause)
