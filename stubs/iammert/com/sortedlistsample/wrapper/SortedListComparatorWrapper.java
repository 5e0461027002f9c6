// Stand-in for SortedListComparatorWrapper (iammert.com.sortedlistsample.wrapper, from a sample project no
// registry serves): a SortedListAdapterCallback that orders items through a comparator that can be swapped
// (getComparator/setComparator). Subclasses decide areItemsTheSame and areContentsTheSame.
package iammert.com.sortedlistsample.wrapper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.Comparator;

public abstract class SortedListComparatorWrapper<T> extends SortedListAdapterCallback<T> {

    private Comparator<T> comparator;

    public SortedListComparatorWrapper(RecyclerView.Adapter<?> adapter, Comparator<T> comparator) {
        super(adapter);
        this.comparator = comparator;
    }

    public Comparator<T> getComparator() {
        return comparator;
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int compare(T o1, T o2) {
        return comparator.compare(o1, o2);
    }
}
