// Stand-in for the RuStore push SDK's messaging service: the SDK calls u with each incoming
// message and v with each new token.
package Bf

import Af.b_2
import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class a_2 : Service() {
  open fun u(message: b_2) = Unit

  open fun v(token: String) = Unit

  override fun onBind(intent: Intent?): IBinder? = null
}
