// Stand-in for expo-modules-core's CodedRuntimeException, which expo-notifications loads on its path.
package expo.modules.core.errors

open class CodedRuntimeException(message: String) : RuntimeException(message)
