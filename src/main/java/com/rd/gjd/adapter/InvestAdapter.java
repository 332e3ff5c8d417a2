/*
 * Binds tender records into list_invest rows through the xUtils adapter base. Each row shows the
 * investor name with its middle hidden by AppTools, the time the tender was added, and the tender
 * amount formatted as money.
 */
package com.rd.gjd.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.rd.gjd.R;
import com.rd.gjd.tools.AppTools;
import com.zenrelor.vo.TenderParam;

public class InvestAdapter extends BaseXutilsAdapter<TenderParam> {

	public InvestAdapter(Context context) {
		super(context);
	}

	@Override
	public int getConvertViewId(int viewType) {
		return R.layout.list_invest;
	}

	@Override
	public BaseViewHolderInject<TenderParam> getNewHolder(int viewType) {
		return new ViewHolder();
	}
	
	/**
	 * One holder per row; its three fields are bound by view id through xUtils.
	 */
	class ViewHolder extends BaseViewHolderInject<TenderParam> {
		@ViewInject(R.id.list_tv_invset_time)TextView tv_invset_time;
		@ViewInject(R.id.list_tv_invset_money)TextView tv_invset_money;
		@ViewInject(R.id.list_tv_invseter)TextView tv_invseter;
		@Override
		public void loadData(TenderParam data,int position) {
			tv_invseter.setText(AppTools.hideMiddleChar(data.getUsername()));
			tv_invset_time.setText(data.getAddtime());
			tv_invset_money.setText(AppTools.textMoney(data.getTender_account()));
		}
	}
}
