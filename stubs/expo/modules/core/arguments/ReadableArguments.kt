// Stand-in for expo-modules-core's ReadableArguments, which expo-notifications loads on its path.
package expo.modules.core.arguments

interface ReadableArguments
