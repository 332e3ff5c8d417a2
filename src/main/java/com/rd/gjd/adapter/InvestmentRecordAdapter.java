/*
 * Binds investment records to list rows. The list passed in is held by reference and read on every
 * getView, so the owning screen changes it and calls notifyDataSetChanged. Each new row keeps its
 * three TextViews in a ViewHolder tag, so recycled rows skip findViewById.
 */
package com.rd.gjd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.tools.AppTools;
import com.zenrelor.vo.InvestmentRecordParam;

import java.util.List;

/**
 * 投资记录 rows (InvestmentRecordAct): the bid's name, the amount invested and the time. The list
 * is the caller's own, changed in place and followed by notifyDataSetChanged.
 */
public class InvestmentRecordAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Shared with the caller, not copied; it must not be null, since getCount reads its size.
	 */
	private final List<InvestmentRecordParam> list;

	public InvestmentRecordAdapter(Context context, List<InvestmentRecordParam> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_investment_record, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.list_tv_name);
			holder.tv_money = (TextView) convertView.findViewById(R.id.list_tv_invermoney);
			holder.tv_time = (TextView) convertView.findViewById(R.id.list_tv_invertime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InvestmentRecordParam vo = list.get(position);
		holder.tv_name.setText(vo.getBorrow_name());
		// The amount is formatted by AppTools.textMoney and followed by 元.
		holder.tv_money.setText(AppTools.textMoney(vo.getAccount()) + "元");
		// addtime is turned into the shown time by AppTools.timestampToDate7.
		holder.tv_time.setText(AppTools.timestampToDate7(vo.getAddtime()));
		return convertView;
	}

	/**
	 * Filled once when a row is inflated and stored as that row's tag.
	 */
	private static class ViewHolder {
		TextView tv_name, tv_money, tv_time;
	}
}
