/*
 * Binds withdrawal records to rows held through a ViewHolder. Each bind builds the bank line from
 * the name and the account's last four characters, and formats the total, credited amount and fee
 * with AppTools.textMoney. addtime goes through timestampToDate7, and the status picks both the
 * icon and the text. The list is the caller's and is read by reference.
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
import com.rd.gjd.tools.AppTools;
import com.zenrelor.vo.WithdrawalRecordParam;

import java.util.List;

/**
 * 提现记录 rows (WithdrawalRecordAct), built like RechargeRecordAct's own RechargeRecordAdapter: bank
 * and card tail, time, amount, amount credited, and the status (1 成功, 2 失败, 0 审核中) as icon and
 * text.
 */
public class WithdrawalRecordAdapter extends BaseAdapter {

	private final Context context;
	private final List<WithdrawalRecordParam> list;

	public WithdrawalRecordAdapter(Context context, List<WithdrawalRecordParam> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_withdrawal_record, parent, false);
			holder = new ViewHolder();
			holder.tv_bank = (TextView) convertView.findViewById(R.id.list_withdrawal_bank);
			holder.tv_time = (TextView) convertView.findViewById(R.id.list_tv_withdrawtime);
			holder.tv_total = (TextView) convertView.findViewById(R.id.list_tixian);
			holder.tv_credited = (TextView) convertView.findViewById(R.id.list_tv_withdrawdaozhangMoney);
			holder.iv_status = (ImageView) convertView.findViewById(R.id.list_tv_withdrawstatusImage);
			holder.tv_status = (TextView) convertView.findViewById(R.id.list_tv_withdrawstatusZhi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WithdrawalRecordParam vo = list.get(position);
		String bank = vo.getBank_name() == null ? "" : vo.getBank_name();
		String account = vo.getAccount();
		// Only an account longer than four characters adds the tail: bank "B" with account
		// "12345678" shows "B  尾号5678", while a short or null account shows the bank alone.
		if (account != null && account.length() > 4) {
			bank += "  尾号" + account.substring(account.length() - 4);
		}
		holder.tv_bank.setText(bank);
		holder.tv_time.setText(AppTools.timestampToDate7(vo.getAddtime()));
		holder.tv_total.setText("提现" + AppTools.textMoney(vo.getTotal()) + "元");
		// Two formatted amounts on one line, the credited amount and then the fee, separated by
		// two spaces.
		holder.tv_credited.setText("到账" + AppTools.textMoney(vo.getCredited()) + "元  手续费"
				+ AppTools.textMoney(vo.getFee()) + "元");
		// Any status other than 1 or 2 falls through to 审核中, unknown codes included.
		if (vo.getStatus() == 1) {
			holder.iv_status.setImageResource(R.drawable.recharge_succeed);
			holder.tv_status.setText("提现成功");
		} else if (vo.getStatus() == 2) {
			holder.iv_status.setImageResource(R.drawable.recharge_failed);
			holder.tv_status.setText("提现失败");
		} else {
			// Every branch sets both the icon and the text, so a recycled row never keeps another
			// record's status.
			holder.iv_status.setImageResource(R.drawable.recharge_auditing);
			holder.tv_status.setText("审核中");
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_bank, tv_time, tv_total, tv_credited, tv_status;
		ImageView iv_status;
	}
}
