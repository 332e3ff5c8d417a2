// Stands in for ControllerActivity of the Money-more-more (乾多多) payment SDK, the provider's own screen for
// account registration (type 1), recharge (2), withdrawal (3) and investment authorisation (5). Billing stand-in,
// not a rebuild of the service: it shows "第三方支付（替身）" and finishes at once with the result extras the callers
// read: "code" 0 and a "message" that nothing was done (UNPAID / not registered / not authorised).
package com.money.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;

public class ControllerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("第三方支付（替身）");
		setContentView(tv);

		int type = getIntent().getIntExtra("type", 0);
		ParamMap params = (ParamMap) getIntent().getSerializableExtra("params");
		Log.i("ControllerActivity", "type " + type + " to " + Conts.getServiceUrl() + ": "
				+ (params == null ? null : params.getMap().keySet()));
		String what = type == 1 ? "开户" : type == 2 ? "充值" : type == 3 ? "提现" : type == 5 ? "授权" : "操作";
		Intent result = new Intent();
		result.putExtra("code", 0);
		result.putExtra("message", what + "未完成：第三方支付不可用");
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
