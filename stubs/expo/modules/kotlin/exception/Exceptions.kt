// Stand-in for Expo's common exceptions.
package expo.modules.kotlin.exception

class Exceptions {
  class ReactContextLost : CodedException("The react context has been lost", code = "ERR_REACT_CONTEXT_LOST")
}
