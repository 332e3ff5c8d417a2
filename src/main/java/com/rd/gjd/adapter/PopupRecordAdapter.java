/*
 * Turns a list of maps into popup menu rows: an icon chosen by row index, text from the map, and a
 * check mark with red text for the entry marked current. The list is the caller's and is read on
 * every getView, so the caller changes the status values and calls notifyDataSetChanged to move
 * the mark. Rows are recycled without a holder, so their views are looked up on each bind.
 */
package com.rd.gjd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.gjd.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of LogTabAct's record menu. Each map holds "info" (the text) and "status" ("1" = the
 * record list shown now, which gets the check mark). Row i gets the icon of tab i (资金, 充值, 提现).
 */
public class PopupRecordAdapter extends BaseAdapter {

	/**
	 * Indexed by row position; rows past the third get no icon.
	 */
	private static final int[] ICONS = { R.drawable.log_pup_fund, R.drawable.log_pup_rechage,
			R.drawable.log_pup_withdraw };

	private final Context context;
	private final List<Map<String, Object>> list;

	public PopupRecordAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.popupmenu_item, parent, false);
		}
		Map<String, Object> item = list.get(position);
		ImageView iv_log = (ImageView) convertView.findViewById(R.id.list_popup_iv_log);
		TextView tv_item = (TextView) convertView.findViewById(R.id.list_popup_tv_item);
		ImageView iv_check = (ImageView) convertView.findViewById(R.id.list_popup_iv_check);
		if (position < ICONS.length) {
			iv_log.setImageResource(ICONS[position]);
			iv_log.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the text aligned with rows that do have an icon.
			iv_log.setVisibility(View.INVISIBLE);
		}
		// String.valueOf turns a missing "info" into the text "null".
		tv_item.setText(String.valueOf(item.get("info")));
		// Compared with equals, so the status must be the String "1"; an Integer 1 would leave the
		// row unchecked.
		boolean checked = "1".equals(item.get("status"));
		iv_check.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
		tv_item.setTextColor(context.getResources().getColor(checked ? R.color.btn_red : R.color.app_text_black));
		return convertView;
	}
}
