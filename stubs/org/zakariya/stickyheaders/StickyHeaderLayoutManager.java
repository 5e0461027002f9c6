// Stand-in for the sticky-headers library's StickyHeaderLayoutManager (org.zakariya.stickyheaders, not
// served): lays the SectioningAdapter's headers, items and footers out in one vertical list, as
// LinearLayoutManager does. The headers scroll with the list; they do not stick to the top.
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Unlike the library class, which extends RecyclerView.LayoutManager directly, this stub also
 * exposes every LinearLayoutManager method.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager does not use its context argument
        super(null, VERTICAL, false);
    }
}
