/*
 * Shows a ContentModuleItem, received in the launching intent, by placing
 * ContentModuleDetailsFragment in the event details layout. A view-start analytics event is sent
 * once in onCreate and a view-end event on every onPause, both only when the item was present. The
 * floating back button finishes the activity.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.model.ContentModuleItem
import com.rentetia.tec.ui.fragments.ContentModuleDetailsFragment
import kotlinx.android.synthetic.main.activity_event_details.*

class ContentModuleDetailsActivity : BaseActivity() {

    private var contentModuleItem: ContentModuleItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_details)

        val extras = this.intent.extras

        // A missing extra or one of another type leaves the item null; the fragment is still
        // created with null, and no analytics events are sent.
        contentModuleItem = (extras?.getParcelable(EXTRA_CONTENT_MODULE_DETAILS) as? ContentModuleItem)
        contentModuleItem?.let {
            Mixpanel.getInstance().viewContentModuleStart(it)
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.event_details_container, ContentModuleDetailsFragment().newInstance(contentModuleItem)).commit()

        event_details_back_button.setElevationDp(12f)
        event_details_back_button.translucent = true
        event_details_back_button.setOnClickListener {
            this.finish()
        }

    }

    override fun onPause() {
        super.onPause()
        contentModuleItem?.let {
            Mixpanel.getInstance().viewContentModuleEnd(it)
        }
    }

    companion object {
        /**
         * Key under which the launching intent carries the item.
         */
        val EXTRA_CONTENT_MODULE_DETAILS = "EXTRA_CONTENT_MODULE_DETAILS"
    }
}
