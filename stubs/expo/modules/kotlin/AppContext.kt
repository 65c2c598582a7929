// Stand-in for Expo's AppContext: the context a module runs in and where its events go.
package expo.modules.kotlin

import android.content.Context

class AppContext(
  val reactContext: Context?,
  internal val emit: (event: String, body: Map<String, Any?>?) -> Unit = { _, _ -> }
)
