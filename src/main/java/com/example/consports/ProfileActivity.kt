/*
 * Shows a user profile loaded from the server. onCreate binds the views, then starts one coroutine
 * on the main-thread scope that calls RetrofitClient.api.getProfile and fills in the name, email,
 * plan and overall status. renderSubscriptions rebuilds the per-subscription list with one
 * inflated card per entry in layoutSubs. Any failure other than cancellation yields a null
 * profile, so the screen shows fallback text and an expired status. onDestroy cancels the scope so
 * a pending request cannot write to views after the activity is gone.
 */
package com.example.consports

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.example.consports.api.RetrofitClient
import com.example.consports.api.SubscriptionInfoDto
import app.update.ProfileClickListener
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ProfileActivity : AppCompatActivity() {
    /**
     * The Main dispatcher lets the coroutine write to views directly, and the Job is what
     * onDestroy cancels.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    lateinit var tvName: TextView
    lateinit var tvEmail: TextView
    lateinit var tvLoading: TextView
    lateinit var tvUserUsername: TextView
    lateinit var tvSubsHeader: TextView
    private lateinit var tvPlan: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvDaysLeft: TextView
    private lateinit var layoutSubs: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        tvName = findViewById(R.id.profileName)
        tvEmail = findViewById(R.id.profileEmail)
        tvPlan = findViewById(R.id.profilePlan)
        tvStatus = findViewById(R.id.statusValue)
        tvDaysLeft = findViewById(R.id.daysLeftValue)
        layoutSubs = findViewById(R.id.layoutSubscriptions)
        tvLoading = findViewById(R.id.tvLoading)
        tvUserUsername = findViewById(R.id.tvUserUsername)
        tvSubsHeader = findViewById(R.id.tvSubsHeader)

        // Prikazi verziju
        try {
            // getPackageInfo can throw, and any exception is swallowed, so the version label keeps
            // the text from its layout.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            findViewById<TextView>(R.id.versionText).text = "v${pInfo.versionName}"
        } catch (_: Exception) {}

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.btnLinkTv).setOnClickListener(ProfileClickListener(this, 1))

        // Apply the system bar insets to the scroll view
        val scrollView = findViewById<android.view.View>(R.id.scrollView)

        // Only the top system-bar inset is applied, as a top margin, and only when the scroll
        // view's layout params are LinearLayout params; otherwise the safe cast gives null and
        // nothing changes. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(scrollView) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            (view.layoutParams as? LinearLayout.LayoutParams)?.apply {
                this.topMargin = insets.top
            }
            windowInsets
        }

        // Ucitaj profil
        scope.launch {
            // body() is null for a non-2xx response, and network or parse errors also become null.
            // CancellationException is rethrown so that cancelling the scope in onDestroy still
            // stops the coroutine.
            val data = try {
                RetrofitClient.api.getProfile().body()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
            val user = data?.user

            // Ime
            tvName.text = user?.name ?: user?.username ?: "Korisnik"

            // Email
            tvEmail.text = user?.email ?: ""

            // Accounts - prikaz svih
            if (data != null) {
                // The list is rebuilt only when a profile arrived, so after a failure the
                // container keeps whatever its layout holds.
                renderSubscriptions(data.subscriptions)
            }

            // Plan (extra)
            val extra = data?.extra
            tvPlan.text = extra?.deviceType ?: "ConSports"

            // A missing or non-positive remaining_days counts as expired. For example, null data
            // gives 0, so the status reads "ISTEKLO" in #FF5252 and the days count shows 0.
            val isExpired = (data?.remaining_days ?: 0) <= 0
            tvStatus.text = if (isExpired) "ISTEKLO" else "AKTIVAN"
            tvStatus.setTextColor(if (isExpired) Color.parseColor("#FF5252") else Color.parseColor("#BB86FC"))
            tvDaysLeft.text = (data?.remaining_days ?: 0).toString()
            tvDaysLeft.setTextColor(if (isExpired) Color.parseColor("#FF5252") else Color.parseColor("#BB86FC"))
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Clears layoutSubs and adds one card per entry, in list order, so calling it again replaces
     * the cards instead of appending. An empty list leaves the container empty.
     */
    fun renderSubscriptions(dto: List<SubscriptionInfoDto>) {
        layoutSubs.removeAllViews()

        val inflater = layoutInflater
        for (sub in dto) {
            // attachToRoot is false, so the card gets layout params from layoutSubs but is added
            // explicitly at the end of the loop. The cast requires the item layout's root to be a
            // MaterialCardView.
            val view = inflater.inflate(R.layout.item_subscription, layoutSubs, false) as MaterialCardView

            val tvGroup = view.findViewById<TextView>(R.id.tvGroupName)
            val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
            val tvDays = view.findViewById<TextView>(R.id.tvDays)
            val tvEndDate = view.findViewById<TextView>(R.id.tvEndDate)

            tvGroup.text = sub.group_name

            // A null remaining_days counts as 0. For example, -3 shows "0" and "ISTEKLO" in
            // #FF5252, while 12 shows "12" and "AKTIVAN" in #BB86FC.
            val dr = sub.remaining_days ?: 0
            if (dr <= 0) {
                tvDays.text = "0"
                tvDays.setTextColor(Color.parseColor("#FF5252"))
                tvStatus.text = "ISTEKLO"
                tvStatus.setTextColor(Color.parseColor("#FF5252"))
            } else {
                tvDays.text = dr.toString()
                tvDays.setTextColor(Color.parseColor("#BB86FC"))
                tvStatus.text = "AKTIVAN"
                tvStatus.setTextColor(Color.parseColor("#BB86FC"))
            }

            // Keeps at most the first ten characters of end_date. A null end_date leaves the
            // end-date line blank.
            val endStr = sub.end_date?.take(10) ?: ""
            tvEndDate.text = if (endStr.isNotEmpty()) "Do $endStr" else ""

            layoutSubs.addView(view)
        }
    }

}
