/*
 * Binds a list of recent search keywords to rows with a text and a delete button. The adapter
 * holds the list it is given, not a copy made here, and a delete tap does not change it: the
 * keyword goes to the listener, whose owner removes it and calls update(), which redraws every
 * row.
 */
package com.norbelia.register.register.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.register.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryHolder> {
    private List<String> mData;
    interface OnItemDeleteListener {
        void onItemDelete(String keyword);
    }
    private OnItemDeleteListener mListener;

    public void setmListener(OnItemDeleteListener mListener) {
        this.mListener = mListener;
    }

    public void update(List<String> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    /**
     * Uses the position captured at bind time; since update() rebinds every row, it matches the
     * list after each change. With no listener the tap does nothing.
     */
    public void remove(int position) {
        if (mListener!=null) {
            mListener.onItemDelete(mData.get(position));
        }
    }

    @NonNull
    @Override
    public SearchHistoryAdapter.SearchHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchHistoryAdapter.SearchHistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zx_item_search_history, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryAdapter.SearchHistoryHolder holder, int position) {
        holder.text.setText(mData.get(position));
        holder.delete.setOnClickListener(v -> remove(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData==null ? 0 : mData.size();
    }

    static class SearchHistoryHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public View delete;

        public SearchHistoryHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.search_text);
            delete = itemView.findViewById(R.id.search_delete);
        }
    }
}
