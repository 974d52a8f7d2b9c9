/*
 * Loads the profile off the main thread and fills the name, username, email and subscription
 * views. On a null body, an HTTP error or an exception it writes a message into the loading text
 * instead.
 */
package app.update

import android.view.View
import com.example.consports.ProfileActivity
import com.example.consports.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ProfileActivity.loadProfile() {
    try {
        val response = withContext(Dispatchers.IO) {
            RetrofitClient.api.getProfile()
        }
        if (response.isSuccessful) {
            val body = response.body()
            if (body == null) {
                tvLoading.text = "Podaci nisu dostupni"
                return
            }

            val u = body.user
            // Show name big, fall back to username
            tvLoading.visibility = View.GONE
            // A null name falls back to the username, e.g. name null with username "user1" shows
            // "user1".
            tvName.text = u.name ?: u.username
            tvUserUsername.text = "@${u.username}"
            tvEmail.text = u.email ?: ""
            // A null or blank email hides the field instead of leaving an empty line.
            tvEmail.visibility = if (!u.email.isNullOrBlank()) View.VISIBLE else View.GONE

            // Subscriptions
            val subs = body.subscriptions
            // The header is shown either way, and only an empty list replaces its text.
            if (subs.isEmpty()) {
                tvSubsHeader.text = "Nema paketa"
                tvSubsHeader.visibility = View.VISIBLE
            } else {
                tvSubsHeader.visibility = View.VISIBLE
                renderSubscriptions(subs)
            }
        } else {
            tvLoading.text = "Greska pri ucitavanju (HTTP ${response.code()})"
        }
    } catch (e: Exception) {
        tvLoading.text = "Greska: ${e.localizedMessage}"
    }
}
