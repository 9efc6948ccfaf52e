/*
 * Base for ListView and GridView adapters that read their rows straight from the list given to the
 * constructor, which is kept, not copied.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView adapter over a list; subclasses write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> lstData;
    protected Context context;
    protected LayoutInflater inflater;

    public BaseListAdapter(List<T> data, Context context) {
        this.lstData = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard, but the view asks only for
        // positions below getCount.
        return lstData == null ? 0 : lstData.size();
    }

    @Override
    public T getItem(int position) {
        return lstData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }
}
