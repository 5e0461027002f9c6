// Stand-in for the sticky-headers library's SectioningAdapter (org.zakariya.stickyheaders, not served): a
// RecyclerView adapter whose content is sections, each an optional header, its items and an optional
// footer. Subclasses describe the sections; this class maps adapter positions to (section, item) and
// dispatches creation and binding to the header/item/footer methods.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    private static final int TYPE_BITS = 8;
    private static final int TYPE_MASK = (1 << TYPE_BITS) - 1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private int section;
        private int numberOfItemsInSection;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public int getSection() {
            return section;
        }

        public int getNumberOfItemsInSection() {
            return numberOfItemsInSection;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        private int positionInSection;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    // ---- what subclasses describe ----

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        throw new UnsupportedOperationException("onCreateItemViewHolder is not implemented");
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        throw new UnsupportedOperationException("onCreateHeaderViewHolder is not implemented");
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        throw new UnsupportedOperationException("onCreateFooterViewHolder is not implemented");
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    // ---- position mapping ----

    /** {section, kind (TYPE_*), item index or -1} of an adapter position */
    private int[] locate(int adapterPosition) {
        int position = adapterPosition;
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            if (doesSectionHaveHeader(s)) {
                if (position == 0) {
                    return new int[]{s, TYPE_HEADER, -1};
                }
                position--;
            }
            int items = getNumberOfItemsInSection(s);
            if (position < items) {
                return new int[]{s, TYPE_ITEM, position};
            }
            position -= items;
            if (doesSectionHaveFooter(s)) {
                if (position == 0) {
                    return new int[]{s, TYPE_FOOTER, -1};
                }
                position--;
            }
        }
        throw new IndexOutOfBoundsException("Adapter position " + adapterPosition + " is past the last section");
    }

    public int getSectionForAdapterPosition(int adapterPosition) {
        return locate(adapterPosition)[0];
    }

    /**
     * sectionIndex is ignored in this stub: both the section and the index within it come from
     * adapterPosition alone, and a header or footer position gives -1, whereas the library reads
     * the position relative to the given section.
     */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        return locate(adapterPosition)[2];
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            count += getNumberOfItemsInSection(s);
            if (doesSectionHaveHeader(s)) {
                count++;
            }
            if (doesSectionHaveFooter(s)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int userType;
        switch (at[1]) {
            case TYPE_HEADER:
                userType = getSectionHeaderUserType(at[0]);
                break;
            case TYPE_FOOTER:
                userType = getSectionFooterUserType(at[0]);
                break;
            default:
                userType = getSectionItemUserType(at[0], at[2]);
                break;
        }
        return (userType << TYPE_BITS) | at[1];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int userType = viewType >> TYPE_BITS;
        switch (viewType & TYPE_MASK) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, userType);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, userType);
            default:
                return onCreateItemViewHolder(parent, userType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        int userType = holder.getItemViewType() >> TYPE_BITS;
        ViewHolder sectionHolder = (ViewHolder) holder;
        sectionHolder.section = at[0];
        sectionHolder.numberOfItemsInSection = getNumberOfItemsInSection(at[0]);
        switch (at[1]) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, at[0], userType);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, at[0], userType);
                break;
            default:
                ((ItemViewHolder) holder).positionInSection = at[2];
                onBindItemViewHolder((ItemViewHolder) holder, at[0], at[2], userType);
                break;
        }
    }
}
