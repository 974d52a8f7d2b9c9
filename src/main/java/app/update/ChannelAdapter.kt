/*
 * Lists channels in a RecyclerView, showing each row's name and a logo decoded from an inline
 * base64 data URI. Each row falls back to the ic_tv drawable when there is no usable image. Taps
 * reach onClick through ChannelViewHolder, which is built with this adapter.
 */
package app.update

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.consports.Channel
import com.example.consports.R
import java.util.ArrayList

class ChannelAdapter(
    val channels: ArrayList<Channel>,
    val onClick: (Channel) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = channels.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only because onCreateViewHolder is the sole creator of holders and always
        // returns ChannelViewHolder.
        val vh = holder as ChannelViewHolder
        val c = channels[position]
        vh.titleView.text = c.name
        val logo = c.logoUrl
        // Only logos starting with "data:" are decoded. Plain URLs, null and "" all get ic_tv, so
        // bound rows never keep an old image.
        if (!logo.isNullOrEmpty() && logo.startsWith("data:")) {
            try {
                // For "data:image/png;base64,XYZ" this decodes "XYZ". A decode error or a null
                // bitmap falls back to ic_tv.
                val bytes = Base64.decode(logo.substringAfter("base64,"), Base64.DEFAULT)
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bmp != null) vh.iconView.setImageBitmap(bmp) else vh.iconView.setImageResource(R.drawable.ic_tv)
            } catch (e: Exception) { vh.iconView.setImageResource(R.drawable.ic_tv) }
        } else { vh.iconView.setImageResource(R.drawable.ic_tv) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ChannelViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_tv_channel, parent, false))
}
