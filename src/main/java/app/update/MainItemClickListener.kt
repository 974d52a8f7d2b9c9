/*
 * Stores this listener's index as the activity's selected index, then shows that index's channels
 * and updates the selection.
 */
package app.update

import android.view.View
import com.example.consports.MainActivity

class MainItemClickListener(private val activity: MainActivity, private val index: Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            activity.selectedIndex = index
            activity.showChannels(index)
            activity.updateSelection()
        }
    }
