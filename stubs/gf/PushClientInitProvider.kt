// Stand-in for the RuStore push SDK's start-up provider (manifest merging would bring it): gives
// the push client this application's context before the application starts.
package gf

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

class PushClientInitProvider : ContentProvider() {
  override fun onCreate(): Boolean {
    e_2.context = context!!.applicationContext
    return true
  }

  override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null

  override fun getType(uri: Uri): String? = null

  override fun insert(uri: Uri, values: ContentValues?): Uri? = null

  override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

  override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}
