/*
 * Shows the details of one investment, which arrives as a serialized CollectedVo inside the
 * intent's "bundle" extra, and lets the user download and open its contract as a PDF. onCreate
 * fixes the target file once. It goes in a folder on external storage when that storage is
 * mounted, and in the app's files directory otherwise, named after the borrow name. The button
 * opens that file through an ACTION_VIEW intent if it exists. Otherwise it builds a query URL from
 * id, borrowId, token and uid and runs MyAsyncTask to stream the response into the file. The
 * task's result either relabels the button or removes the file.
 */
package com.rd.gjd.act.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;
import com.rd.gjd.tools.HttpApi;
import com.zenrelor.vo.CollectedVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestTotails extends MyActivity {
	private Context context = this;
	private TextView tv_money;
	/**
	 * Fixed once in onCreate; the button label, the click branch and the download task all use
	 * this same path.
	 */
	private File file;
	private TextView tv_title, tv_time, tv_earn, tv_return_money, tv_interest,
			left;
	private CollectedVo vo;
	private ImageView iv, btn_left;
	private Button btn_download;
	private String agreement = null;// 协议内容
	private String productTitle;
	private int borrowId;

	private int id;
	private String money;
	protected Dialog overdueDialog;
	/**
	 * Becomes -1 when the intent carries no "type" extra.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_investment_details);
		// The intent must carry a "bundle" extra holding a "CollectedVo" entry; vo is dereferenced
		// right after, so onCreate throws if it is missing.
		vo = (CollectedVo) this.getIntent().getBundleExtra("bundle")
				.getSerializable("CollectedVo");
		type = this.getIntent().getIntExtra("type", -1);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = "项目合同";
			// The name comes only from the borrow name, so every investment with the same borrow
			// name maps to the same PDF.
			String fileName = vo.getBorrow_name() + ".pdf";
			String SDCard = Environment.getExternalStorageDirectory() + "";// 获取跟目录
			String pathName = SDCard + "/" + path + "/" + fileName;// 创建路径

			file = new File(pathName);
		} else {
			file = new File(this.getFilesDir(), vo.getBorrow_name() + ".pdf");
		}
		initBarView();
		initView();
	}

	private void initBarView() {
		btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.invest_totail));
		left = (TextView) findViewById(R.id.actionbar_tv_left);
		left.setText(getString(R.string.act_return));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InvestTotails.this.finish();

			}
		});

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.investment_tv_title);
		tv_title.setText(vo.getBorrow_name());
		tv_earn = (TextView) findViewById(R.id.investment_tv_earn);
		tv_earn.setText(vo.getApr() + "%");
		tv_time = (TextView) findViewById(R.id.investment_tv_time);
		// The tender time is divided by 1000 before formatting, while the repay time below is
		// passed as it is.
		tv_time.setText(AppTools.timestampToDate7(vo.getTenderTime() / 1000));
		tv_money = (TextView) findViewById(R.id.investment_money);
		tv_money.setText(vo.getCapital());
		tv_interest = (TextView) findViewById(R.id.investment_tv_interest);
		tv_interest.setText(vo.getInterest());

		tv_return_money = (TextView) findViewById(R.id.investment_tv_return_money);
		tv_return_money.setText(AppTools.timestampToDate4(vo.getRepay_time()));
		iv = (ImageView) findViewById(R.id.iv);
		// A status of 0 shows the repaying image and any other status shows the repaid one.
		if (vo.getStatus() == 0) {// 未还款
			iv.setImageResource(R.drawable.repaying);
		} else {
			iv.setImageResource(R.drawable.repayment);
		}

		btn_download = (Button) findViewById(R.id.investment_btn_look);
		if (file.exists()) {
			btn_download.setText("查看");
		}
		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Existence is checked again on each click, because a download may have completed
				// since the label was set.
				if (file.exists()) {
					try {
						Intent intent = new Intent();
						// startActivity throws when no app handles the PDF type; the generic catch
						// below turns that into a toast.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/pdf");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "请安装相关的PDF软件", 3000).show();
					}

				} else {// 下载
					MyAsyncTask downloadTask = new MyAsyncTask();
					initArray();
					param.add("id");
					value.add(String.valueOf(vo.getId()));
					param.add("borrowId");
					value.add(String.valueOf(vo.getBorrow_id()));
					param.add("oauth_token");
					value.add(myApp.getUseInfoVo().getOauth_token());
					param.add("uid");
					value.add(myApp.getUseInfoVo().getUid());
					// The query parameters are appended in the same order as param, with each name
					// and value encoded by appendQueryParameter, and the finished string is passed
					// through HttpApi.getUrl before the download starts.
					Uri.Builder builder = new Uri.Builder();
					builder.encodedPath("http://www.lender.example/");
					builder.appendEncodedPath("borrow/protocol.html");
					for (int i = 0; i < param.size(); i++) {
						builder.appendQueryParameter(param.get(i), value.get(i));
					}
					downloadTask.execute(HttpApi.getUrl(builder.toString()));

				}

			}
		});
	}

	/**
	 * Sends the same four parameters through HttpApi.generalRequest and shows the progress dialog
	 * until the reply arrives.
	 */
	private void requestGetcontent() {
		if (!AppTools.hasInternet(context)) {
			Toast.makeText(context, getString(R.string.network_err), 3000)
					.show();
		} else {
			initArray();
			param.add("id");
			value.add(String.valueOf(vo.getId()));
			param.add("borrowId");
			value.add(String.valueOf(vo.getBorrow_id()));
			param.add("oauth_token");
			value.add(myApp.getUseInfoVo().getOauth_token());
			param.add("uid");
			value.add(myApp.getUseInfoVo().getUid());

			progressDialog = dia.getLoginDialog(context,
					getString(R.string.dialog_msg));
			progressDialog.show();
			HttpApi.generalRequest("http://www.lender.example//borrow/protocol.html",
					new HttpApi.HttpRequestListener<String>() {
						private JSONObject rootJson;

						@Override
						public void requestListener(String result) {

							System.out.println("wwwwwwwwwwwwwwww" + result);
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							try {
								// Parsing is attempted only on a reply that starts with a
								// byte-order-mark character; any other reply leaves rootJson
								// unset.
								if (result != null && result.startsWith("\uFEFF")) {
									rootJson = new JSONObject(result);
								}

							} catch (JSONException e) {
								Toast.makeText(context,
										getString(R.string.http_err), 3000)
										.show();
								e.printStackTrace();
							}

						}
					}, param, value, false, false);
		}
	}

	/**
	 * Takes the URL as its single argument and reports true only when the whole response body has
	 * been written to the file.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			HttpClient httpClient = new DefaultHttpClient();
			String url = params[0];
			HttpGet request = new HttpGet(url);
			InputStream is = null;
			OutputStream os = null;
			try {
				HttpResponse response = httpClient.execute(request);
				AppTools.debug("pepe", response.getStatusLine().getStatusCode()
						+ "");
				// Any status other than 200 ends the task with false before any file is touched.
				if (response.getStatusLine().getStatusCode() != 200) {
					return false;
				}
				AppTools.debug("pepe", "网络连接成功");
				is = response.getEntity().getContent();
				long length = response.getEntity().getContentLength();
				// An unknown content length (-1) counts as failure, since the length is the
				// divisor in the percentage below.
				if (length == -1) {
					return false;
				}
				AppTools.debug("pepe", "开始下载合同");
				AppTools.debug("pepe", "length:" + length);
				byte[] buffer = new byte[8024];
				int len;
				long sum = 0;
				// The parent folders are created first, because on external storage the contract
				// folder may not exist yet.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}// 创建路径，创建文件，并得到输入和输出流
				// Opening a FileOutputStream without append truncates the file, so each download
				// starts from an empty file.
				os = new FileOutputStream(file);
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					sum += len;
					// Percentage written so far; for example, 4000 of 16000 bytes gives 25.
					long progress = sum * 100 / length;
					os.flush();// flush()刷新此输出流并强制写出所有缓冲的输出字节
				}
				result = true;
			} catch (ClientProtocolException e) {
				Log.e("pepe", String.valueOf(e.getMessage()));
			} catch (IOException e) {
				Log.e("pepe", String.valueOf(e.getMessage()));
			} finally {
				if (is != null) {
					try {

						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (os != null) {
					try {

						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			AppTools.debug("pepe", "开始下载合同" + values[0]);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After a success the file exists, so the next click takes the open branch instead of
			// downloading again.
			if (result) {
				btn_download.setText("打开");
				AppTools.debug("pepe", "下载完成");
			} else {
				// A download cut off midway leaves part of the file, which would later open as the contract.
				file.delete();
				AppTools.getToast(context, "下载失败");
			}
		}
	}
}
