package com.rd.gjd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.gjd.R;

/**
 * Text rows of a bottom dialog list, one per string, in list_item_repayment rows: the public form
 * of GetDialog.RepaymentAdapter (which GetDialog keeps for itself).
 */
public class DialogListAdapter extends BaseAdapter {

	private final Context context;
	private final String[] items;

	public DialogListAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_repayment, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_repayment)).setText(items[position]);
		return convertView;
	}
}
