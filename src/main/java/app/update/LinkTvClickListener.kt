/*
 * Routes one of three buttons on the link-TV screen by kind. Kind 0 closes the screen, kind 1
 * starts a QR scan, and any other kind checks the typed code before connecting.
 */
package app.update

import android.view.View
import com.example.consports.LinkTvActivity
import com.journeyapps.barcodescanner.ScanOptions

class LinkTvClickListener(val activity: LinkTvActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.finish()
            1 -> {
                val options = ScanOptions().apply {
                    setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                    setPrompt("Skeniraj QR kod sa TV-a")
                    setBeepEnabled(false)
                    setOrientationLocked(true)
                }
                activity.scanLauncher.launch(options)
            }
            else -> {
                // For " ab12cd " this yields "AB12CD". Null text becomes "", which fails the
                // length check.
                val code = activity.etCode.text?.toString()?.trim()?.uppercase() ?: ""
                if (code.length != 6) {
                    activity.codeLayout.error = "Kod ima 6 znakova"
                    return
                }
                activity.connect(code)
            }
        }
    }
}
