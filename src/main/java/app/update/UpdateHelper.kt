/*
 * Checks the server for a newer build and walks the user through downloading and installing it.
 * checkForUpdates calls the API and, when a URL is offered, shows the update dialog. Its positive
 * button (ClickRouter kind 1) opens the progress dialog, and that dialog streams the APK to disk
 * on the IO dispatcher. A finished file goes to installApk. A failed download opens a retry dialog
 * instead. Mandatory updates hide every "later" button, and all dialogs are non-cancelable, so the
 * user can only continue through them.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.example.consports.BuildConfig
import com.example.consports.api.RetrofitClient
import com.example.consports.api.UpdateCheckRequest
import com.example.consports.api.UpdateResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

object UpdateHelper {
    /**
     * Shared by every download. The 60-second read timeout applies to each read, not to the whole
     * transfer.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
    var checkStarted = false

    fun checkForUpdates(activity: AppCompatActivity) {
        // The flag lives in a singleton and nothing here resets it, so at most one check runs per
        // process, even when several activities call this.
        if (checkStarted) return
        checkStarted = true
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            try {
                // A non-2xx response has a null body(), so it is treated as "no update".
                val resp = RetrofitClient.api.checkUpdate(UpdateCheckRequest(BuildConfig.VERSION_CODE)).body()
                // Requiring download_url here makes the later download_url!! safe when the dialog
                // comes from this path.
                if (resp != null && resp.update_available && resp.download_url != null) {
                    showUpdateDialog(activity, resp)
                }
            } catch (e: Exception) {
                // Tihi neuspjeh — ne smetaj korisniku ako nema interneta
            }
        }
    }

    fun showUpdateDialog(activity: AppCompatActivity, response: UpdateResponse) {
        val msg = buildString {
            append("Dostupna je nova verzija v${response.latest_version_name}.")
            if (!response.release_notes.isNullOrBlank()) {
                append("\n\n${response.release_notes}")
            }
            if (response.mandatory) {
                append("\n\nAzuriranje je obavezno za nastavak koristenja.")
            }
        }
        val builder = AlertDialog.Builder(activity).setTitle("Azuriranje dostupno")
        builder.setMessage(msg)
        builder.setCancelable(false)
        // The null listener is replaced after show(), because getButton returns the button only
        // once the dialog is shown.
        builder.setPositiveButton("Preuzmi", null)
        if (!response.mandatory) {
            builder.setNegativeButton("Kasnije") { dialog, _ -> dialog.dismiss() }
        }
        val dlg = builder.create()
        dlg.show()
        // Override da dijalog ne zatvori odmah
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ClickRouter(1, activity, response))
    }

    /**
     * Shows a non-cancelable progress dialog, then downloads response.download_url to a fixed file
     * name. On success it dismisses the dialog and hands the file to installApk. On any failure it
     * shows a retry dialog whose positive button is handled by UpdateDialogClickListener.
     */
    fun showDownloadDialog(activity: AppCompatActivity, response: UpdateResponse) {
        val dp = activity.resources.displayMetrics.density
        val statusText = TextView(activity).apply { text = "Povezivanje..." }
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            // The bar stays indeterminate until a chunk arrives with a known total length.
            isIndeterminate = true
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = (12 * dp).toInt() }
        }
        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val p = (20 * dp).toInt()
            setPadding(p, p, p, p)
            addView(statusText)
            addView(bar)
        }
        val dialogBuilder = AlertDialog.Builder(activity)
            .setTitle("Preuzimanje v${response.latest_version_name}")
            .setView(container)
        dialogBuilder.setCancelable(false) // ne dozvoli prekid sa strane
        val dlg = dialogBuilder.create()
        dlg.show()

        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            try {
                // getExternalFilesDir returns null when external storage is unavailable, so
                // internal storage is used instead.
                val outDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    ?: activity.filesDir
                val outFile = File(outDir, "consports-update.apk")
                // Removing an earlier file makes the later length check reflect only this
                // download.
                if (outFile.exists()) outFile.delete()

                withContext(Dispatchers.IO) {
                    val request = Request.Builder().url(response.download_url!!).build()
                    client.newCall(request).execute().use { resp ->
                        if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                        // A missing body is raised as an IOException, so it reaches the same retry
                        // dialog as a network error.
                        val body = resp.body ?: throw IOException("Preuzeti fajl je prazan")
                        // contentLength() is -1 when the server sends no length. That selects the
                        // MB-only status below.
                        val total = body.contentLength()
                        var done = 0L
                        body.byteStream().use { input ->
                            outFile.outputStream().use { output ->
                                val buffer = ByteArray(64 * 1024)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                    done += read
                                    // done is mutated on the IO thread while the UI runnable runs
                                    // later. Copying it makes each update show the count from its
                                    // own chunk.
                                    val doneNow = done
                                    activity.runOnUiThread {
                                        if (total > 0) {
                                            // The multiply happens before the divide in Long, so 5
                                            // MB done of 20 MB gives 5242880*100/20971520 = 25,
                                            // not 0.
                                            val pct = (doneNow * 100 / total).toInt()
                                            bar.isIndeterminate = false
                                            bar.progress = pct
                                            statusText.text =
                                                "${doneNow / (1024 * 1024)} MB / ${total / (1024 * 1024)} MB ($pct%)"
                                        } else {
                                            statusText.text = "${doneNow / (1024 * 1024)} MB..."
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // This catches a 2xx response that wrote no bytes.
                if (outFile.length() <= 0L) throw IOException("Preuzeti fajl je prazan")

                // Dismiss is guarded because the activity may already be gone. Its failure must
                // not skip the install step.
                try { dlg.dismiss() } catch (ignored: Exception) {}
                installApk(activity, outFile)
            } catch (e: Exception) {
                try { dlg.dismiss() } catch (ignored: Exception) {}
                // No retry dialog is built for a finishing activity, because showing one there
                // would fail.
                if (activity.isFinishing) return@launch
                val code = "${e.message ?: ""}"
                // The 404 check uses the message of the "HTTP 404" IOException thrown above, and
                // it runs first, so any message containing 404 takes that branch. Messages without
                // it fall to the host check or the raw message.
                val reason = when {
                    "404" in code -> "Fajl nije pronadjen na serveru (404). Provjerite da je APK objavljen na Update stranici."
                    e is UnknownHostException -> "Nema internet konekcije."
                    else -> e.localizedMessage ?: e.javaClass.simpleName
                }
                val retryBuilder = AlertDialog.Builder(activity)
                    .setTitle("Preuzimanje nije uspjelo")
                retryBuilder.setMessage("$reason\n\nPokusajte ponovo.")
                retryBuilder.setCancelable(false)
                retryBuilder.setPositiveButton("Pokusaj ponovo", null)
                if (!response.mandatory) {
                    retryBuilder.setNegativeButton("Kasnije") { dialog, _ -> dialog.dismiss() }
                }
                val retryDlg = retryBuilder.create()
                retryDlg.show()
                // The listener is set after show() for the same reason as in showUpdateDialog. It
                // gets retryDlg, activity and response so a retry can reuse them.
                retryDlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(UpdateDialogClickListener(retryDlg, activity, response))
            }
        }
    }

    /**
     * Installs the file only when this app may request package installs. Otherwise it opens that
     * permission screen for this package and returns, leaving the user to start the download
     * again.
     */
    fun installApk(activity: Context, file: File) {
        if (!activity.packageManager.canRequestPackageInstalls()) {
            Toast.makeText(
                activity,
                "Dozvolite instalaciju iz ove aplikacije, pa kliknite Preuzmi ponovo.",
                Toast.LENGTH_LONG
            ).show()
            try {
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${activity.packageName}")
                )
                // NEW_TASK is needed because the parameter is a plain Context, which may not be an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (ignored: Exception) {}
            // Returning here means the file is not installed after the permission is granted. The
            // user must tap download again, as the toast says.
            return
        }
        try {
            // The authority must match a FileProvider declared as "<package>.fileprovider" that
            // covers the download folder. A mismatch throws and lands in the toast fallback.
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                file
            )
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The installer reads the content URI only through this temporary read grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                activity,
                "Preuzeto. Otvorite fajl za instalaciju.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
