/*
 * Home screen fragment that wires the CommunitySearchView callbacks to navigation. Search opens
 * DirectoryActivity expecting a result, discourse logs an analytics click and opens
 * DiscourseActivity, and notifications open HelpDeskActivity.
 */
package com.rentetia.tec.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.ui.activities.DirectoryActivity
import com.rentetia.tec.ui.activities.DiscourseActivity
import com.rentetia.tec.ui.activities.HelpDeskActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.customviews.CommunitySearchView

class BlankFragment : MainFragment(), CommunitySearchView.CommunitySearchViewListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is set here because initView is empty; requireView is valid once the view
        // exists.
        requireView().findViewById<CommunitySearchView>(R.id.communitySearchView).setListener(this)
    }

    override fun onSearchBarClick() {
        // Started from the activity, so the result reaches the activity's onActivityResult rather
        // than this fragment's; skipped when detached.
        getActivity()?.run {
            startActivityForResult(Intent(this, DirectoryActivity::class.java), MainActivity.DIRECTORY_PRIVACY_SETTINGS_REQUEST)
        }
    }

    override fun onDiscourseButtonClick() {
        // The analytics event is recorded before navigation starts.
        Mixpanel.getInstance().clickDiscourse()

        startActivity(Intent(getActivity(), DiscourseActivity::class.java))
    }

    override fun onNotificationButtonClick() {
        startActivity(Intent(getActivity(), HelpDeskActivity::class.java))
    }
}
