/*
 * RecyclerView adapter base holding its own copy of the rows in dataList. setDataList and
 * addDataList change that list and send the matching notification; onCreateViewHolder inflates the
 * layout bindItemView gives for the view type, and onBindViewHolder installs a row click handler
 * before handing the row to onBindView. CommonViewHolder caches views by id and offers chained
 * setters.
 */
package com.norbelia.rx_base.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: bindItemView gives the layout of a view type, onBindView fills it,
 * a tap on a row goes to the item click listener.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonAdapter.CommonViewHolder> {

    protected Context mContext;
    /**
     * Rows are copied into this list, so the caller's list can change without affecting the
     * adapter; getDataList hands out this list itself, and edits made through it send no
     * notification.
     */
    protected List<T> dataList = new ArrayList<>();
    private OnItemClickListener<T> mItemClickListener;

    public CommonAdapter(Context context) {
        mContext = context;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    /**
     * Replaces the rows; null clears them.
     */
    public void setDataList(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addDataList(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The new rows go after the old ones: with 10 rows and 5 added, rows 10 to 14 are reported
        // as inserted.
        int start = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public List<T> getDataList() {
        return dataList;
    }

    public T getItemData(int position) {
        // Out-of-range positions, including -1, give null instead of an exception.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(bindItemView(viewType), parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CommonViewHolder holder, int position) {
        final T item = dataList.get(position);
        // Each bind replaces the row's listener. It reads the position at click time, since the
        // bound position goes stale after inserts or removals, and skips NO_POSITION, which a row
        // being removed reports.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(pos, dataList.get(pos));
            }
        });
        onBindView(holder, item, position);
    }

    /**
     * The layout resource of rows of this view type (getItemViewType; 0 unless overridden).
     */
    public abstract int bindItemView(int viewType);

    public abstract void onBindView(CommonViewHolder holder, T item, int position);

    public static class CommonViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public CommonViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The cast is unchecked: asking for the wrong view type fails with ClassCastException
         * where the result is assigned.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            View view = views.get(id);
            // A view found once is reused; an id missing from the row stores null and is looked up
            // again next time.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public View getView(int id) {
            return findView(id);
        }

        public ImageView getImageView(int id) {
            return findView(id);
        }

        public CommonViewHolder setText(int id, CharSequence text) {
            TextView view = findView(id);
            view.setText(text);
            return this;
        }

        /**
         * colorRes is a colour resource id.
         */
        public CommonViewHolder setTextColor(int id, int colorRes) {
            TextView view = findView(id);
            // The colour resource is resolved against the row's context on each call.
            view.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
            return this;
        }

        public CommonViewHolder setImageResource(int id, int resId) {
            ImageView view = findView(id);
            view.setImageResource(resId);
            return this;
        }

        /**
         * VISIBLE or GONE.
         */
        public CommonViewHolder setVisible(int id, boolean visible) {
            findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }
    }
}
