/*
 * Shows the ordering history of one store. onCreate reads the store from the EXTRAS_ORDERING_STORE
 * parcelable extra and sets up the toolbar. It then places an FnbOrderingHistoryFragment, given
 * that store and its currency code, into the container.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.os.Parcelable
import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.ui.fragments.FnbOrderingHistoryFragment

class FnbOrderingHistoryActivity : BaseActivity() {

    private lateinit var historyFragment: FnbOrderingHistoryFragment
    var centreId: Int? = null
    private lateinit var store: OrderingStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fnb_ordering)

        // The cast fails if the extra is missing or is not an OrderingStore, so callers must
        // supply it.
        store = intent.getParcelableExtra<Parcelable>(EXTRAS_ORDERING_STORE) as OrderingStore

        val toolbar: MaterialToolbar = findViewById(R.id.info_toolbar)
        val title = resources.getString(R.string.ordering_history)
        initToolbar(toolbar, title)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.info_toolbar))

        historyFragment = FnbOrderingHistoryFragment().newInstance(getStoreCurrencyCode(), store)
        supportFragmentManager?.beginTransaction()?.replace(com.tec.tec.R.id.container, historyFragment)?.commit()
    }

    /**
     * The currency comes from the store centre's country in the local database. It is "$" when the
     * centre or country is not found, and an empty string when the country has no default code.
     */
    private fun getStoreCurrencyCode(): String {
        val centre = TecDatabase.instance.getCentreByCentreId(store.centreId)
        return if (centre == null) "\$" else TecDatabase.instance.getCountryByCountryId(centre.countryId)?.let { it.defaultCurrencyCode ?: "" } ?: "\$"
    }

    companion object {
        val EXTRAS_ORDERING_STORE = "EXTRAS_ORDERING_STORE"
    }
}
