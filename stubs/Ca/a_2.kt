// Stand-in for Expo's application lifecycle dispatcher. It hands application events to the
// lifecycle listeners that packages register; this app's packages register none, so there is
// nothing to hand on.
package Ca

import android.app.Application
import android.content.res.Configuration

object a_2 {
  fun b(application: Application) = Unit

  fun c(application: Application, newConfig: Configuration) = Unit
}
