/*
 * Handles the main screen's buttons: mode 0 logs out, and every other mode opens the profile
 * screen.
 */
package app.update

import android.content.Intent
import android.view.View
import com.example.consports.MainActivity
import com.example.consports.ProfileActivity

class MainClickListener(private val activity: MainActivity, private val mode: Int) : View.OnClickListener {

        override fun onClick(view: View?) {
            when (mode) {
                0 -> activity.logout()
                else -> activity.startActivity(Intent(activity, ProfileActivity::class.java))
            }
        }
    }
