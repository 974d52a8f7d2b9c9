/*
 * Fetches channel groups on the IO dispatcher, then back on the caller's context renders them with
 * the first category selected. It logs out on an empty list or HTTP 401, and shows a toast on
 * other failures.
 */
package app.update

import android.widget.Toast
import com.example.consports.MainActivity
import com.example.consports.api.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.loadChannels() {
    try {
        val response = withContext(Dispatchers.IO) {
            RetrofitClient.api.getMyChannels()
        }
        if (response.isSuccessful) {
            val loadedGroups = response.body()?.groups ?: emptyList()
            groups = loadedGroups
            // A missing body becomes an empty list, so it also ends in the expired-subscription
            // toast and logout.
            if (groups.isNotEmpty()) {
                renderCategories()
                selectedIndex = 0
                showChannels(0)
            } else {
                Toast.makeText(this, "Pretplata je istekla. Molimo kontaktirajte administratora.", Toast.LENGTH_LONG).show()
                forceLogout()
            }
        } else if (response.code() == 401) {
            forceLogout()
        } else {
            Toast.makeText(this, "Greska pri ucitavanju", Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not turned into an error toast by the generic
        // catch below.
        throw e
    } catch (e: Exception) {
        Toast.makeText(this, "Greska: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
    }
}
