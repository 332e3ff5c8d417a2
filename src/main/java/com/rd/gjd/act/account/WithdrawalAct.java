/*
 * Lets the user withdraw money to a bound bank card. On create it fetches the user's card list,
 * fills a popup selector and preselects the first card. The next button checks the typed amount
 * against the balance passed in the intent, then posts the amount and the chosen card id to the
 * server. A successful reply supplies keys and order fields, from which submitDate builds a
 * signed, ordered parameter map and hands it to ControllerActivity, whose result decides whether
 * this screen closes. The chosen card's fields are shared state: setData and the row click write
 * them, and both requests and submitDate read them.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.money.more.utils.RSAUtil;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.WithdrawVo;
import com.zenrelor.vo.WithdrawalVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class WithdrawalAct extends MyActivity {
	private static final String TAG = "WithdrawalAct";
	private Context context = this;
	private TextView left, title;
	private TextView tv_name,  tv_card, tv_bank;
	private EditText ed_withdraw_money;

	private ImageView iv_bank;
	private Button steps;
	private ImageView backBtn;
	private Dialog overdueDialog = null;

	private WindowManager.LayoutParams lp;
	/**
	 * Text of the amount field, captured when the next button is clicked and sent unchanged by
	 * requestToWithdraw.
	 */
	private String money;

	private int bankId = 0;
	private String bankName = "";
	private String bankNumber = "";
	private boolean isAssets = false;
	private ListView listView;

	private Dialog dialog;
	private Dialog hintDialog;
	private static Boolean is2Click = false;

	private TextView tv_bankname,  tv_usemoney;
	private LinearLayout ll_withdraw_bank;
	private ListView bankLv;
	private View bankView;
	private PopupWindow popup;
	private BankAdapter adapter;
	private List<WithdrawVo> cards = new ArrayList<WithdrawVo>();
	/**
	 * Index of the checked row in the popup; the adapter draws the selected icon only at this
	 * index. It starts at 0 to match setData, which preselects the first card.
	 */
	private int sPosition = 0;
	private boolean isShow = true;
	/**
	 * Available balance from the intent extra "usemoney"; it is shown formatted and is the upper
	 * bound checked before a withdrawal request.
	 */
	private String useMoney;
	/**
	 * Reply of the withdrawal request, filled only on res_code 1 and read by submitDate right
	 * after.
	 */
	private WithdrawalVo withdrawalvo;
	/**
	 * Set to true only by a bank-list reply with res_code 5 while isShow is true; once set, the
	 * bank selector and the next button both stop at a toast.
	 */
	private boolean noCardBound=false;//判断是否绑定银行卡

	/**
	 * Snapshot of the selected card: bank_id goes into the withdrawal request, and bank_account is
	 * encrypted and signed in submitDate. bank_id stays 0 until setData or a row click fills it.
	 */
	private int bank_id;
	private int bankCode;
	private String bank_account;
	private String branch;
	private String province;
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_withdraw);
		useMoney = getIntent().getStringExtra("usemoney");
		// The list reply's setData uses tv_bankname and adapter, which initView and showPopup
		// create further down this method.
		requestBankList(isShow);
		initView();
		initBarView();
		bindEvent();
		showPopup();
	}

	private void initBarView() {
		left = (TextView) findViewById(R.id.actionbar_tv_left);
		title = (TextView) findViewById(R.id.actionbar_tv_name);
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);

		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		left.setText(getString(R.string.act_return));

		title.setText(getString(R.string.log_withdrawitem_total));
	}

	private void initView() {
		tv_usemoney = (TextView) findViewById(R.id.act_withdraw_usemoney);
		tv_usemoney.setText(AppTools.textMoney(useMoney));
		
		
		ll_withdraw_bank = (LinearLayout) findViewById(R.id.ll_withdraw_bank);
		tv_bankname = (TextView) findViewById(R.id.tv_bankname);
		ed_withdraw_money = (EditText) findViewById(R.id.act_withdraw_money);
		// 添加listener
		steps = (Button) findViewById(R.id.act_withdraw_next);

		// The popup layout is inflated once here, so bankLv exists before bindEvent attaches the
		// click listener and showPopup attaches the adapter.
		bankView = View.inflate(context, R.layout.popup_addcard, null);
		bankLv = (ListView) bankView.findViewById(R.id.popup_addcard_lv);

		steps.setOnClickListener(new MyListener());
		ll_withdraw_bank.setOnClickListener(new MyListener());
	}

	private void bindEvent() {
		// A row click copies that card into the selection fields, redraws the list so the check
		// icon moves, and closes the popup 300 ms later so the new check is briefly visible.
		bankLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				String cardNumber = cards.get(position).getBank_account();
				// Keeps the last four characters of the card number, e.g. "6222000012345678" gives
				// "5678".
				String taleNumber = cardNumber.substring(cardNumber.length() - 4);
				String bankName = cards.get(position).getBank_name();
				// Label is the bank name up to the first "借记卡", or the whole name when that text
				// is absent, e.g. "ABC借记卡" shows "ABC".
				String bank = bankName.substring(0, (bankName.indexOf("借记卡")) == -1 ? bankName.length() : bankName.indexOf("借记卡"));
				tv_bankname.setText(bank + "   尾号" + taleNumber);
				bank_id = cards.get(position).getId();
				bankCode = cards.get(position).getBank_code();
				bank_account = cards.get(position).getBank_account();
				branch = cards.get(position).getBranch();
				province = cards.get(position).getProvice();
				city = cards.get(position).getCity();
				sPosition = position;
				adapter.notifyDataSetChanged();
				bankLv.postDelayed(new Runnable() {
					@Override
					public void run() {
						popup.dismiss();
					}
				}, 300);

			}
		});
	}

	/**
	 * Builds a full-screen popup around the card list. It is focusable and touchable, and with a
	 * non-null background, touches outside its content can close it.
	 */
	private void showPopup() {
		adapter = new BankAdapter();
		bankLv.setAdapter(adapter);
		popup = new PopupWindow(bankView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.popup_anim_style);
	}

	/**
	 * Resets the inherited param/value lists with initArray, adds the token and uid, and posts
	 * them. res_code 1 replaces cards with the parsed list and preselects the first one. Codes 3,
	 * 4 and 5 are handled only when isShow is true; otherwise they fall through to the message
	 * toast.
	 */
	private void requestBankList(final boolean isShow) {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());

			// 打开进度条
			if (isShow) {
				progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
				progressDialog.show();
			}

			HttpApi.generalRequest("invest/banklist.html", new HttpApi.HttpRequestListener<String>() {

				@Override
				public void requestListener(String result) {
					// 取消进度条
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					try {
						JSONObject rootObject = new JSONObject(result);
						AppTools.debug(TAG, "result000" + result);
						int resCode = rootObject.optInt("res_code");
						if (resCode == 1) {
							JSONArray array = rootObject.optJSONArray("bank_list");
							// Clearing before refilling keeps a retried request from doubling the
							// list.
							cards.clear();
							Gson gson = new Gson();

							for (int i = 0; i < array.length(); i++) {
								WithdrawVo vo = gson.fromJson(array.get(i).toString(), WithdrawVo.class);
								cards.add(vo);
							}
							setData(cards);
						}else if (resCode == 3 && isShow) {
							// Code 3 runs requestRefresh and, in its callback, repeats this same
							// request with the same isShow.
							requestRefresh(context, new MyActivity.RefreshListener() {
								@Override
								public void refreshListener() {
									requestBankList(isShow);
								}
							});
						} else if (resCode == 4 && isShow) {
							overdueDialog = dia.getOverdueDialog(context);
							overdueDialog.show();
						} else if (resCode == 5 && isShow) {
							noCardBound=true;
						}  else {
							// JSONObject.getString throws when res_msg is absent; the catch below
							// then only prints the trace and shows no toast.
							String resMsg = rootObject.getString("res_msg");
							if (!AppTools.checkStringNoNull(resMsg))
								Toast.makeText(context, getString(R.string.http_err), 3000).show();
							else
								Toast.makeText(context, resMsg, 3000).show();
							
							Toast.makeText(context, "000000", 3000).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, param, value, true, false);
		}
	}

	/**
	 * Preselects the first card with the same label format as a row click and fills every
	 * selection field from it. The list must hold at least one card.
	 */
	private void setData(List<WithdrawVo> cards) {
		String cardNumber = cards.get(0).getBank_account();
		String taleNumber = cardNumber.substring(cardNumber.length() - 4);
		String bankName = cards.get(0).getBank_name();
		String bank = bankName.substring(0, (bankName.indexOf("借记卡")) == -1 ? bankName.length() : bankName.indexOf("借记卡"));
		tv_bankname.setText(bank + "   尾号" + taleNumber);
		bank_id = cards.get(0).getId();

		bankCode = cards.get(0).getBank_code();
		bank_account = cards.get(0).getBank_account();
		branch = cards.get(0).getBranch();
		province = cards.get(0).getProvice();
		city = cards.get(0).getCity();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Posts token, uid, the typed amount and the selected bank_id. res_code 1 parses the whole
	 * reply into WithdrawalVo and continues in submitDate; 3 refreshes and retries; 4 shows the
	 * overdue dialog. Any other code shows res_msg, falling back to the network error text.
	 */
	private void requestToWithdraw() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000).show();
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("money");
			value.add(money);
			param.add("bank_id");
			value.add(String.valueOf(bank_id));
			progressDialog = dia.getLoginDialog(context, getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("invest/tonewcash.html", new HttpApi.HttpRequestListener<String>() {

				@Override
				public void requestListener(String result) {
					// 取消进度条
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// the response carries signing keys, so it is not logged
					AppTools.debug(TAG, "resultttttttttttttttttt");
					try {
						JSONObject rootObject = new JSONObject(result);
						int resCode = rootObject.optInt("res_code");
						if (resCode == 1) {
							Gson gson = new Gson();
							withdrawalvo=gson.fromJson(rootObject.toString(), WithdrawalVo.class);
							submitDate();
						} else if (resCode == 3) {
							requestRefresh(context, new MyActivity.RefreshListener() {
								@Override
								public void refreshListener() {
									requestToWithdraw();
								}
							});
						} else if (resCode == 4) {
							overdueDialog = dia.getOverdueDialog(context);
							overdueDialog.show();
						} else {
							String resmsg = rootObject.getString("res_msg");
							if (!AppTools.checkStringNoNull(resmsg))
								resmsg = getString(R.string.network_err);
							Toast.makeText(context, resmsg, 3000).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, param, value, true, false);
		}
	}

	@SuppressWarnings("deprecation")
	private void submitDate() {
		// The endpoint and both keys are stored in the static Conts settings first, because
		// encryptData and signData below read the keys back from there.
		Conts.setServiceUrl("https://withdrawals.moneymoremore.com/loan/toloanwithdraws.action");
		Conts.setMddPrivateKey(withdrawalvo.getPrivateKey());
		Conts.setMddPublicKey(withdrawalvo.getPublicKey());

		// 双乾 提现
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("WithdrawMoneymoremore", withdrawalvo.getWithdrawMoneymoremore());
		map.put("PlatformMoneymoremore", withdrawalvo.getPlatformMoneymoremore());
		map.put("OrderNo", withdrawalvo.getOrderNo());
		map.put("Amount", withdrawalvo.getAmount());
		map.put("FeePercent", withdrawalvo.getFeePercent());
		map.put("FeeMax", "");
		map.put("FeeRate", "");
		// The card number is encrypted with the public key just stored, so the map never carries
		// the plain number.
		String cardNoRsa = RSAUtil.getInstance().encryptData(bank_account, Conts.getMddPublicKey());
		map.put("CardNo", cardNoRsa);
		map.put("CardType", withdrawalvo.getCardType());
		map.put("BankCode", withdrawalvo.getBankCode());
		map.put("BranchBankName", "");
		map.put("Province", withdrawalvo.getProvince());
		map.put("City", withdrawalvo.getCity());
		map.put("RandomTimeStamp", "");
		map.put("Remark1", "");
		map.put("Remark2", "");
		map.put("Remark3", "");
		map.put("NotifyURL", withdrawalvo.getNotifyURL());

		// The signature text joins the values in exactly this order, with the plain card number
		// where the map holds the encrypted CardNo. Blank fields add nothing, so changing the
		// order or any value changes SignInfo.
		String signInfo = (String) map.get("WithdrawMoneymoremore") + (String) map.get("PlatformMoneymoremore") + (String) map.get("OrderNo") +
				(String) map.get("Amount") + (String) map.get("FeePercent") + (String) map.get("FeeMax") + (String) map.get("FeeRate") +
				bank_account + (String) map.get("CardType") + (String) map.get("BankCode") + (String) map.get("BranchBankName") +
				(String) map.get("Province") + (String) map.get("City") + (String) map.get("Remark1") + (String) map.get("Remark2") +
				(String) map.get("Remark3") + (String) map.get("NotifyURL");

		// Signed with the private key from the withdrawal reply and added to the map as SignInfo.
		String signStr = RSAUtil.getInstance().signData(signInfo, Conts.getMddPrivateKey());
		map.put("SignInfo", signStr);

		ParamMap params = new ParamMap();
		params.setMap(map);

		Intent intent = new Intent(this, ControllerActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("params", params);
		// The result comes back to onActivityResult, which does not check the request code 400.
		startActivityForResult(intent, 400);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 提价返回（按返回键离开支付界面时没有返回数据）
		if (data == null) {
			return;
		}
		// Any returned data shows its message. Only code 88 closes this screen; other codes leave
		// the form open for another try, and a missing code reads as -1.
		int code = data.getIntExtra("code", -1);
		String message = data.getStringExtra("message");
		Toast.makeText(this, message, 2000).show();
		if (code == 88) {
			finish();
		}
	}

	// handles the bank selector and the next-step button
	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The next button checks, in order: a card is bound, the amount is not empty,
			// checkPoint accepts its format, it is not above useMoney, and it is above 1.0. For
			// example, with balance "100.00", "1" is refused, "150" is refused, and "1.5" is sent.
			switch (v.getId()) {
			case R.id.ll_withdraw_bank:
					if (noCardBound) {
						AppTools.getToast(context, "请先绑定银行卡");
					}else {
						// Opens the card list anchored below the bank row, shifted down by 300
						// pixels.
						popup.showAsDropDown(ll_withdraw_bank, 0, 300);
					}
			
				break;
			case R.id.act_withdraw_next:
				money = ed_withdraw_money.getText().toString();
				
				if (noCardBound) {
					AppTools.getToast(context, "请选择银行卡");
				}else {
						if (money.toString() == null || money.length() <= 0) {
							AppTools.getToast(context, getString(R.string.hint_add_money));
						} else {
							if (!AppTools.checkPoint(money)) {
								AppTools.getToast(context, getString(R.string.hint_input_money_error));
							} else {
								if (Double.valueOf(money) > Double.valueOf(useMoney)) {
									AppTools.getToast(context, getString(R.string.hint_input_money_error1));
								} else {
									if (Double.valueOf(money) <= 1.0) {
										AppTools.getToast(context, getString(R.string.hint_input_money_error2));
								}else {
									requestToWithdraw();
									}
								}
							}
						}
					}
			
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads cards and sPosition directly, so any change to either needs notifyDataSetChanged
	 * before the list shows it.
	 */
	private class BankAdapter extends BaseAdapter {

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
			// A new holder is tagged onto freshly inflated rows and fetched from reused ones. Its
			// views are looked up again on every call.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.listitem_popup_addcard, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_bank = (TextView) convertView.findViewById(R.id.listitem_addcard_tv_bank);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.listitem_addcard_tv_desc);
			holder.iv_bank = (ImageView) convertView.findViewById(R.id.listitem_addcard_iv_bank);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.listitem_addcard_iv_select);

			// Only the row at sPosition gets the selected icon; every other row is reset to
			// unselected so recycled rows do not keep a stale check.
			if (position == sPosition) {
				holder.iv_select.setImageResource(R.drawable.selected);
			} else {
				holder.iv_select.setImageResource(R.drawable.unselected);
			}

			// Picks the logo by bank_code. Unlisted codes clear the image so a recycled row does
			// not keep the previous bank's logo.
			switch (cards.get(position).getBank_code()) {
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
				holder.iv_bank.setImageDrawable(null);
				break;
			}
			String bankName = cards.get(position).getBank_name();
			String bank = bankName.substring(0, (bankName.indexOf("借记卡")) == -1 ? bankName.length() : bankName.indexOf("借记卡"));
			holder.tv_bank.setText(bank);
			String cardNumber = cards.get(position).getBank_account();
			String taleNumber = cardNumber.substring(cardNumber.length() - 4);
			// The per-transaction limit text is fixed and does not come from the card data.
			holder.tv_desc.setText("尾号" + taleNumber + "    单笔最高5万");
			return convertView;
		}

	}

	/**
	 * Caches one row's views in its tag: bank label, card description, bank logo and selection
	 * icon.
	 */
	private static class ViewHolder {
		TextView tv_bank, tv_desc;
		ImageView iv_bank;
		ImageView iv_select;
	}

}
