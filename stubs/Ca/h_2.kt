// Stand-in for Expo's React host factory: builds the ReactHost from the app's package list.
package Ca

import android.content.Context
import com.facebook.react.ReactHost
import expo.modules.kotlin.modules.Module

object h_2 {
  fun b(context: Context, packages: List<Class<out Module>>): ReactHost = ReactHost(context, packages)
}
