/*
 * Pairs the device with a TV using a code typed into the field or scanned through scanLauncher. A
 * typed code must pass the 6 to 9 digit check before connect runs. connect disables the button,
 * shows a muted status line and then launches LinkTvConnectLambda in the activity's main-thread
 * scope. That scope is cancelled in onDestroy, so pending connection work stops with the activity.
 */
package com.example.consports

import android.os.Bundle
import android.widget.TextView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.listeners.DispatchingAdapter
import app.update.LinkTvConnectLambda
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Pairs this device with a TV using a code typed in by hand or scanned from a QR code.
 */
class LinkTvActivity : AppCompatActivity() {

    /**
     * The empty handler catches uncaught exceptions from launched coroutines, so they don't crash
     * the app. Dispatchers.Main keeps view updates on the UI thread.
     */
    @JvmField
    val scope = CoroutineScope(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> })

    lateinit var etCode: TextInputEditText
    lateinit var codeLayout: TextInputLayout
    lateinit var btnLink: MaterialButton
    lateinit var tvStatus: TextView
    lateinit var btnScan: View

    /**
     * Registration happens while the activity is being constructed.
     */
    @JvmField
    val scanLauncher = registerForActivityResult(ScanContract(), DispatchingAdapter(this, 13))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_tv)

        findViewById<View>(R.id.btnBackLink).setOnClickListener {
            finish()
        }

        etCode = findViewById(R.id.codeInput)
        codeLayout = findViewById(R.id.codeLayout)
        btnLink = findViewById(R.id.btnLink)
        tvStatus = findViewById(R.id.txtStatus)
        btnScan = findViewById(R.id.btnScan)

        etCode.addTextChangedListener(app.update.ClearCodeErrorWatcher(this))

        btnScan.setOnClickListener {
            scanLauncher.launch(ScanOptions().apply {
                setPrompt("Skeniraj QR sa televizora")
                setBeepEnabled(false)
                setOrientationLocked(true)
            })
        }

        btnLink.setOnClickListener {
            // Null text becomes an empty string, which then fails the check. Trimming lets
            // surrounding spaces through, so " 123456 " passes.
            val code = etCode.text?.toString()?.trim().orEmpty()
            // The pattern is anchored: 12345 (5 digits), 1234567890 (10 digits) and any code
            // containing a letter are all rejected.
            if (!code.matches(Regex("^[0-9]{6,9}$"))) {
                codeLayout.error = "Kod mora imati 6-9 cifara"
                return@setOnClickListener
            }
            // Clears an error message left over from an earlier invalid attempt.
            codeLayout.error = null
            connect(code)
        }
    }

    fun connect(code: String) {
        // Disabling the button stops repeated taps from starting another attempt while this one
        // runs.
        btnLink.isEnabled = false
        tvStatus.visibility = View.VISIBLE
        tvStatus.text = "Povezivanje..."
        tvStatus.setTextColor(ContextCompat.getColor(this, R.color.brand_muted))

        // The lambda runs inside scope, so it is cancelled when the scope is.
        scope.launch { LinkTvConnectLambda(this@LinkTvActivity, code)() }
    }

    override fun onDestroy() {
        // Cancelling here stops launched work once the activity is being destroyed.
        scope.cancel()
        super.onDestroy()
    }
}
