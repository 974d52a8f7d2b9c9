/*
 * Lists channel groups as a column of tappable text entries, with the channels of the selected
 * group below them, and opens PlayerActivity with a channel's stream URL and name when its row is
 * tapped. onCreate wires the views and the adapter, then launches loadChannels on a main-thread
 * scope that onDestroy cancels. groups and selectedIndex are the shared state. renderCategories
 * rebuilds the entries from groups, updateSelection highlights the entry at selectedIndex, and
 * showChannels fills the adapter from one group. Logout clears the session and returns to
 * LoginActivity.
 */
package com.example.consports

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.update.ChannelAdapter
import app.update.MainClickListener
import app.update.MainItemClickListener
import app.update.loadChannels
import com.example.consports.api.GroupWithChannelsDto
import com.example.consports.api.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The channel screen: one category entry per group, and the selected group's channels.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Main dispatcher so that loaded results can touch views directly; its own Job lets onDestroy
     * cancel every coroutine started here at once.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    private lateinit var session: SessionManager
    private lateinit var categoryContainer: LinearLayout
    private lateinit var adapter: ChannelAdapter

    /**
     * Public and mutable, because code outside this class sets them and the tests read groups;
     * renderCategories and showChannels only read them.
     */
    var groups: List<GroupWithChannelsDto> = emptyList()
    var selectedIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        session = SessionManager(this)
        categoryContainer = findViewById(R.id.categoryContainer)
        // The adapter starts with an empty list that showChannels later fills in place; the row
        // callback forwards the channel's streamUrl and name as the STREAM_URL and CHANNEL_NAME
        // extras that PlayerActivity reads.
        adapter = ChannelAdapter(ArrayList()) { channel ->
            startActivity(
                Intent(this, PlayerActivity::class.java)
                    .putExtra("STREAM_URL", channel.streamUrl)
                    .putExtra("CHANNEL_NAME", channel.name)
            )
        }
        val list = findViewById<RecyclerView>(R.id.channelList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // Code 0 handles logout and code 1 opens the profile screen, as ChannelsTest checks.
        findViewById<View>(R.id.btnLogout).setOnClickListener(MainClickListener(this, 0))
        findViewById<View>(R.id.btnProfile).setOnClickListener(MainClickListener(this, 1))

        // Runs after the views and the adapter exist, because the loaded result is rendered into
        // them.
        scope.launch { loadChannels() }
    }

    fun renderCategories() {
        // Clearing first lets renderCategories be called again without duplicating entries.
        categoryContainer.removeAllViews()
        groups.forEachIndexed { index, group ->
            val entry = TextView(this)
            entry.text = group.name
            entry.setPadding(32, 24, 32, 24)
            // Each entry's listener carries its index; the tests expect a click to select that
            // group and show its channels.
            entry.setOnClickListener(MainItemClickListener(this, index))
            categoryContainer.addView(entry)
        }
        // Highlights selectedIndex again, since the entries were just recreated and have lost
        // their selected state.
        updateSelection()
    }

    fun showChannels(index: Int) {
        // The adapter's list is refilled in place rather than replaced; an index outside groups,
        // such as 5 with two groups, leaves it empty.
        adapter.channels.clear()
        groups.getOrNull(index)?.channels?.mapTo(adapter.channels) {
            Channel(it.id, it.name, it.stream_url, it.logo_url)
        }
        // The whole list has changed, so a full refresh is requested.
        adapter.notifyDataSetChanged()
    }

    /**
     * Marks the selected category with the selection colour behind it.
     */
    fun updateSelection() {
        for (i in 0 until categoryContainer.childCount) {
            val entry = categoryContainer.getChildAt(i)
            // isSelected is set first and then read for the colour; every other entry gets a
            // transparent background.
            entry.isSelected = i == selectedIndex
            entry.setBackgroundColor(if (entry.isSelected) ContextCompat.getColor(this, R.color.selected) else Color.TRANSPARENT)
        }
    }

    fun logout() = forceLogout()

    /**
     * Clears the session and returns to the login screen.
     */
    fun forceLogout() {
        session.logout()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // Stops pending loads before the views go away.
        scope.cancel()
        super.onDestroy()
    }
}
