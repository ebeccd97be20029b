/*
 * A RecyclerView adapter that lists menu strings and acts on taps by row position: row 0 plays or
 * pauses a bundled audio track, rows 1 and 3 replace the menu with a block of text, and row 2
 * shows a toast. All holders share one MediaPlayer, which setupMediaPlayer builds and which also
 * drives a once-per-second seek-bar update through mHandler. The context must be a MainActivity,
 * because every UI change is a cast to it and a view lookup there. onCreateViewHolder must run
 * before mediaPlayerActions, because it is what first creates the lateinit player.
 */
package com.mireren.ramrakshastotra

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

class MenuAdapter(private val menuList: Array<String>, val context: Context, private val fragmentManager: FragmentManager) :
    RecyclerView.Adapter<MenuAdapter.MyViewHolder>() {

    /**
     * Position of the last tapped row. It stays 0 until a row is tapped.
     */
    var iCurrentPosition = 0

    val currentPosition: Int
        get() {
            return iCurrentPosition
        }

    private lateinit var mediaPlayer: MediaPlayer
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, and it
     * carries the repeating seek-bar ticks.
     */
    private val mHandler = Handler()

    /**
     * Action 1 toggles play and pause, action 3 stops, and any other value does nothing. It throws
     * if no view holder has been created yet, because mediaPlayer is still uninitialized.
     */
    fun mediaPlayerActions(iAction: Int) {
        if (iAction == 1) {// 1 for play
            // A position of 0 counts as a fresh start. The old player is reset, then
            // setupMediaPlayer replaces it with a new one and restarts the seek-bar loop.
            if (mediaPlayer.currentPosition == 0) {
                (context as MainActivity).findViewById<ImageView>(R.id.ivPLayMusic).setImageResource(R.drawable.pauseicon)
                mediaPlayer.reset()
                setupMediaPlayer()
                mediaPlayer.start()
            } else {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                    (context as MainActivity).findViewById<ImageView>(R.id.ivPLayMusic).setImageResource(R.drawable.playicon)
                } else if (mediaPlayer.currentPosition > 0) {
                    // Seeking to the current position and then starting resumes playback from
                    // where it was paused.
                    mediaPlayer.seekTo(mediaPlayer.currentPosition)
                    mediaPlayer.start()
                    (context as MainActivity).findViewById<ImageView>(R.id.ivPLayMusic).setImageResource(R.drawable.pauseicon)
                }
            }
            // The player panel is shown after every play action, including a pause.
            val vwMusicPlayer = (context as MainActivity).findViewById<View>(R.id.vwMusicPlayer)
            vwMusicPlayer.visibility = View.VISIBLE
        } else if (iAction == 3) {// 3 for stop
            mediaPlayer.seekTo(0)
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            // After reset the player is no longer prepared, so it can play again only once
            // setupMediaPlayer builds a new one.
            mediaPlayer.reset()
            (context as MainActivity).findViewById<ImageView>(R.id.ivPLayMusic).setImageResource(R.drawable.playicon)
            val vwMusicPlayer = (context as MainActivity).findViewById<View>(R.id.vwMusicPlayer)
            vwMusicPlayer.visibility = View.GONE
        }
    }

    /**
     * Shows the given text full-screen by hiding the menu list and banner and setting the title.
     * Nothing in this adapter makes them visible again.
     */
    internal fun showRamrakshaText(sShowText: String) {
        (context as MainActivity).findViewById<TextView>(R.id.tvRamraksha).visibility = View.VISIBLE
        context.findViewById<TextView>(R.id.tvRamraksha).text = sShowText
        context.findViewById<RecyclerView>(R.id.rvMenu).visibility = View.GONE
        context.findViewById<AppCompatImageView>(R.id.ivBanner).visibility = View.GONE
        context.findViewById<TextView>(R.id.tvTitle).text = context.getText(R.string.read_app_name_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_menu_list, parent, false)
        // Creating a holder depends on the activity's seek bar already existing, because
        // setupMediaPlayer looks it up.
        setupMediaPlayer()

        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val menu = menuList[position]

        holder.bindItems(menu, position)
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(sMenu: String, iPosition: Int) {
            itemView.findViewById<AppCompatTextView>(R.id.tvMenuTiltle).text = sMenu
            // The listener keeps the row position from bind time. Only positions 0 to 3 trigger
            // anything.
            itemView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    iCurrentPosition = iPosition
                    when (iPosition){
                        0 -> {
                            mediaPlayerActions(1)
                        }
                        1 -> {
                            showRamrakshaText(context.getString(R.string.str_ramraksha))
                        }
                        2 -> {
                            Toast.makeText(context, "Coming soon..", Toast.LENGTH_SHORT).show()
                        }
                        3 ->{
                            showRamrakshaText(context.getString(R.string.str_about_lord_rama))
                        }
                    }
                }
            })
        }
    }

    /**
     * A new player replaces and releases the previous one each time this runs, including once per
     * created view holder.
     */
    private fun setupMediaPlayer() {
        if (::mediaPlayer.isInitialized) mediaPlayer.release()
        mediaPlayer = MediaPlayer.create(context, R.raw.shriramraksha_marathi)
        mediaPlayer.isLooping = false
        val pbMusicPlayer = (context as MainActivity).findViewById<SeekBar>(R.id.pbMusicPlayer)
        // The seek bar counts in whole seconds, so a duration of 185400 ms gives a max of 185.
        pbMusicPlayer.max = mediaPlayer.duration / 1000

        // Clearing pending ticks leaves only the loop started below updating the bar.
        mHandler.removeCallbacksAndMessages(null)
        //Make sure you update Seekbar on UI thread
        (context as MainActivity).runOnUiThread(object : Runnable {
            override fun run() {
                if (mediaPlayer != null) {
                    // Milliseconds are cut down to whole seconds to match the bar, so 61500 ms
                    // shows as 61.
                    val mCurrentPosition = mediaPlayer.currentPosition / 1000
                    context.findViewById<SeekBar>(R.id.pbMusicPlayer).progress = mCurrentPosition
                }
                // The runnable reposts itself every second until the activity is destroyed. Each call to
                // setupMediaPlayer replaces the loop.
                if (!context.isDestroyed) mHandler.postDelayed(this, 1000)
            }
        })

    }
}
