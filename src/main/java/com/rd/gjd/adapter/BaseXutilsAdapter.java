/*
 * Generic list adapter over its own list of items. Subclasses give the row layout and a holder for
 * each view type. getView inflates and injects a row once, then reuses the holder kept in the
 * row's tag, so binding is only loadData. setData swaps the list and redraws.
 */
package com.rd.gjd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are filled by a BaseViewHolderInject: a new row is inflated from
 * getConvertViewId, its @ViewInject fields are set by ViewUtils.inject, and the holder is kept in
 * the row's tag for reuse. Each bind calls holder.loadData(item, position).
 */
public abstract class BaseXutilsAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Never null: it starts empty and setData turns null into an empty list, so getCount needs no
	 * check.
	 */
	private List<T> data = new ArrayList<T>();

	public BaseXutilsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/** Layout of a row of the given view type. */
	public abstract int getConvertViewId(int viewType);

	/** A fresh, not yet injected holder for a row of the given view type. */
	public abstract BaseViewHolderInject<T> getNewHolder(int viewType);

	/** Shows these items (null shows none) and redraws the list. */
	public void setData(List<T> data) {
		// The given list is kept, not copied, so later changes to it show only after
		// notifyDataSetChanged.
		this.data = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type picks both the layout and the holder. BaseAdapter reports one type by
		// default, so a subclass with more types must override getItemViewType and
		// getViewTypeCount.
		int viewType = getItemViewType(position);
		BaseViewHolderInject<T> holder;
		if (convertView == null) {
			convertView = inflater.inflate(getConvertViewId(viewType), parent, false);
			holder = getNewHolder(viewType);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder of its own view type, because the list hands back
			// only rows of the type that getItemViewType reports.
			holder = (BaseViewHolderInject<T>) convertView.getTag();
		}
		holder.loadData(getItem(position), position);
		return convertView;
	}
}
