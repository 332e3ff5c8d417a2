/*
 * Shows the screen after registration with two buttons: one opens AccountSafeAct, the other opens
 * MainAct with an "invest" extra of 2. Either way this screen finishes, so pressing back from the
 * new screen does not return here.
 */
package com.rd.gjd.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rd.gjd.R;
import com.rd.gjd.act.account.AccountSafeAct;
import com.rd.gjd.custom.MyActivity;

public class RegisterSuccess extends MyActivity {
	private Button btn_approvename,btn_home_page;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_registersuccess);
		initView();
	}
	private void initView(){
		btn_approvename=(Button)findViewById(R.id.btn_approvename);
		btn_home_page=(Button)findViewById(R.id.btn_home_page);
		btn_approvename.setOnClickListener(new myclick());
		btn_home_page.setOnClickListener(new myclick());
	}
	/**
	 * One listener class serves both buttons and tells them apart by view id; any other id does
	 * nothing.
	 */
	private class myclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_approvename:   //开启名称认证
				Intent intent=new Intent(RegisterSuccess.this,AccountSafeAct.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_home_page:  //返回首页
				Intent i=new Intent(RegisterSuccess.this,MainAct.class);
				i.putExtra("invest", 2);
				startActivity(i);
				finish();
				break;
			default:
				break;
			}
		}
		
	}

}
