/*
 * Shows the account settings screen with a toolbar and a delete-account row. setContentView must
 * run before initView, because initView looks up the toolbar and row in that layout. Tapping the
 * row records an analytics event and then opens DeleteAccountActivity.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.os.Bundle
import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.ui.customviews.CustomLinearLayout

class AccountSettingsActivity : BaseActivity()  {

    /**
     * lateinit because the view exists only after the layout is set, and it is assigned in
     * initView.
     */
    private lateinit var deleteAccountRow: CustomLinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account_settings)

        initView()
    }

    private fun initView() {
        val toolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        val title = resources.getString(R.string.settings_account_settings)
        initToolbar(toolbar, title)

        deleteAccountRow = findViewById(R.id.settings_delete_account_layout)
        // The analytics event is recorded before the delete-account screen starts, so each tap
        // logs one event.
        deleteAccountRow.setOnClickListener {
            Mixpanel.getInstance().clickAccountDeletion()

            val intent = Intent(this, DeleteAccountActivity::class.java)
            startActivity(intent)
        }
    }
}
