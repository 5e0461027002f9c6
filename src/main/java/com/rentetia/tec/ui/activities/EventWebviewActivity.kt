/*
 * Shows an event's reservation page in a web view fragment under a toolbar, and offers a share
 * action that sends a deep link to the event. onCreate reads the Event from the intent extras and
 * hosts EventWebViewFragment with the event's reservation link. The share menu is inflated only
 * for a current user whose isTecStaff_2 is true. Selecting that action builds the link from the
 * event's eventId.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.ui.fragments.EventWebViewFragment
import com.rentetia.tec.utils.AppUtils

class EventWebviewActivity : BaseActivity(){

    private lateinit var event: Event

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_webview)

        val toolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        initToolbar(toolbar, getString(R.string.tab_events))

        setSupportActionBar(findViewById<MaterialToolbar>(R.id.info_toolbar))

        // A missing extra falls back to a default Event, so the lateinit field is set before the
        // menu handlers read it.
        event = intent?.extras?.getParcelable(EXTRAS_EVENT) ?: Event()
        AppUtils.log(event.eventId)

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.event_details_container, EventWebViewFragment.newInstance(event.getReservationLink()))
                .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        val user = UserController.getInstance().user
        // With no user, or isTecStaff_2 false, nothing is inflated, but returning true still lets
        // the empty menu be shown.
        if (user != null && user.isTecStaff_2) {
            inflater.inflate(R.menu.menu_share_only, menu)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_share -> {
                // Without an eventId no link is built, yet the tap is still reported as handled.
                if (event.eventId != null) {
                    val url = event.eventId
                    // For eventId "42" this gives "<scheme>://events/42", where the scheme comes
                    // from AppUtils.getDeepLinkScheme.
                    val link: String = "${AppUtils.getDeepLinkScheme(this@EventWebviewActivity)}://events/$url"
                    AppUtils.shareNow(this@EventWebviewActivity, link)
                }
                return true
            } else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        var EXTRAS_EVENT = "EXTRA_EVENT"
    }
}
