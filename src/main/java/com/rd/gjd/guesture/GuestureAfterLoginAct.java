/*
 * Sets up a gesture pattern by having it drawn twice. The first drawing is saved at once through
 * LockPatternUtils so that the second can be checked against the stored copy. A match records
 * has_key, returns BaseParam.BACK_GUESTURE to the caller and closes the screen. A mismatch deletes
 * the stored pattern and starts over. Back either drops the unconfirmed pattern and closes (type
 * "open") or wipes the saved session keys while staying on this screen.
 */
package com.rd.gjd.guesture;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.zenrelor.vo.BaseParam;

import java.util.List;

public class GuestureAfterLoginAct extends MyActivity {
	private LockPatternView lpv;
	private TextView tv_info;
	private LockPatternUtils patternUtils;
	private String type;
	private boolean firstDraw=true;
	private Toast toast;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_after_login);
		patternUtils=new LockPatternUtils(this);
		lpv=(LockPatternView)findViewById(R.id.lpv2);
		tv_info=(TextView)findViewById(R.id.tv_afterlogin);
		type=getIntent().getStringExtra("type");
		initToast();
		
		lpv.setOnPatternListener(new LockPatternView.OnPatternListener() {
			
			@Override
			public void onPatternStart() {
				
			}
			
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				if(firstDraw){
					patternUtils.saveLockPattern(pattern);
					lpv.clearPattern();
					tv_info.setText("请确认您刚才输入的手势密码");
					firstDraw=false;
				}else{
					int checkResult = patternUtils.checkPattern(pattern);
					// Reset before the outcome is known, so both a match and a mismatch leave the
					// next drawing treated as a first one.
					firstDraw=true;
					if(checkResult==1){
						SharedPreferences.Editor editor=preferences.edit();
						editor.putBoolean("has_key", true);
						editor.commit();
						setResult(BaseParam.BACK_GUESTURE);
						toast.show();
						finish();
					}else{
						// The first drawing was already saved, so it is removed here; otherwise it
						// would stay stored while has_key was never set.
						patternUtils.clearLock();
						tv_info.setText("请绘制您的手势密码");
						lpv.clearPattern();
						Toast.makeText(GuestureAfterLoginAct.this, "两次手势密码不一致，请重新绘制", 1500).show();
					}
				}
			}

			@Override
			public void onPatternCleared() {
				
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
				
			}

			
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if("open".equals(type)){
				// For "open", null is saved in place of the unconfirmed first drawing before
				// closing.
				patternUtils.saveLockPattern(null);
				finish();
			}else{
				SharedPreferences.Editor editor=preferences.edit();
				// The back press is consumed and the activity is not finished, so the user stays
				// here with the session keys nulled and has_key false.
				editor.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, null);
		        editor.putString(BaseParam.PREFERENCES_REFRESH_OKEN, null);
		        editor.putString(BaseParam.PREFERENCES_EXPIRES_IN, null);
		        editor.putString(BaseParam.PREFERENCES_UID, null);
		        editor.putInt("time", 0);
		        editor.putBoolean("has_key", false);
		        editor.commit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initToast() {
		 LayoutInflater inflater = getLayoutInflater();  
	     View layout = inflater.inflate(R.layout.toast_gesture_finish, null);  
	     TextView tv=(TextView) layout.findViewById(R.id.toast_tv);
	     tv.setText(R.string.lock_set_success);
	     toast = new Toast(this.getApplicationContext());  
	     toast.setGravity(Gravity.CENTER, 0, 0);  
	     toast.setView(layout);  
	     toast.setDuration(2000);
		
	}
}
