/*
 * Shows notification settings as three switches and swaps between an "on" layout and an "off"
 * layout depending on whether the system lets this app post notifications. The check runs in
 * onResume, so the screen updates when the user comes back after changing the permission in system
 * settings. The switch listeners keep the three switches consistent: turning the main switch off
 * clears the other two, and turning either of them on turns the main switch back on.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import com.rentetia.tec.R

class NotificationActivity : BaseActivity() {

    private var notificationsEnabledOldValue: Boolean? = null
    private var communityEnabledOldValue: Boolean? = null
    private var announcementsEnabledOldValue: Boolean? = null

    private lateinit var notificationsSwitch: SwitchCompat
    private lateinit var announcementsSwitch: SwitchCompat
    private lateinit var communitySwitch: SwitchCompat

    private lateinit var progressBar: ProgressBar

    private lateinit var notificationsOnLayout: LinearLayout
    private lateinit var notificationsOffLayout: LinearLayout

    /**
     * onResume runs after onCreate, so the lateinit views are already bound when they are used
     * here.
     */
    override fun onResume() {
        super.onResume()
        val notificationsEnabled: Boolean =
            NotificationManagerCompat.from(this).areNotificationsEnabled()

        // When notifications are blocked, the main switch is hidden together with the on layout,
        // which leaves only the off layout visible.
        if (!notificationsEnabled) {
            notificationsOffLayout.visibility = View.VISIBLE

            notificationsOnLayout.visibility = View.GONE
            notificationsSwitch.visibility = View.GONE
        } else {
            notificationsOffLayout.visibility = View.GONE

            notificationsOnLayout.visibility = View.VISIBLE
            notificationsSwitch.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        setSupportActionBar(findViewById(R.id.notifications_toolbar))

        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(true)

        progressBar = findViewById(R.id.notifications_progress)

        notificationsSwitch = findViewById(R.id.notifications_switch)
        announcementsSwitch = findViewById(R.id.announcements_switch)
        communitySwitch = findViewById(R.id.community_switch)

        notificationsOnLayout = findViewById(R.id.notifications_on_layout)
        notificationsOffLayout = findViewById(R.id.notifications_off_layout)


        val tvTurnOnNotifications = findViewById<TextView>(R.id.tv_turn_on_notifications)
        tvTurnOnNotifications.setOnClickListener {
        }

        // Setting the child switches to false fires their listeners with isChecked false, and
        // those listeners do nothing in that case. This is why the listeners do not trigger each
        // other in a loop.
        notificationsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                announcementsSwitch.isChecked = false
                communitySwitch.isChecked = false
            }
        }

        // Turning on a child switch forces the main switch on. The main switch's own listener
        // ignores a true value, so this does not cascade further.
        announcementsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                notificationsSwitch.isChecked = true
            }
        }

        communitySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                notificationsSwitch.isChecked = true
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate behaves the same as the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
