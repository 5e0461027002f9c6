/*
 * Maps adapter positions onto a private data list, with an optional header in front and an
 * optional footer row behind it. getItemCount adds one for each of them that is set, and
 * getItemViewType works out each position's type from that count. onCreateViewHolder wraps the
 * header view itself and hands every other type to the subclass's onCreate. onBindViewHolder skips
 * the header and footer, takes the header off the position and gives the subclass a data index
 * with its item.
 */
package com.rentetia.tec.ui.fragments.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters that keep their rows in a plain list (setDatas / addDatas /
 * clearDatas), optionally below one header view and above one footer row.
 *
 * The header is the view given to setHeaderView, shown at position 0. The footer row, present once
 * setFooterView was called, is the last position; its holder is made by the subclass's onCreate
 * with viewType TYPE_FOOTER (2). Data rows get TYPE_NORMAL, and onBind receives the row's index in
 * the data list (header not counted), so getmData(position) reads the bound item.
 *
 * Written in Java so that subclasses may declare the holder and data parameters of onBind as
 * nullable or not.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType. TYPE_HEADER never reaches onCreate, because the header
     * holder is made here.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FOOTER = 2;

    /**
     * setDatas and addDatas copy into this list, so later changes to a caller's list do not reach
     * the adapter.
     */
    private final ArrayList<T> mDatas = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The header always takes position 0, so the rows below it shift down by one.
        notifyItemInserted(0);
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // Runs after the field is set, so getItemCount already counts the footer and the inserted
        // position is the new last one. For example, with a header and 3 rows the count is 5 and
        // the footer sits at position 4.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Replaces all rows. A null list empties the adapter.
     */
    public void setDatas(ArrayList<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows after the current ones.
     */
    public void addDatas(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        // A null list adds nothing but still refreshes the whole list.
        notifyDataSetChanged();
    }

    public void clearDatas() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * position is an index in the data list, as passed to onBind.
     */
    public T getmData(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        // Checked after the header, so a list holding only a footer row gives TYPE_FOOTER at
        // position 0.
        if (mFooterView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new HeaderHolder(mHeaderView);
        }
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders have nothing to bind, so only data rows go on to onBind.
        if (getItemViewType(position) != TYPE_NORMAL) {
            return;
        }
        // With a header set, adapter position 3 is data index 2. Without one, the adapter position
        // and the data index are the same.
        int dataPosition = mHeaderView == null ? position : position - 1;
        onBind(holder, dataPosition, mDatas.get(dataPosition));
    }

    /**
     * Data rows plus the header and the footer row when they are set.
     */
    @Override
    public int getItemCount() {
        int count = mDatas.size();
        if (mHeaderView != null) {
            count++;
        }
        if (mFooterView != null) {
            count++;
        }
        return count;
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder holder, int position, T data);

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
