/*
 * Lets the user pick one bank from a list requested from BaseParam.URL_INIT_ADD_BANK and returns
 * that bank to the caller. onCreate sends the request once. A code-1 response is parsed with Gson
 * into receivedBanks and copied by setData into banks, which the adapter draws with a name, an
 * icon chosen by id and a selected or unselected mark. Tapping a row makes it the only selected
 * bank. The action bar's right button then finishes with result code 1, carrying that bank's name
 * and id, and does nothing until a row has been tapped.
 */
package com.rd.gjd.act.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BankVo;
import com.zenrelor.vo.BaseParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉银行选择框
 */
public class BankListAct extends MyActivity {

	/**
	 * Parsed results are appended here on each successful response, then copied into banks.
	 */
	private List<BankVo> receivedBanks = new ArrayList<BankVo>();
	private List<BankVo> banks = new ArrayList<BankVo>();
	private BankAdapter bankadapter;
	private ListView lv;
	private TextView actionbar_right;
	/**
	 * One holder field is shared by all rows; getView overwrites it on each call, so it only
	 * describes the row being bound at that moment.
	 */
	private ViewHolder holder;
	private Context context = BankListAct.this;
	private Dialog overdueDialog = null;// 登录过期
	/**
	 * Reused by the click loop, so after a tap it holds the last bank in the list; the tapped one
	 * is in selectedBank.
	 */
	private BankVo vo = null;
	/**
	 * Stays null until the first tap, which keeps the right button from returning a result.
	 */
	private BankVo selectedBank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbank_listview);
		initBarView();
		initView();
		requestBank();
	}

	// 顶部按钮监听
	private void initBarView() {
		actionbar_right = (TextView) findViewById(R.id.actionbar_right);
		actionbar_right.setVisibility(View.VISIBLE);
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		Drawable drawable = getResources().getDrawable(
				R.drawable.actionbar_btn_left);
		btn_left.setBackgroundDrawable(drawable);
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setText(getString(R.string.act_return));
		tv_left.setVisibility(View.VISIBLE);
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.account_bank));

		actionbar_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 未选择银行时不返回
				if (selectedBank == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("bankname", selectedBank.getName());
				// The extra named bank_code carries the bank's int id.
				intent.putExtra("bank_code", selectedBank.getId());
				// The result code is 1, not RESULT_OK, so the calling activity must check for 1.
				setResult(1, intent);
				finish();
			}
		});
	}

	// Listview监听
	private void initView() {
		lv = (ListView) findViewById(R.id.list);
		bankadapter = new BankAdapter();
		lv.setAdapter(bankadapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single choice: only the tapped row stays selected, and selectedBank follows it.
				for (int i = 0; i < banks.size(); i++) {
					vo = banks.get(i);
					if (position == i) {
						selectedBank = vo;
						vo.setSelect(true);
					} else {
						vo.setSelect(false);
					}
				}
				bankadapter.notifyDataSetChanged();
			}
		});
	}

	// 请求银行列表
	private void requestBank() {

		// Without a network a toast is shown and no request is sent, leaving the list as it is.
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err),
					3000).show();
			return;
		}
		initArray();
		param.add("oauth_token");
		value.add(myApp.getUseInfoVo().getOauth_token());
		param.add("uid");
		value.add(myApp.getUseInfoVo().getUid());
		// No progress dialog is shown here. Codes other than 1, 3, 4 and 0 do nothing. Any
		// exception while parsing, including a missing bank_list in getJSONArray or a missing
		// res_msg in getString, shows the http_err toast.
		HttpApi.generalRequest(BaseParam.URL_INIT_ADD_BANK,
				new HttpApi.HttpRequestListener<String>() {

					@Override
					public void requestListener(String result) {

						try {
							JSONObject jsonObject = new JSONObject(result);
							int resCode = jsonObject.optInt("res_code");
							if (resCode == 1) {

								JSONArray jsonArray = jsonObject
										.getJSONArray("bank_list");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									Gson gson = new Gson();
									BankVo bankVo = gson.fromJson(
											object.toString(), BankVo.class);
									receivedBanks.add(bankVo);
								}
								setData(receivedBanks);

							} else if (resCode == 3) {// 需要重新刷新当前界面
								requestRefresh(context, new MyActivity.RefreshListener() {

									@Override
									public void refreshListener() {

										// The retry calls requestBank again, which rebuilds param
										// and value through initArray before sending.
										requestBank();
									}
								});
							} else if (resCode == 4) {

								// Code 4 marks an expired login; the overdue dialog is shown.
								overdueDialog = dia.getOverdueDialog(context);
								overdueDialog.show();

							} else if (resCode == 0) {

								Toast.makeText(
										context,
										jsonObject.getString("res_msg"),
										3000).show();
							}
						} catch (Exception e) {
							Toast.makeText(context,
									getString(R.string.http_err),
									3000).show();
						}

					}
				}, param, value, true, false);
	}

	/***
	 * 设置数据到列表
	 * 
	 * @param list
	 */
	private void setData(List<BankVo> list) {
		// 清空赋值
		banks.clear();
		// Copies item by item so the adapter reads banks, not the list passed in.
		for (BankVo item : list) {

			banks.add(item);
		}

		bankadapter.notifyDataSetChanged();
	}

	// listview数据
	private class BankAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer, not the BankVo, so code that needs the bank
			// reads banks directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {

			if (view == null) {

				holder = new ViewHolder();
				view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.listitem_popup_addcard, null);

				holder.title = (TextView) view
						.findViewById(R.id.listitem_addcard_tv_bank);
				holder.iv_bank = (ImageView) view
						.findViewById(R.id.listitem_addcard_iv_bank);
				holder.iv_select = (ImageView) view
						.findViewById(R.id.listitem_addcard_iv_select);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Binding reads banks by position. The select flag is read again on every bind, so a
			// recycled row always shows the current mark after notifyDataSetChanged.
			if (banks.size() > 0) {

				if (banks.get(position).isSelect()) {
					holder.iv_select.setImageResource(R.drawable.selected);
				} else {
					holder.iv_select.setImageResource(R.drawable.unselected);
				}
				holder.title.setText(banks.get(position).getName());
				// Icons are chosen by the bank's numeric id; ids with no case show no icon.
				switch (banks.get(position).getId()) {
				case 1:
					holder.iv_bank.setImageResource(R.drawable.zhongguo1);
					break;
				case 2:
					holder.iv_bank.setImageResource(R.drawable.gongshang2);
					break;
				case 3:
					holder.iv_bank.setImageResource(R.drawable.nongye3);
					break;
				case 4:
					holder.iv_bank.setImageResource(R.drawable.jiaotong4);
					break;
				case 5:
					holder.iv_bank.setImageResource(R.drawable.guangfa5);
					break;
				case 7:
					holder.iv_bank.setImageResource(R.drawable.jianshe7);
					break;
				case 8:
					holder.iv_bank.setImageResource(R.drawable.pufa8);
					break;
				case 10:
					holder.iv_bank.setImageResource(R.drawable.zhaoshang10);
					break;
				case 11:
					holder.iv_bank.setImageResource(R.drawable.youzheng11);
					break;
				case 12:
					holder.iv_bank.setImageResource(R.drawable.mingsheng12);
					break;
				case 13:
					holder.iv_bank.setImageResource(R.drawable.xingye13);
					break;
				case 14:
					holder.iv_bank.setImageResource(R.drawable.fazhan14);
					break;
				case 17:
					holder.iv_bank.setImageResource(R.drawable.zhongxin17);
					break;
				case 18:
					holder.iv_bank.setImageResource(R.drawable.huaxia18);
					break;
				case 19:
					holder.iv_bank.setImageResource(R.drawable.guangda19);
					break;
				case 28:
					holder.iv_bank.setImageResource(R.drawable.pingan28);
					break;
				case 29:
					holder.iv_bank.setImageResource(R.drawable.zheshang29);
					break;
				case 30:
					holder.iv_bank.setImageResource(R.drawable.shanghainongye30);
					break;
				default:
					// Clearing the image keeps a recycled row from showing the icon of the bank it
					// held before.
					holder.iv_bank.setImageDrawable(null);
					break;
				}
			}

			return view;
		}
	}

	/**
	 * Caches a row's three views so getView looks them up only once per inflated row.
	 */
	private class ViewHolder {
		TextView title;
		ImageView iv_bank;
		ImageView iv_select;
	}
}
