/*
 * Calls the CylavioVideoCompress module through a started ReactHost under Robolectric and checks
 * its answers. It covers compress errors and the missing-context case, poster frames written as
 * scaled JPEG files, and the unmetered network check. Shadows supply the video frames and the
 * network state that each call reads.
 */
package app.videocompress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import expo.modules.kotlin.AppContext
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import ru.cylavio.app.RecordingPromise
import ru.cylavio.app.callNow
import ru.cylavio.app.runMainLooperUntil
import ru.cylavio.app.startedHost

@RunWith(RobolectricTestRunner::class)
class VideoCompressModuleTest {
  private val context = RuntimeEnvironment.getApplication()
  private val host = startedHost()
  private val module = "CylavioVideoCompress"

  /**
   * Lists cache files by name prefix, to show that a failed compress leaves no output; listFiles
   * is forced non-null, so a missing cache directory fails the test.
   */
  private fun outputs(prefix: String) = context.cacheDir.listFiles()!!.filter { it.name.startsWith(prefix) }

  @Test
  fun compressExportErrorRejectsAndLeavesNoOutput() {
    val promise = RecordingPromise()
    host.call(module, "compress", promise, Uri.fromFile(File(context.cacheDir, "missing.mp4")).toString())
    // compress settles later from other threads, so the main looper is run until the promise
    // settles rather than once.
    runMainLooperUntil { promise.settled }
    assertEquals("Видео не сжалось: ERROR_CODE_IO_FILE_NOT_FOUND", promise.message)
    assertEquals(emptyList<File>(), outputs("repair-video-"))
  }

  @Test
  fun compressWithoutReactContextRejects() {
    // Replaces the module's context with one whose reactContext is null, a case in which compress
    // must reject.
    host.modules.getValue(module).appContext = AppContext(null)
    assertEquals("Нет контекста приложения", host.callNow(module, "compress", "file:///v.mp4").message)
  }

  private fun poster(width: Int, height: Int): Bitmap {
    // Each size gets its own uri, so a frame registered by an earlier call cannot answer this one.
    val uri = "content://media/video/$width"
    ShadowMediaMetadataRetriever.addFrame(context, Uri.parse(uri), 500_000, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
    @Suppress("UNCHECKED_CAST")
    val result = host.callNow(module, "poster", uri).value as Map<String, Any>
    val file = File(Uri.parse(result["uri"] as String).path!!)
    // The reported size must equal the written file's length, given as a Double.
    assertEquals(file.length().toDouble(), result["size"])
    return BitmapFactory.decodeFile(file.path)
  }

  @Test
  fun posterDownscalesLongestSideTo480() {
    val jpeg = poster(1920, 1080)
    // The longest side, 1920, is scaled to 480, a factor of 0.25, so 1080 becomes 270.
    assertEquals(480 to 270, jpeg.width to jpeg.height)
  }

  @Test
  fun posterKeepsSmallFrameAndAnswersNullWithoutFrame() {
    val jpeg = poster(400, 300)
    // Both sides are already within 480, so the frame keeps its size.
    assertEquals(400 to 300, jpeg.width to jpeg.height)

    assertNull(host.callNow(module, "poster", "content://media/video/none").value)
    val broken = Uri.parse("content://media/video/broken")
    // The shadow throws for this data source; poster is still expected to settle, with no value.
    ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(context, broken), IllegalArgumentException())
    val failed = host.callNow(module, "poster", broken.toString())
    assertTrue(failed.settled)
    assertNull(failed.value)
  }

  @Test
  fun isUnmeteredForNotMeteredOrWifiOnly() {
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    fun unmeteredWith(capability: Int?, transport: Int) = ShadowNetworkCapabilities.newInstance().let { caps ->
      capability?.let { shadowOf(caps).addCapability(it) }
      shadowOf(caps).addTransportType(transport)
      shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
      host.callNow(module, "isUnmetered").value
    }
    // NOT_METERED counts even over cellular, Wi-Fi counts without it, and plain cellular does not.
    assertEquals(true, unmeteredWith(NetworkCapabilities.NET_CAPABILITY_NOT_METERED, NetworkCapabilities.TRANSPORT_CELLULAR))
    assertEquals(true, unmeteredWith(null, NetworkCapabilities.TRANSPORT_WIFI))
    assertEquals(false, unmeteredWith(null, NetworkCapabilities.TRANSPORT_CELLULAR))

    shadowOf(cm).setDefaultNetworkActive(false)
    shadowOf(cm).setActiveNetworkInfo(null)
    // With no active network at all, the answer is false.
    assertFalse(host.callNow(module, "isUnmetered").value as Boolean)
  }
}
