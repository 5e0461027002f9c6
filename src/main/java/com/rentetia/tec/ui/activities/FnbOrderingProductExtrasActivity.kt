/*
 * Hosts the product extras screen. It reads the store, currency code, product id and product from
 * the launching intent. It places a newly built OrderingProductExtrasDialog as a fragment in the
 * event details container and raises the back button, which closes the activity.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.qhutch.elevationimageview.ElevationImageView
import com.rentetia.tec.R
import com.rentetia.tec.model.MenuProductItem
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.ui.dialog.OrderingProductExtrasDialog
import com.rentetia.tec.ui.fragments.FnbOrderingFragment
import com.rentetia.tec.ui.fragments.FnbOrderingMenuFragment

class FnbOrderingProductExtrasActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        // A missing store falls back to an empty OrderingStore, a missing currency code to an
        // empty string and a missing product id to 0. The product itself stays null when it is
        // absent.
        val store = intent.extras?.getParcelable<OrderingStore>(FnbOrderingFragment.EXTRAS_STORE) ?: OrderingStore()
        val currencyCode = intent.extras?.getString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE) ?: ""
        val productId = intent.getIntExtra(FnbOrderingMenuFragment.EXTRAS_PRODUCT_ID, 0)
        val productItem: MenuProductItem? = intent.extras?.getParcelable(FnbOrderingMenuFragment.EXTRAS_PRODUCT)
        supportFragmentManager.beginTransaction().replace(
            R.id.event_details_container,
            OrderingProductExtrasDialog().newInstance(
                store,
                currencyCode,
                productId,
                productItem
            ) as Fragment
        ).commit()

        findViewById<ElevationImageView>(R.id.event_details_back_button).setElevationDp(12.toFloat())
        findViewById<ElevationImageView>(R.id.event_details_back_button).setTranslucent(true)

        findViewById<ElevationImageView>(R.id.event_details_back_button).setOnClickListener { finish() }
    }
}
