/*
 * Account screen that loads the user's balances and real-name status and lets the user change
 * their avatar. Each time the screen resumes, requestBasic fetches the account summary, fills the
 * header through setDate, and then calls requestRealinfo; setData uses that second reply to update
 * the app-wide user info and the isApprove flag that MyClick checks before opening some rows.
 * Changing the avatar goes from the picker dialog to a gallery pick or a camera capture, then to
 * CropImageActivity, then to an upload in requestToImage, with onActivityResult linking the steps
 * by request code. All requests send oauth_token and uid through the shared param/value lists, and
 * res_code 3 refreshes the token and then repeats the same request.
 */
package com.rd.gjd.act.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rd.gjd.R;
import com.rd.gjd.act.invset.InvestRecard;
import com.rd.gjd.adapter.ImageAsyncTask;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.CropImageActivity;
import com.rd.gjd.tools.HttpApi;
import com.rd.gjd.tools.HttpApi.HttpRequestListener;
import com.zenrelor.vo.BankVo;
import com.zenrelor.vo.BasicVo;
import com.zenrelor.vo.UseInfoVo;
import com.wheelProgress.lib.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 我账户界面
 */
@SuppressLint("ShowToast")
public class MyAccountAct extends MyActivity {
	/**
	 * Log tag, used by Log.i and AppTools.debug.
	 */
	private static final String TAG = "AccountAct";
	/**
	 * The activity itself, used as the Context for toasts, intents and dialogs throughout.
	 */
	private Context context = MyAccountAct.this;

	protected PopupWindow popupMenu;
	private Dialog hintDialog = null;
	private Dialog addBankDialog = null;

	private boolean isRealName = false;
	/**
	 * Set only by setData from name_status; false until realinfo succeeds, so the gated rows in
	 * MyClick show a toast until then.
	 */
	private boolean isApprove = false;

	private String url = "";
	/**
	 * Replaced by the whole parsed reply each time requestBasic gets res_code 1.
	 */
	private BasicVo vo = new BasicVo();

	private List<BankVo> cards = new ArrayList<BankVo>();
	private BankVo vo1 = null;
	private View account_bar;
	private int bank_num;
	/**
	 * Passed to requestBasic from onResume and cleared in onPause.
	 */
	private boolean isShow = true;

	private RoundImageView iv_pic; // 头像
	private Dialog picChooseDialog;
	/**
	 * Request codes for onActivityResult: 5 (gallery) and 6 (camera) both lead to the crop screen,
	 * whose result comes back as 7.
	 */
	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;
	/**
	 * Camera captures are written under external storage in gjd/images/screenshots.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, "gjd");
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");
	/**
	 * Static so the name chosen when the camera is launched is still there in onActivityResult,
	 * which rebuilds the file from it; the two must match.
	 */
	private static String localTempImageFileName = "";
	/**
	 * Cropped image path returned by CropImageActivity; requestToImage sends it as the photo and
	 * decodes it again for display on success.
	 */
	private String path;
	private ScrollView scrollview;

	/**
	 * Collects every avatar loading task started by setDate.
	 */
	private List<AsyncTask<Object[], Void, Bitmap>> listAsyncTask = new ArrayList<AsyncTask<Object[], Void, Bitmap>>();// 全局异步加载图片线程

	private LinearLayout ll_password, ll_usermoney, ll_banknumber, ll_record,
			ll_exchangerecord, ll_information, ll_duemoney;
	private TextView tv_approve, tv_duemoney, tv_total_money, tv_addmoney,
			tv_name, tv_usermoney, tv_banknumber, tv_left, tv_bank_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById only finds views in the
		// inflated layout.
		setContentView(R.layout.act_account);
		initView();
		initDialog();
		// Only the approval status is fetched here; balances come from onResume, which runs after
		// onCreate.
		requestRealinfo();
	}

	private Dialog exitDialog; // 退出对话框
	private Dialog overdueDialog; // 授权过期弹出框

	/**
	 * 初始化布局
	 */
	private void initView() {
		iv_pic = (RoundImageView) findViewById(R.id.account_iv_pic);
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar starts the change-avatar flow.
				showPicChooseDialog();
			}
		});
		tv_name = (TextView) findViewById(R.id.account_tv_name);
		tv_total_money = (TextView) findViewById(R.id.account_tv_total_money);
		tv_addmoney = (TextView) findViewById(R.id.account_tv_addmoney);
		tv_banknumber = (TextView) findViewById(R.id.account_tv_banknumber);
		tv_usermoney = (TextView) findViewById(R.id.account_tv_usermoney);
		tv_approve = (TextView) findViewById(R.id.account_tv_approve);
		tv_duemoney = (TextView) findViewById(R.id.account_tv_duemoney);
		ll_password = (LinearLayout) findViewById(R.id.account_ll_password);
		ll_usermoney = (LinearLayout) findViewById(R.id.account_ll_usermoney);
		ll_duemoney = (LinearLayout) findViewById(R.id.account_ll_duemoney);
		ll_banknumber = (LinearLayout) findViewById(R.id.account_ll_banknumber);
		ll_record = (LinearLayout) findViewById(R.id.account_ll_record);
		ll_exchangerecord = (LinearLayout) findViewById(R.id.account_ll_exchangerecord);
		ll_information = (LinearLayout) findViewById(R.id.account_ll_information);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// One listener is shared by all rows and tells them apart by view id.
		MyClick click = new MyClick();

		ll_usermoney.setOnClickListener(click);
		ll_duemoney.setOnClickListener(click);
		ll_password.setOnClickListener(click);
		ll_banknumber.setOnClickListener(click);
		ll_exchangerecord.setOnClickListener(click);
		ll_record.setOnClickListener(click);
		ll_information.setOnClickListener(click);
	}

	/**
	 * 设置数据
	 * 
	 * @param vo
	 */
	private void setDate(final BasicVo vo) {
		bank_num = vo.getBank_num();
		// The content becomes visible here, once the first summary has arrived.
		scrollview.setVisibility(View.VISIBLE);
		tv_name.setText("欢迎您," + vo.getUsername());
		tv_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LogTabAct.class);
				startActivity(intent);
			}
		});
		// String.valueOf turns the interest value into text before it is formatted as money.
		tv_addmoney.setText(AppTools.textMoney(String.valueOf(vo
				.getAcc_yesinterest())));
		tv_total_money.setText(AppTools.textMoney(vo.getAcc_total()));
		tv_usermoney.setText(AppTools.textMoney(vo.getAcc_usemoney()));
		tv_duemoney.setText(AppTools.textMoney(vo.getAcc_collectInterest()));
		// The card count is wrapped in a font tag (#565656) and followed by the unit string, so
		// only the number is colored.
		tv_banknumber.setText(Html.fromHtml("<font color = #565656>"
				+ vo.getBank_num() + "</font>" + this.getString(R.string.unit_sheet)));
		// The task gets one pair of target view and avatar URL; every successful summary load adds
		// one more task to the list.
		listAsyncTask.add(new ImageAsyncTask(context, false)
				.execute(new Object[][] { { iv_pic, vo.getAvatar_url() } }));
	}

	/**
	 * 显示图片选择框
	 */
	private void showPicChooseDialog() {
		// A new dialog is built each time the picker is opened.
		picChooseDialog = new Dialog(this, R.style.pic_choose_dialog_progress);
		View view = LayoutInflater.from(context).inflate(
				R.layout.pic_choose_dialog, null);

		Button mImg = (Button) view.findViewById(R.id.choose_img); // 从图片中选择
		mImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picChooseDialog.dismiss();
				Intent intent = new Intent();
				// Gallery pick of any image type; the result returns with FLAG_CHOOSE_IMG.
				intent.setAction(Intent.ACTION_PICK); // 设置为从文件浏览中获取
				intent.setType("image/*");
				MyAccountAct.this.startActivityForResult(intent,
						FLAG_CHOOSE_IMG);
			}
		});

		Button mPhone = (Button) view.findViewById(R.id.choose_phone); // 拍照
		mPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picChooseDialog.dismiss();
				// The camera is only offered when external storage is mounted; otherwise the tap
				// just closes the dialog.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						localTempImageFileName = "";
						// The name is the current time in milliseconds plus ".png", for example
						// "<millis>.png", so each capture gets its own file.
						localTempImageFileName = String.valueOf((new Date())
								.getTime()) + ".png";

						File filePath = FILE_PIC_SCREENSHOT;

						// The directory tree must exist before the camera app can write into it.
						if (!filePath.exists()) {
							filePath.mkdirs();
						}

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File imageFile = new File(filePath, localTempImageFileName);

						// A file Uri is passed as EXTRA_OUTPUT so the camera writes the full image
						// to that file; the result handler reads the file, not the returned data.
						Uri imageUri = Uri.fromFile(imageFile);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						MyAccountAct.this.startActivityForResult(intent,
								FLAG_CHOOSE_PHONE);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});

		Button mCancel = (Button) view.findViewById(R.id.choose_cancel); // 取消
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picChooseDialog.dismiss();
			}
		});

		// The dialog is shown as a full-width panel pinned to the bottom, with an enter and exit
		// animation.
		Window window = picChooseDialog.getWindow();
		window.setContentView(view);
		window.setGravity(Gravity.BOTTOM);

		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.popup_anim_style); // 添加动画

		picChooseDialog.setCanceledOnTouchOutside(true);
		picChooseDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results move the chain forward; a cancel at any step ends the flow
		// silently.
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			// 选择图片
			if (data != null) {
				Uri uri = data.getData();
				// A Uri with an authority is a content Uri, so the real file path is looked up in
				// the MediaStore DATA column; otherwise the Uri path is used directly as a file
				// path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(context, getString(R.string.none_picture), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// 光标移动至开头 获取图片路径（没有记录或没有DATA列时为null）
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// moveToFirst is false for an empty cursor and the index is -1 when the column
					// is missing; either case gives null and the "no picture" toast.
					String path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
					// Closed before the null check, so the cursor is released on both the error
					// path and the success path.
					cursor.close();
					if (null == path) {
						Toast.makeText(context, getString(R.string.none_picture), Toast.LENGTH_SHORT)
								.show();
						return;
					}

					Log.i(TAG, "path=" + path);

					Intent intent = new Intent(MyAccountAct.this,
							CropImageActivity.class);
					intent.putExtra("path", path);

					MyAccountAct.this.startActivityForResult(intent,
							FLAG_MODIFY_FINISH);
				} else {
					Log.i(TAG, "path=" + uri.getPath());
					Intent intent = new Intent(MyAccountAct.this,
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					MyAccountAct.this.startActivityForResult(intent,
							FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE
				&& resultCode == Activity.RESULT_OK) {
			// 拍照修改头像
			File imageFile = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent = new Intent(MyAccountAct.this,
					CropImageActivity.class);

			intent.putExtra("path", imageFile.getAbsolutePath());

			MyAccountAct.this.startActivityForResult(intent,
					FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH
				&& resultCode == Activity.RESULT_OK) {
			// 裁剪后设置图片
			if (null != data) {
				// Kept in the field because the upload callback needs it again to decode the
				// bitmap.
				path = data.getStringExtra("path");
				System.out.println("zuihou " + path);
				requestToImage();
			}
		}
	}

	private void requestToImage() {
		// Without a network only a toast is shown and nothing is uploaded.
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err),
					3000).show();
		} else {
			initArray();
			// param and value are paired by position: each name added to param is followed by its
			// value in value.
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("photo");
			// The photo entry is the local file path; generalRequestToImage receives it together
			// with the other pairs.
			value.add(path);

			HttpApi.generalRequestToImage("account/toimage.html",
					new HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							AppTools.debug(TAG, "result" + result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								int res_code = jsonObject.optInt("res_code");
								if (res_code == 1) {
									// On success the uploaded file is decoded locally and set as
									// the background after the image drawable is cleared, so the
									// old avatar no longer covers the new one.
									Bitmap bitmap = BitmapFactory
											.decodeFile(path);
									iv_pic.setImageDrawable(null);
									iv_pic.setBackgroundDrawable(new BitmapDrawable(bitmap));

								} else {

									Toast.makeText(
											context,
											jsonObject.getString("res_msg"),
											3000).show();
								}
							} catch (Exception e) {

								// Any parse failure, including a missing res_msg, shows the
								// network error toast.
								Toast.makeText(context,
										getString(R.string.network_err),
										3000).show();
							}
						}
					}, param, value);

		}
	}

	private void initDialog() {
		// The first button only closes the dialog; the second opens AddBankCardAct and then closes
		// it.
		addBankDialog = dia.getAddBankDialog(context, new OnClickListener() {

			@Override
			public void onClick(View v) {
				addBankDialog.dismiss();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, AddBankCardAct.class));
				addBankDialog.dismiss();
			}
		});
	}

	/**
	 * 请求实名信息
	 */
	private void requestRealinfo() {
		// Replies: 1 parses real_info into UseInfoVo for setData, 3 refreshes the token and calls
		// this method again, and 0 shows res_msg, or the network error if it is empty; any other
		// code does nothing.
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err),
					3000).show();
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			HttpApi.generalRequest("account/realinfo.html",
					new HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							// Closes the shared progress dialog if it is still showing, such as
							// the one opened by requestBasic.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							try {
								JSONObject rootObject = new JSONObject(result);
								int res_code = rootObject.optInt("res_code");
								if (res_code == 1) {
									JSONObject object = rootObject
											.getJSONObject("real_info");
									Gson gson = new Gson();
									UseInfoVo vo = gson.fromJson(
											object.toString(), UseInfoVo.class);
									setData(vo);
								} else if (res_code == 3) {
									requestRefresh(context,
											new RefreshListener() {
												@Override
												public void refreshListener() {
													requestRealinfo();
												}
											});
								} else if (res_code == 0) {
									String msg = rootObject.getString("res_msg");
									if (!AppTools.checkStringNoNull(msg)) {
										AppTools.getToast(
												context,
												getString(R.string.network_err));
									} else {
										Toast.makeText(context, msg,
												3000).show();
									}
								}
							} catch (Exception e) {
								AppTools.getToast(context,
										getString(R.string.network_err));
								e.printStackTrace();
							}

						}
					}, param, value, true, true);
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param vo
	 */
	private void setData(UseInfoVo vo) {
		// Copies seven fields into the app-wide UseInfoVo so other screens see the current contact
		// and identity details.
		UseInfoVo updateVo = myApp.getUseInfoVo();
		updateVo.setCard_id(vo.getCard_id());
		updateVo.setEmail(vo.getEmail());
		updateVo.setEmail_status(vo.getEmail_status());
		updateVo.setName_status(vo.getName_status());
		updateVo.setPhone_status(vo.getPhone_status());
		updateVo.setPhone(vo.getPhone());
		updateVo.setRealname(vo.getRealname());

		// Only name_status 1 counts as approved; otherwise the flag is cleared but the label is
		// left as it was.
		if (vo.getName_status() == 1) {
			isApprove = true;
			tv_approve.setText("已认证");
		} else {
			isApprove = false;
		}
	}

	/**
	 * 获取总资产
	 */
	private void requestBasic(final boolean isShow) {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err),
					3000).show();
		} else {
			initArray();
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());
			param.add("fields");
			// Asks the server for the detail, bank_num and treasure groups in one call.
			value.add("detail,bank_num,treasure");
			// The loading dialog is shown before the request and closed in the callback.
			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("account/basic.html",
					new HttpRequestListener<String>() {

						@Override
						public void requestListener(String result) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							AppTools.debug(TAG, "result00000000000000000 "
									+ result);
							try {
								JSONObject rootObject = new JSONObject(result);
								int res_code = rootObject.optInt("res_code");
								if (res_code != 1) {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}

								if (res_code == 1) {
									Gson gson = new Gson();
									// Unlike realinfo, the whole reply is parsed into BasicVo, not
									// a nested object.
									vo = gson.fromJson(result, BasicVo.class);
									setDate(vo);
									// Each successful summary load also refreshes the approval
									// status.
									requestRealinfo();

								} else if (res_code == 3) {
									requestRefresh(context,
											new RefreshListener() {
												@Override
												public void refreshListener() {
													// After the token refresh the same request is
													// repeated with the same flag.
													requestBasic(isShow);
												}
											});
								} else if (res_code == 4) {
									// res_code 4 clears has_key in preferences and shows the
									// overdue dialog, which is created once and then shown again
									// if it is not already showing.
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean("has_key", false);
									editor.commit();
									if (overdueDialog == null) {
										overdueDialog = dia
												.getOverdueDialog(context);
										overdueDialog.show();
									} else if (!overdueDialog.isShowing()) {
										overdueDialog.show();
									}
								} else if (res_code == 0) {
									// An empty res_msg falls back to the generic HTTP error text.
									String msg = rootObject.getString("res_msg");
									if (!AppTools.checkStringNoNull(msg)) {
										msg = getString(R.string.http_err);
									}
									Toast.makeText(context, msg,
											3000).show();

								}

							} catch (Exception e) {
								e.printStackTrace();
								// Parse failures here use the HTTP error text, while
								// requestRealinfo uses the network error text.
								Toast.makeText(context,
										getString(R.string.http_err),
										3000).show();
							}
						}
					}, param, value, true, true);
		}
	}

	/**
	 * 自定义点击事件
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Available balance, due money and bank cards need isApprove; the security, investment
			// record, exchange record and message rows open without it.
			switch (v.getId()) {
			case R.id.account_ll_usermoney: // 可用余额
				if (!isApprove) {
					Toast.makeText(context,
							getString(R.string.realname_approve),
							3000).show();
				} else {
					Intent intent = new Intent(context, LogTabAct.class);
					startActivity(intent);
				}
				break;
			case R.id.account_ll_duemoney: // 待收金额
				if (!isApprove) {
					Toast.makeText(context,
							getString(R.string.realname_approve),
							3000).show();
				} else {
					startActivity(new Intent(context, DuemoneyTabAct.class));
				}
				break;
			case R.id.account_ll_password: // 安全中心
				startActivity(new Intent(context, AccountSafeAct.class));
				break;
			case R.id.account_ll_banknumber: // 银行卡
				if (!isApprove) {
					Toast.makeText(context,
							getString(R.string.realname_approve),
							3000).show();
				} else {
					startActivity(new Intent(context, BankCardAct.class));
				}
				break;
			case R.id.account_ll_record: // 投资记录
				startActivity(new Intent(context, InvestRecard.class));
				break;
			case R.id.account_ll_exchangerecord: // 兑换记录
				startActivity(new Intent(context, ExchangeRecard.class));
				break;
			case R.id.account_ll_information: // 站内信息
				startActivity(new Intent(context, Copy_two_of_WebsiteMessage.class));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread, where the
	 * popup may be dismissed.
	 */
	Handler iniTime = new Handler() { // 定时关闭弹出菜单
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
		}
	};

	private void popupMenuClose() {
		// The Timer fires on a background thread after 3000 ms, so it only posts a message and
		// lets the handler dismiss the popup.
		Timer tPrevent = new Timer();
		tPrevent.schedule(new TimerTask() {
			@Override
			public void run() {
				iniTime.sendEmptyMessage(0);
			}
		}, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, so balances refresh after coming back from the
		// screens opened here.
		requestBasic(isShow);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

}
