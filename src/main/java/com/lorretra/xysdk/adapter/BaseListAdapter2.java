/*
 * Base for RecyclerView adapters whose rows come from the constructor's own list, kept by
 * reference; addAll appends to it and redraws every row. Both bind entry points end in the
 * three-argument onBindViewHolder. It fetches the item, points the row's click at the optional
 * listener and then passes control to the subclass's onBind. Subclasses supply holders through
 * onCreate, which must return a BaseViewHolder.
 */
package com.lorretra.xysdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses create their holders in onCreate and fill them in
 * onBind. Item clicks go to the OnItemClickListener, if one is set.
 */
public abstract class BaseListAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> lstData;
    private OnItemClickListener<T> onItemClickListener;

    public BaseListAdapter2(List<T> data) {
        this.lstData = data;
    }

    public List<T> getLstData() {
        return lstData;
    }

    /**
     * Creates a list only when none was given; otherwise it appends to the caller's own list,
     * which the caller then sees grow.
     */
    public void addAll(List<T> data) {
        if (lstData == null) {
            lstData = new ArrayList<>();
        }
        lstData.addAll(data);
        // Redraws every row, because the appended range is not reported on its own.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return lstData == null ? 0 : lstData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passes an empty payload list, so onBind never gets null payloads and both bind paths
        // behave the same.
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        final T item = lstData.get(position);
        // The click handler is replaced on each bind, so a recycled row reports the item and
        // position it was last bound with. The listener field is read at click time, so a listener
        // set after binding still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, item);
                }
            }
        });
        onBind(holder, position, item, payloads);
    }

    protected abstract BaseViewHolder onCreate(ViewGroup parent, int viewType);

    protected abstract void onBind(RecyclerView.ViewHolder holder, int position, T item, List<Object> payloads);

    /**
     * A non-static inner class: each holder belongs to one adapter instance and shares its T. By
     * default setData does nothing, and the payload form ignores the payloads.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected void setData(T data, int position) {
        }

        protected void setData(T data, int position, List<Object> payloads) {
            setData(data, position);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }
}
