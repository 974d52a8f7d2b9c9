/*
 * Handles profile-screen clicks: action 0 closes the screen, and any other action opens the TV
 * linking screen.
 */
package app.update

import android.content.Intent
import com.example.consports.LinkTvActivity
import com.example.consports.ProfileActivity

class ProfileClickListener(
    private val activity: ProfileActivity,
    private val action: Int,
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (action) {
            0 -> activity.finish()
            else -> activity.startActivity(Intent(activity, LinkTvActivity::class.java))
        }
    }
}
