/*
 * Builds an ordered centre list from the Intent extras and shows each centre's name and formatted
 * address in a two-line ListView. A tap returns RESULT_SELECT_CENTRE with that centre's id; Back
 * returns RESULT_CANCELED. The centres list is built once in onCreate and serves both for the rows
 * and for mapping a tapped position back to its centre.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.SimpleAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.model.db.Centre

/**
 * The centres of a booking search, opened from the map button of the new-booking list
 * (BookingResourceBaseFragment, request 14). It receives the tapped centre (EXTRA_CENTRE), the
 * centres listed in the search (EXTRA_CENTRES_LIST, meeting room, hot desk and event space only) and
 * the tab's section name (EXTRA_RESOURCE_TYPE).
 *
 * The map SDK is a stand-in here, so the centres are shown as a list of names and addresses instead
 * of markers. Choosing one returns RESULT_SELECT_CENTRE with its id under
 * "select_and_continue_centre_id", which the booking list uses to jump to that centre.
 */
class MapActivity : BaseActivity() {

    private var centres: List<Centre> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        val selectedCentre = intent.getParcelableExtra<Centre>(EXTRA_CENTRE)
        @Suppress("UNCHECKED_CAST")
        val centresList = intent.getParcelableArrayListExtra<Centre>(EXTRA_CENTRES_LIST)?.filterNotNull()
        val resourceType = intent.getStringExtra(EXTRA_RESOURCE_TYPE)

        // Without a list (coworking, day office) the tapped centre is the only one shown; with a
        // list, the tapped centre comes first.
        centres = if (centresList.isNullOrEmpty()) {
            listOfNotNull(selectedCentre)
        } else if (selectedCentre != null) {
            // Example: list A, B, C with B tapped gives B, A, C; a tapped centre absent from the
            // list is put in front, giving it, A, B, C.
            val first = centresList.filter { it.centreId == selectedCentre.centreId }.ifEmpty { listOf(selectedCentre) }
            first + centresList.filter { it.centreId != selectedCentre.centreId }
        } else {
            centresList
        }

        val toolbar: MaterialToolbar = findViewById(R.id.map_toolbar)
        initToolbar(toolbar, getString(R.string.map_centres_title), resourceType, true)

        val rows = centres.map {
            // A missing name or address shows as an empty line instead of failing.
            mapOf(ROW_NAME to (it.name ?: ""), ROW_ADDRESS to (it.address?.getFormattedFullAddress() ?: ""))
        }
        val listView: ListView = findViewById(R.id.map_centre_list)
        listView.adapter = SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
            arrayOf(ROW_NAME, ROW_ADDRESS), intArrayOf(android.R.id.text1, android.R.id.text2))
        // rows was built from centres in the same order, so the clicked position indexes centres
        // directly.
        listView.setOnItemClickListener { _, _, position, _ ->
            selectCentre(centres[position])
        }
    }

    private fun selectCentre(centre: Centre) {
        val data = Intent()
        data.putExtra("select_and_continue_centre_id", centre.centreId)
        setResult(RESULT_SELECT_CENTRE, data)
        finish()
    }

    override fun onBackPressed() {
        // Set before super.onBackPressed finishes the screen, so the caller sees a cancel.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    companion object {
        const val EXTRA_CENTRE = "EXTRA_CENTRE"
        const val EXTRA_CENTRES_LIST = "EXTRA_CENTRES_LIST"
        const val EXTRA_RESOURCE_TYPE = "EXTRA_RESOURCE_TYPE"

        /**
         * The result code BookingResourceBaseFragment.onActivityResult reads for request 14.
         */
        const val RESULT_SELECT_CENTRE = 5

        /**
         * Keys shared by the row maps and the SimpleAdapter's from-array; the two must match for
         * the text to appear.
         */
        private const val ROW_NAME = "name"
        private const val ROW_ADDRESS = "address"
    }
}
