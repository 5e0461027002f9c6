/*
 * Screen for picking meeting room packages as booking filters. It reads the available packages and
 * the already-chosen package ids from the launching intent and shows them as a checkable list. A
 * "not apply" checkbox is kept opposite to the selection: selecting an item unchecks it, and
 * deselecting the last item checks it. The update menu action finishes with RESULT_OK and returns
 * the chosen ids under "selected_packages". That list is empty when the checkbox is checked.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.rentetia.tec.R
import com.rentetia.tec.model.AvailablePackage
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.ui.fragments.adapters.BookingFilterCheckableAdapter
import com.rentetia.tec.ui.fragments.adapters.MeetingRoomPackageAdapter
import kotlinx.android.synthetic.main.activity_mr_package_selection.*

class MeetingRoomPackageSelectionActivity : BaseActivity(),
    BookingFilterCheckableAdapter.BookingFilterAdapterListener<EntitlementItem> {

    private var availablePackages: ArrayList<AvailablePackage>? = ArrayList()
    // Ids of packages already chosen; the first adapter uses them to preselect items.
    private var packageFilter: ArrayList<String>? = ArrayList()
    // Replaced by resetSelection, so later reads of selectItems always see the adapter currently
    // shown.
    private lateinit var entitlementItemAdapter: MeetingRoomPackageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mr_package_selection)
        if (intent != null) {
            availablePackages =
                intent.getParcelableArrayListExtra<AvailablePackage>("available_packages") as ArrayList<AvailablePackage>
            packageFilter = intent.getStringArrayListExtra("package_filter") as ArrayList<String>
        }
        Log.d("availablePackages", "availablePackages: $availablePackages")
        initToolbar(info_toolbar, resources.getString(R.string.booking_packages))
        setSupportActionBar(info_toolbar)
        initRecyclerView()
        // Only checking the box acts: it clears every selection. Unchecking, for example from
        // onOptionSelected, leaves the list as it is.
        notApplyCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                resetSelection()
            }
        }
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        packageRecyclerView.setHasFixedSize(true)
        packageRecyclerView.layoutManager = layoutManager
        val optionList: ArrayList<EntitlementItem> = ArrayList()
        // Each package is wrapped in an EntitlementItem. A null package list gives an empty
        // screen.
        for (ap in availablePackages.orEmpty()) {
            optionList.add(EntitlementItem(ap))
        }
        entitlementItemAdapter =
            MeetingRoomPackageAdapter(this, optionList, packageFilter ?: emptyList(), this)
        packageRecyclerView.adapter = entitlementItemAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_update, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.update_button) {
            val returnIntent = Intent()
            // The checkbox takes precedence: when it is checked, any adapter selection is ignored
            // and an empty list is returned.
            if (notApplyCheckBox.isChecked) {
                returnIntent.putStringArrayListExtra("selected_packages", ArrayList())
            } else {
                val selectedPackages =
                    entitlementItemAdapter.selectItems.map { it.id }
                returnIntent.putStringArrayListExtra("selected_packages", ArrayList(selectedPackages))
            }
            setResult(RESULT_OK, returnIntent)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onOptionSelected(item: EntitlementItem) {
        entitlementItemAdapter.selectItem(item)
        // Selecting any item unchecks the box; because the listener acts only on checking, this
        // does not reset the list.
        if (!entitlementItemAdapter.selectItems.isNullOrEmpty()) {
            notApplyCheckBox.isChecked = false
        }
    }

    override fun onOptionDeselected(item: EntitlementItem) {
        entitlementItemAdapter.deselectItem(item)
        // Order matters: the item is deselected first, then the box is checked. Example: selecting
        // A and then deselecting A leaves selectItems empty, so the box is checked and
        // resetSelection builds a fresh adapter.
        if (entitlementItemAdapter.selectItems.isNullOrEmpty()) {
            notApplyCheckBox.isChecked = true
        }
    }

    // Clears the selection by building a new adapter from all packages with an empty filter,
    // instead of changing the old adapter in place.
    private fun resetSelection() {
        val optionList: ArrayList<EntitlementItem> = ArrayList()
        for (ap in availablePackages.orEmpty()) {
            optionList.add(EntitlementItem(ap))
        }
        entitlementItemAdapter =
            MeetingRoomPackageAdapter(this, optionList, emptyList(), this)
        packageRecyclerView.adapter = entitlementItemAdapter
    }
}
