/*
 * Filter panel for the people directory that adds nothing, so all of its dropdown setup and
 * selection state come from DirectoryBaseFilterView.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet

import com.rentetia.tec.ui.activities.DirectoryActivity

class DirectoryPeopleFilterView(
    context: Context,
    attrs: AttributeSet?,
    directoryTabSection: DirectoryActivity.DirectoryTabSection
) : DirectoryBaseFilterView(context, attrs, directoryTabSection) {
}
