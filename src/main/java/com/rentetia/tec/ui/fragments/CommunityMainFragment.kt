/*
 * Host screen of the community section. It supplies only the fragment_community_main layout and
 * sets up nothing in initView, so everything it shows comes from what MainFragment does with that
 * layout.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.View
import com.rentetia.tec.R

/**
 * The MainFragment of the community section: a plain host whose navigation stack (MainFragment)
 * holds the community screens. BaseFragment.getMainFragment() falls back to a new one when a
 * fragment is not nested in a MainFragment.
 */
class CommunityMainFragment : MainFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_community_main
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }
}
