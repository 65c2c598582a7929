/*
 * Exposes three calls to JavaScript: compress, poster and isUnmetered. compress transcodes a video
 * with media3 Transformer into a 720-high H.264/AAC mp4 in cacheDir and answers through a promise.
 * poster saves a downscaled JPEG frame, and isUnmetered checks the active network. During
 * compression a shared settled flag links the Transformer listener to a 500 ms polling runnable on
 * the main looper; the runnable sends onProgress and cancels the job after 90 s with no change in
 * percent.
 */
package app.videocompress

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.File

// Android-сторона CylavioVideoCompress: сжатие видео до высоты 720p, H.264 2.5 Мбит/с
// на androidx.media3.transformer; результат пишется во временный файл в cacheDir.

class VideoCompressModule : Module() {

  override fun definition() = ModuleDefinition {
    Name("CylavioVideoCompress")

    // The only event here; the polling timer in runCompress sends it with the integer percent from
    // ProgressHolder.
    Events("onProgress")

    // uri видео → { uri: file://путь сжатого .mp4, size: байты }.
    AsyncFunction("compress") { uri: String, promise: Promise ->
      handler.post { runCompress(uri, promise) }
    }

    // Постер видео для предпросмотра: кадр ~0.5с, даунскейл до 480px,
    // JPEG во временный файл. → { uri, size } или null.
    AsyncFunction("poster") { uri: String ->
      val context = appContext.reactContext ?: return@AsyncFunction null
      val retriever = MediaMetadataRetriever()
      try {
        retriever.setDataSource(context, Uri.parse(uri))
        // 500_000 is in microseconds, so about 0.5 s; OPTION_CLOSEST_SYNC takes the nearest sync
        // frame.
        val frame = retriever.getFrameAtTime(500_000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
          ?: return@AsyncFunction null
        // Caps the longest side at 480, e.g. 1920x1080 gives scale 0.25 and a 480x270 JPEG;
        // smaller frames keep scale 1 and are not copied.
        val scale = minOf(1f, 480f / maxOf(frame.width, frame.height))
        val bitmap = if (scale < 1f) {
          Bitmap.createScaledBitmap(
            frame,
            (frame.width * scale).toInt(),
            (frame.height * scale).toInt(),
            true
          )
        } else frame
        val out = File(context.cacheDir, "repair-poster-${System.currentTimeMillis()}.jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 75, it) }
        // The identity check recycles a scaled copy, then the frame, without recycling the same
        // bitmap twice.
        if (bitmap !== frame) bitmap.recycle()
        frame.recycle()
        mapOf("uri" to Uri.fromFile(out).toString(), "size" to out.length().toDouble())
      } catch (_: Exception) {
        // Кадр прочитать не удалось — постера не будет.
        null
      } finally {
        // Runs on every path, including the null return when no frame is found.
        retriever.release()
      }
    }

    // Сеть сейчас нетарифицируемая (NOT_METERED) или это Wi-Fi.
    Function("isUnmetered") {
      val context = appContext.reactContext ?: return@Function false
      val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return@Function false
      // Either condition is enough, so Wi-Fi counts as unmetered even without NOT_METERED.
      return@Function caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ||
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
  }

  /**
   * runCompress is always posted here, so Transformer is built, started, polled and cancelled on
   * the main thread.
   */
  private val handler = Handler(Looper.getMainLooper())

  private fun runCompress(uri: String, promise: Promise) {
    val context = appContext.reactContext
    if (context == null) {
      promise.reject(CodedException("Нет контекста приложения"))
      return
    }

    // A millisecond timestamp keeps each output file name distinct from earlier runs.
    val output = File(context.cacheDir, "repair-video-${System.currentTimeMillis()}.mp4")

    val encoder = DefaultEncoderFactory.Builder(context)
      .setRequestedVideoEncoderSettings(
        VideoEncoderSettings.Builder()
          .setBitrate(2_500_000)
          .build()
      )
      .build()

    // Scales video to height 720 with the aspect ratio kept; the empty first list means no audio
    // effects.
    val item = EditedMediaItem.Builder(
      MediaItem.fromUri(Uri.parse(uri))
    ).setEffects(
      Effects(
        emptyList(),
        listOf(
          Presentation.createForHeight(720)
        )
      )
    ).build()

    // Set by whichever path ends the job (completion, error or watchdog); the timer checks it to
    // stop rescheduling itself.
    var settled = false

    // Транскодинг в фоне с событиями прогресса. Watchdog: если процент не меняется
    // дольше 90 с, сжатие отменяется, файл удаляется и промис отклоняется.
    val transformer = Transformer.Builder(context)
      .setVideoMimeType(MimeTypes.VIDEO_H264)
      .setAudioMimeType(MimeTypes.AUDIO_AAC)
      .setEncoderFactory(encoder)
      .addListener(object : Transformer.Listener {
        override fun onCompleted(composition: Composition, result: ExportResult) {
          settled = true
          promise.resolve(
            mapOf(
              "uri" to Uri.fromFile(output).toString(),
              "size" to output.length().toDouble()
            )
          )
        }

        override fun onError(
          composition: Composition,
          result: ExportResult,
          exception: ExportException
        ) {
          settled = true
          // Drops the partial output before rejecting.
          output.delete()
          promise.reject(CodedException("Видео не сжалось: ${exception.errorCodeName}"))
        }
      })
      .build()

    // Starts the export before the timer's first getProgress poll.
    transformer.start(item, output.absolutePath)

    val progress = ProgressHolder()
    // Starts at -1 so the first percent seen, even 0, counts as a change and resets the clock.
    var lastPercent = -1
    var lastProgressAt = System.currentTimeMillis()
    val progressTimer = object : Runnable {
      override fun run() {
        if (settled) return
        // If progress is unavailable, nothing is sent and the clock is not reset, so the watchdog
        // still counts down.
        if (transformer.getProgress(progress) == Transformer.PROGRESS_STATE_AVAILABLE) {
          sendEvent("onProgress", mapOf("percent" to progress.progress))
          if (progress.progress != lastPercent) {
            lastPercent = progress.progress
            lastProgressAt = System.currentTimeMillis()
          }
        }
        // Measured from the last percent change, not from the start: at 42% for more than 90_000
        // ms the next tick cancels, but slow steady progress never times out.
        if (System.currentTimeMillis() - lastProgressAt > 90_000) {
          settled = true
          transformer.cancel()
          output.delete()
          promise.reject(CodedException("Видео не сжалось: телефон остановил сжатие. Повторите или снимите короче"))
          return
        }
        // Reschedules every 500 ms until settled or timed out.
        handler.postDelayed(this, 500)
      }
    }
    handler.postDelayed(progressTimer, 500)
  }
}
