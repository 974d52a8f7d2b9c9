/*
 * Streams the file at update.download_url into the given file, and after each chunk posts progress
 * to the progress bar and text on the UI thread. A failed status or a missing body is thrown to
 * the caller as an IOException. Nested use blocks close the response and both streams, and the
 * data is synced to disk before the function returns.
 */
package app.update

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.consports.api.UpdateResponse
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal suspend fun downloadUpdateCoroutine(
    update: UpdateResponse,
    file: File,
    activity: AppCompatActivity,
    progressBar: ProgressBar,
    progressText: TextView
) {
    val request = Request.Builder().url(update.download_url).method("GET", null).build()
    val client = UpdateHelper.client
    // execute() blocks the calling thread until the response headers arrive; the body is then read
    // in the loop below.
    val response = client.newCall(request).execute()
    response.use { res ->
        if (!res.isSuccessful) throw IOException("HTTP ${res.code}")
        val body = res.body ?: throw IOException("Prazan odgovor servera")
        // contentLength() is -1 when the server sends no length, which switches the text below to
        // a plain megabyte count.
        val totalBytes = body.contentLength()
        body.byteStream().use { inputStream ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var downloadedBytes = 0L
                while (true) {
                    val bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) break
                    output.write(buffer, 0, bytesRead)
                    downloadedBytes += bytesRead
                    // The UI update gets the byte count as it was after this chunk
                    val downloaded = downloadedBytes
                    activity.runOnUiThread {
                        val downloadedMb = downloaded / (1024.0 * 1024.0)
                        // Integer math, e.g. 5,242,880 of 20,971,520 bytes gives 25; with an
                        // unknown length the value is -1 and the bar is not touched.
                        val progress = if (totalBytes > 0) (downloaded * 100 / totalBytes).toInt() else -1
                        val text = if (totalBytes > 0) String.format("%.1f / %.1f MB (%d%%)", downloadedMb, totalBytes / (1024.0 * 1024.0), progress) else String.format("%.1f MB", downloadedMb)
                        if (progress >= 0) progressBar.progress = progress
                        progressText.text = text
                    }
                }
                // Forces the written bytes onto storage before the output stream is closed.
                output.fd.sync()
            }
        }
    }
}
