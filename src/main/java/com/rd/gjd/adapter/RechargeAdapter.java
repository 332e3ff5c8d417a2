/*
 * Card list for choosing a bank card. getView finds the logo by bank_code in two parallel arrays,
 * cuts the bank name at 借记卡, shows the account's last four digits, and marks the row whose index
 * equals sPosition. The selected index lives only here; the screen moves it through setsPosition
 * and then redraws.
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
import com.zenrelor.vo.WithdrawVo;

import java.util.List;

/**
 * RechargeAct's card list (popup_addcard): bank logo, bank name without "借记卡", the card's last
 * four digits, and the selected mark on the card at sPosition. Same rows as WithdrawalAct's own
 * BankAdapter.
 */
public class RechargeAdapter extends BaseAdapter {

	/** bank_code → logo, as in WithdrawalAct and BankListAct. */
	private static final int[] CODES = { 1, 2, 3, 4, 5, 7, 8, 10, 11, 12, 13, 14, 17, 18, 19, 28, 29, 30 };
	/**
	 * Same order as CODES: LOGOS[i] is the logo for CODES[i], so both arrays must change together.
	 */
	private static final int[] LOGOS = { R.drawable.zhongguo1, R.drawable.gongshang2, R.drawable.nongye3,
			R.drawable.jiaotong4, R.drawable.guangfa5, R.drawable.jianshe7, R.drawable.pufa8,
			R.drawable.zhaoshang10, R.drawable.youzheng11, R.drawable.mingsheng12, R.drawable.xingye13,
			R.drawable.fazhan14, R.drawable.zhongxin17, R.drawable.huaxia18, R.drawable.guangda19,
			R.drawable.pingan28, R.drawable.zheshang29, R.drawable.shanghainongye30 };

	private final Context context;
	private final List<WithdrawVo> cards;
	/**
	 * Index of the selected card; a value outside 0 to count-1 marks no row.
	 */
	private int sPosition;

	public RechargeAdapter(Context context, List<WithdrawVo> cards, int sPosition) {
		this.context = context;
		this.cards = cards;
		this.sPosition = sPosition;
	}

	/** Moves the selected mark to this row (shown after notifyDataSetChanged). */
	public void setsPosition(int sPosition) {
		this.sPosition = sPosition;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_popup_addcard, parent, false);
		}
		ImageView iv_bank = (ImageView) convertView.findViewById(R.id.listitem_addcard_iv_bank);
		TextView tv_bank = (TextView) convertView.findViewById(R.id.listitem_addcard_tv_bank);
		TextView tv_desc = (TextView) convertView.findViewById(R.id.listitem_addcard_tv_desc);
		ImageView iv_select = (ImageView) convertView.findViewById(R.id.listitem_addcard_iv_select);

		WithdrawVo card = cards.get(position);
		// Cleared first because rows are recycled; otherwise a card whose code is not in CODES
		// would show the previous card's logo.
		iv_bank.setImageDrawable(null);
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == card.getBank_code()) {
				iv_bank.setImageResource(LOGOS[i]);
				break;
			}
		}
		String bankName = card.getBank_name() == null ? "" : card.getBank_name();
		int debit = bankName.indexOf("借记卡");
		// A name holding 借记卡 is cut just before it, for example "某银行借记卡" shows "某银行"; a name
		// without it is shown whole, and a null name shows empty.
		tv_bank.setText(debit == -1 ? bankName : bankName.substring(0, debit));
		String account = card.getBank_account() == null ? "" : card.getBank_account();
		// For example, account "6222001234" shows 尾号1234. An account of four characters or fewer
		// is shown whole, and a null one shows just 尾号.
		tv_desc.setText("尾号" + (account.length() > 4 ? account.substring(account.length() - 4) : account));
		iv_select.setImageResource(position == sPosition ? R.drawable.selected : R.drawable.unselected);
		return convertView;
	}
}
