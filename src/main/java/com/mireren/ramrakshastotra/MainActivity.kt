/*
 * Shows the menu from the menu_list string array in a vertical RecyclerView and links the player's
 * play icon and stop button to the MenuAdapter. The adapter owns playback and is also given this
 * activity and the fragment manager.
 */
package com.mireren.ramrakshastotra

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val menuAdapter = MenuAdapter(resources.getStringArray(R.array.menu_list), this, supportFragmentManager)
        val rvMenu = findViewById<RecyclerView>(R.id.rvMenu)
        rvMenu.layoutManager = LinearLayoutManager(this)
        rvMenu.adapter = menuAdapter
        // Both buttons only forward an action code, and the adapter decides what each code does.
        findViewById<View>(R.id.ivPLayMusic).setOnClickListener { menuAdapter.mediaPlayerActions(1) }
        findViewById<View>(R.id.btnStop).setOnClickListener { menuAdapter.mediaPlayerActions(3) }
    }
}
