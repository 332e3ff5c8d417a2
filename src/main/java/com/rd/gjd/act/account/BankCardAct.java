/*
 * Shows the signed-in user's bank cards in a grid and lets them unbind one. The card list is
 * requested from invest/banklist.html in onCreate and again in every onResume, and setData copies
 * the parsed cards into cards and then appends a null that the adapter draws as the add-card
 * entry. Tapping a card marks it selected, stores its id and account in bankid and bankaccount,
 * and opens a bottom dialog. That dialog's unbind button posts those two values to
 * invest/bankcancel.html. A successful unbind sets bankcancel and requests the list again.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.BankVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的银行卡管理
 */
@SuppressLint("ShowToast")
public class BankCardAct extends MyActivity {

	private final static String TAG = BankCardAct.class.getSimpleName();
	private Context context = BankCardAct.this;

	private TextView title;// 标题
	private ImageView btn_left;
	private TextView left;
	private Dialog overdueDialog = null;// 登录过期
	public static int deviceWidth;// 屏幕宽度

	/**
	 * Holds the cards from the last list response plus one trailing null, so after any setData
	 * call it holds at least one element, the add-card entry.
	 */
	private List<BankVo> cards = new ArrayList<BankVo>();
	/**
	 * Holds the last card parsed by the list response loop.
	 */
	private BankVo vo = null;
	private CardAdapter adapter;
	private GridView gridview;// GridView
	/**
	 * Codes 3 (refresh) and 4 (login expired) from the card list request are acted on only while
	 * this is true; onResume sets it, onPause clears it.
	 */
	private boolean isShow = false;
	private Dialog unbindDialog;
	/**
	 * Defaults to 0, and bankaccount to null, until a card row is tapped; requestBankCancel sends
	 * whatever these hold.
	 */
	private int bankid;// 银行卡ID
	private String bankaccount;// 银行卡账号
	/**
	 * Once set it is never cleared for the life of the activity. getView hides the selected-card
	 * marker before its per-row check, which can show it again for a selected card.
	 */
	private boolean bankcancel = false;// 银行卡解绑标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_listview);
		initBarView();
		initView();
		// isShow is still false here, so codes 3 and 4 from this first request are ignored;
		// onResume, which runs right after onCreate, sends a second request with isShow true.
		requestBankList(isShow);
	}

	/**
	 * 顶部actionbar
	 */
	private void initBarView() {
		btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		Drawable drawable = getResources().getDrawable(
				R.drawable.actionbar_btn_left);
		btn_left.setBackgroundDrawable(drawable);
		btn_left.setVisibility(View.VISIBLE);

		left = (TextView) findViewById(R.id.actionbar_tv_left);

		title = (TextView) findViewById(R.id.actionbar_tv_name);
		title.setText(getString(R.string.act_mycard));
		left.setText(R.string.act_return);

	}

	/**
	 * 初始化银行卡列表
	 */
	private void initView() {
		gridview = (GridView) findViewById(R.id.GridView);
		// A transparent selector hides the grid's own press highlight; the chosen card is shown
		// through iv_bank_cancel instead.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new CardAdapter();
		gridview.setAdapter(adapter);

		// gridView选择时回调方法
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The bound stops before the last element, which is the null add-card placeholder,
				// so getId is never called on null. Tapping that last position clears every card's
				// selection and leaves bankid and bankaccount as they were.
				for (int i = 0; i < cards.size() - 1; i++) {
					if (position == i) {
						cards.get(i).setSelect(true);
						bankid = cards.get(position).getId();
						bankaccount = cards.get(position).getBankaccount();
					} else {
						cards.get(i).setSelect(false);
					}
				}
				adapter.notifyDataSetChanged();
				
				// The dialog opens on every tap and uses whatever bankid and bankaccount were last
				// stored.
				unbindbank();
			}

		});
	}

	/**
	 * 银行卡解绑
	 */
	private void unbindbank() {

		// A new dialog is built on each tap and kept in the field so the success branch of
		// requestBankCancel can dismiss it.
		unbindDialog = new Dialog(context, R.style.pic_choose_dialog_progress);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_unbindbank,
				null);
		Button btn_unbind = (Button) dialogView.findViewById(R.id.btn_unbind);
		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);

		btn_unbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				requestBankCancel();// 解绑请求

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				unbindDialog.dismiss();
			}
		});

		Window window = unbindDialog.getWindow();
		window.setContentView(dialogView);
		window.setGravity(Gravity.BOTTOM);
		// Full width, height of the content, anchored to the bottom.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		window.setWindowAnimations(R.style.popup_anim_style);
		// Touching outside dismisses the dialog, the same as the cancel button.
		unbindDialog.setCanceledOnTouchOutside(true);
		unbindDialog.show();
	}

	/**
	 * 解绑请求
	 */
	private void requestBankCancel() {

		// param and value are parallel lists: each name added to param pairs with the value added
		// to value at the same index, so additions must stay in matching order.
		initArray();
		param.add("oauth_token");
		value.add(myApp.getUseInfoVo().getOauth_token());
		param.add("uid");
		value.add(myApp.getUseInfoVo().getUid());
		param.add("bankId");
		value.add(String.valueOf(bankid));
		param.add("bankAccount");
		value.add(bankaccount);

		progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
		progressDialog.show();

		// The progress dialog is dismissed before parsing, whenever the listener runs. Codes other
		// than 1, 3 and 0 do nothing, and a parse failure is only printed.
		HttpApi.generalRequest("invest/bankcancel.html", new HttpApi.HttpRequestListener<String>() {

			@Override
			public void requestListener(String result) {
				AppTools.debug("解绑", result);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				try {
					JSONObject rootObject = new JSONObject(result);
					int resCode = rootObject.optInt("res_code");
					switch (resCode) {
					case 1:
				
						AppTools.getToast(context, "解绑成功");
						unbindDialog.dismiss();
						bankcancel = true;
						// The reload replaces cards with freshly parsed objects and rebuilds the
						// grid.
						requestBankList(isShow);// 重新请求银行卡列表
						break;
					case 3:// 需要重新刷新当前界面
						// After the refresh the same unbind request is sent again, with the bankid
						// and bankaccount current at that time.
						requestRefresh(context, new MyActivity.RefreshListener() {

							@Override
							public void refreshListener() {
								// 重新请求
								requestBankCancel();
							}
						});
						break;
					case 0:

						String res_msg = rootObject.getString("res_msg");
						// An empty res_msg falls back to the generic http_err text; a missing
						// res_msg makes getString throw, which the catch only prints.
						if (!AppTools.checkStringNoNull(res_msg)) {
							Toast.makeText(context,
									getString(R.string.http_err),
									3000).show();
						} else {
							Toast.makeText(context, res_msg,
									3000).show();
						}
						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, param, value, true, true);

	}

	/**
	 * 请求银行卡列表
	 */
	private void requestBankList(final Boolean isShow) {

		// The parameter shadows the field, so its value is fixed when the request is sent and
		// reused by the refresh retry: a request sent from onCreate keeps ignoring codes 3 and 4
		// even after onResume. Without a network a toast is shown and cards is left as it was.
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

		progressDialog = dia.getLoginDialog(context,
				getString(R.string.dialog_msg));
		progressDialog.show();

		HttpApi.generalRequest("invest/banklist.html",
				new HttpApi.HttpRequestListener<String>() {
					// Rebuilt for each response before the switch, so one reply's cards never mix
					// with another's.
					private List<BankVo> card;

					@Override
					public void requestListener(String result) {
						AppTools.debug("111", result);

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// 解析JSON
						try {
							JSONObject rootObject = new JSONObject(result);
							int resCode = rootObject.optInt("res_code");
							Gson gson = new Gson();
							JSONArray array = rootObject.optJSONArray("bank_list");
							card = new ArrayList<BankVo>();

							switch (resCode) {
							case 1:
							// Codes 1 and 5 share the parsing. With an empty bank_list, setData
							// still appends the null placeholder, so the grid shows only the
							// add-card entry.
							case 5:// bank_list：空则显示无银行卡
								for (int i = 0; i < array.length(); i++) {
									vo = gson.fromJson(array.get(i).toString(),
											BankVo.class);
									card.add(vo);
								}
								setData(card);
								break;
							case 3:// 需要重新刷新当前界面
								if (isShow) {
									requestRefresh(context,
											new MyActivity.RefreshListener() {

												@Override
												public void refreshListener() {
													// 重新请求
													requestBankList(isShow);
												}
											});
								}

								break;

							case 4:
								if (isShow) {
									overdueDialog = dia
											.getOverdueDialog(context);
									overdueDialog.show();
								}
								break;
							case 0:

								String res_msg = rootObject.getString("res_msg");
								if (!AppTools.checkStringNoNull(res_msg)) {
									Toast.makeText(context,
											getString(R.string.http_err),
											3000).show();
								} else {
									Toast.makeText(context, res_msg,
											3000).show();
								}
								break;

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, param, value, true, true);
	}

	/***
	 * 设置数据到列表
	 * 
	 * @param card
	 */
	private void setData(List<BankVo> card) {
		cards.clear();// 清空银行卡列表
		// 放入银行卡
		for (BankVo bankCard : card) {
			cards.add(bankCard);
		}
		// The trailing null is the add-card entry: getView treats position cards.size() - 1 as
		// that entry, and the item click loop stops before it. With two cards the grid has three
		// items, at positions 0 and 1 for the cards and 2 for the add-card entry.
		cards.add(null);

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set before requesting so that codes 3 and 4 from this request are acted on.
		isShow = true;
		requestBankList(isShow);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Responses that arrive after this point skip the refresh and the login-expired dialog.
		isShow = false;
	}

	private class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the last position, the add-card placeholder.
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and their views cached in the tag, so a recycled view must
			// have every visibility and text reset below.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.act_bank_card, null);
				viewHolder.tv_bank = (TextView) view.findViewById(R.id.act_tv_bank);
				viewHolder.tv_bank_card = (TextView) view
						.findViewById(R.id.act_tv_bank_card);
				viewHolder.bank_ll_have_no = (LinearLayout) view
						.findViewById(R.id.bank_ll_have_no);
				viewHolder.ll_bank_card = (LinearLayout) view
						.findViewById(R.id.ll_bank_card);
				viewHolder.iv_bank_cancel = (ImageView) view
						.findViewById(R.id.iv_bank_cancel);
				viewHolder.rl_bank = (RelativeLayout) view.findViewById(R.id.ll_bank_card11);

				view.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) view.getTag();
			}
			// This only hides the marker; for card rows the isSelect check further down decides
			// again.
			if (bankcancel) {
				viewHolder.iv_bank_cancel.setVisibility(View.GONE);
			}
			// 最后一项为添加银行卡入口
			if (position == cards.size() - 1) {
				viewHolder.ll_bank_card.setVisibility(View.GONE);
				viewHolder.bank_ll_have_no.setVisibility(View.VISIBLE);

				// The listener is attached on every bind because a recycled view may have been a
				// card row before.
				viewHolder.bank_ll_have_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BankCardAct.this,
								AddBankCardAct.class);
						startActivity(intent);
					}
				});
			} else {

				viewHolder.bank_ll_have_no.setVisibility(View.GONE);// 还没有银行卡
				viewHolder.ll_bank_card.setVisibility(View.VISIBLE);// 填入数据

				// Only card rows reach this point, since the add-card position was handled above.
				if (cards.size() > 0 && cards.size() - 1 != position) {

					if (cards.get(position).isSelect()) {
						viewHolder.iv_bank_cancel.setVisibility(View.VISIBLE);// 展示已选银行卡标识
					} else {
						viewHolder.iv_bank_cancel.setVisibility(View.GONE);// 未选已选银行卡标识
					}
					BankVo vo = cards.get(position);

					viewHolder.tv_bank.setText(vo.getBank_name());
					String account = vo.getBankaccount();
					// Masks the account down to its first and last four characters; for example,
					// 6222021234567890 becomes 6222****7890.
					account = account.substring(0, 4) + "****"
							+ account.substring(account.length() - 4, account.length());
					viewHolder.tv_bank_card.setText(account);
				}

			}

			return view;
		}

	}

	/**
	 * Caches a row's views so getView looks them up only once per inflated row.
	 */
	private class ViewHolder {
		public RelativeLayout rl_bank;
		TextView tv_bank;
		TextView tv_bank_card;
		public LinearLayout bank_ll_have_no;
		public LinearLayout ll_bank_card;
		ImageView iv_bank_cancel;
		TextView ll_have_no;
	}

}
