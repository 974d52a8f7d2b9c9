/*
 * Holds one channel row's title and logo views and sends row taps to the adapter's onClick through
 * ClickRouter kind 0.
 */
package app.update

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.consports.R

class ChannelViewHolder(adapter: ChannelAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.chName)
    val iconView: ImageView = itemView.findViewById(R.id.chLogo)
    init { itemView.setOnClickListener(ClickRouter(0, this, adapter)) }
}
