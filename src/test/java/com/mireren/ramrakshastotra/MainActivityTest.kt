/*
 * Robolectric tests that drive MainActivity through its menu rows and player controls. start gives
 * the bundled audio a fake duration, records every MediaPlayer created, and builds a fresh
 * activity. Tests then click rows by position and advance the paused main looper with idle. They
 * check seek-bar progress, the play or pause icon, view visibility and how many messages are
 * queued.
 */
package com.mireren.ramrakshastotra

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedMessageQueue
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun start() {
        // The 125400 ms duration with no preparation delay makes the seek bar max 125, so progress
        // counts whole seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mireren.ramrakshastotra/" + R.raw.shriramraksha_marathi),
            ShadowMediaPlayer.MediaInfo(125400, 0))
        // Keeps every player the app creates so a test can check the state of the earlier,
        // replaced ones.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    /**
     * Rows are read by child index, so this works only while all four rows are laid out.
     */
    private fun row(iPosition: Int) = activity.findViewById<RecyclerView>(R.id.rvMenu).getChildAt(iPosition)
    private fun pressRow(iPosition: Int) = row(iPosition).performClick()
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility
    private fun progress() = activity.findViewById<SeekBar>(R.id.pbMusicPlayer).progress
    private fun icon() = shadowOf(activity.findViewById<ImageView>(R.id.ivPLayMusic).drawable).createdFromResId
    /**
     * Counts pending main-looper messages, showing whether a progress callback is left behind.
     */
    private fun queued() = Shadow.extract<ShadowPausedMessageQueue>(Looper.getMainLooper().queue).internalGetSize()
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun startShowsTheFourMenuRows() {
        activity.resources.getStringArray(R.array.menu_list).forEachIndexed { i, sMenu -> assertEquals(sMenu, (row(i) as TextView).text.toString()) }
        assertEquals(activity.getString(R.string.app_name), text(R.id.tvTitle))
    }

    @Test
    fun listenPausesAndResumes() {
        pressRow(0)
        assertEquals(View.VISIBLE, visibility(R.id.vwMusicPlayer))
        assertEquals(R.drawable.pauseicon, icon())
        assertEquals(125, activity.findViewById<SeekBar>(R.id.pbMusicPlayer).max)
        // Progress moves only while playing: 3 after three seconds, still 3 after two paused
        // seconds, then 5 after two more once resumed.
        idle(3)
        assertEquals(3, progress())
        pressRow(0)
        assertEquals(R.drawable.playicon, icon())
        idle(2)
        assertEquals(3, progress())
        activity.findViewById<View>(R.id.ivPLayMusic).performClick()
        assertEquals(R.drawable.pauseicon, icon())
        idle(2)
        assertEquals(5, progress())
    }

    @Test
    fun stopHidesThePlayerAndListenStartsAfresh() {
        pressRow(0)
        idle(3)
        // Message count while playing, compared after restart to show stopping removed the old
        // progress callback.
        val iQueued = queued()
        activity.findViewById<View>(R.id.btnStop).performClick()
        assertEquals(View.GONE, visibility(R.id.vwMusicPlayer))
        assertEquals(R.drawable.playicon, icon())
        pressRow(0)
        idle(2)
        assertEquals(2, progress())
        assertEquals(iQueued, queued())
        // Every player except the newest must have been released, reaching END.
        assertEquals(setOf(ShadowMediaPlayer.State.END), players.dropLast(1).map { shadowOf(it).state }.toSet())
        controller.destroy()
        idle(1)
        // Destroying the activity must remove the one remaining queued callback.
        assertEquals(iQueued - 1, queued())
    }

    @Test
    fun readAndAboutShowTheirText() {
        for ((iPosition, textId) in listOf(1 to R.string.str_ramraksha, 3 to R.string.str_about_lord_rama)) {
            // Builds a new activity for each case, because opening a text screen hides the menu
            // rows that the next case clicks.
            start()
            pressRow(iPosition)
            assertEquals(View.VISIBLE, visibility(R.id.tvRamraksha))
            assertEquals(activity.getString(textId), text(R.id.tvRamraksha))
            assertEquals(View.GONE, visibility(R.id.rvMenu))
            assertEquals(View.GONE, visibility(R.id.ivBanner))
            assertEquals(activity.getString(R.string.read_app_name_title), text(R.id.tvTitle))
        }
    }

    @Test
    fun comingSoonShowsAToastAndKeepsTheMenu() {
        pressRow(2)
        // The row at position 2 only raises this toast and leaves the menu visible.
        assertEquals("Coming soon..", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, visibility(R.id.rvMenu))
    }
}
