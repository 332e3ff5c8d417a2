/*
 * Lets the user confirm the current gesture pattern and then either turn the lock off, when the
 * intent's type is "closed", or draw a new pattern twice to replace it. Two flags route each
 * detected pattern. While check is true, the drawing is tested against the saved pattern. After
 * that, paint false takes the first drawing and paint true compares the repeat, and the pattern is
 * saved and has_key set only when both match.
 */
package com.rd.gjd.guesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.tools.AppTools;

import java.util.List;

public class ChangeGuesturePwdAct extends MyActivity {
	private TextView tv_msg,toast_tv;
	private Context context=this;
	private LockPatternView lpv;
	private String type;
	private Toast toast;
	private LockPatternUtils utils;
	private String pwd;
	private boolean check=false;
	private boolean paint=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_guesture);
		tv_msg=(TextView)findViewById(R.id.change_guesture_msg);
		lpv=(LockPatternView)findViewById(R.id.lpv3);
		initToast();
		utils=new LockPatternUtils(this);
		tv_msg.setText("请绘制您当前的手势密码");
		// With no pattern on record (has_key false), verification is skipped and the first drawing
		// is taken as the new pattern.
		check=preferences.getBoolean("has_key", false);
		type=getIntent().getStringExtra("type");
		
		lpv.setOnPatternListener(new LockPatternView.OnPatternListener() {
			
			@Override
			public void onPatternStart() {
			}
			
			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				//检查密码
				if(check){
					int checkResult = utils.checkPattern(pattern);
					// Only a result of 1 counts as a match; any other value asks for the current
					// pattern again.
					if(checkResult==1){
						check=false;
						tv_msg.setText("请绘制您新的手势密码");
						lpv.clearPattern();
						// Closing clears only has_key; the stored pattern itself is left in
						// LockPatternUtils.
						if("closed".equals(type)){
							AppTools.getToast(context, "手势密码已关闭");
							SharedPreferences.Editor editor=preferences.edit();
							editor.putBoolean("has_key", false);
							editor.commit();
							finish();
						}
					}else{
						tv_msg.setText("手势密码错误，请重新绘制");
						lpv.clearPattern();
					}
				}
				//是否已经绘制第一次了
				else if(!paint){
					// The first drawing is held only as a string; nothing is saved until the
					// repeat matches.
					pwd = LockPatternUtils.patternToString(pattern);
					paint=true;
					tv_msg.setText("请重复您的手势密码");
					lpv.clearPattern();
				}else{
					boolean isTheSame = pwd.equals(LockPatternUtils.patternToString(pattern));
					//如果两次绘制相同，保存手势密码
					if(isTheSame){
						toast_tv.setText("手势密码已修改");
						toast.show();
						utils.saveLockPattern(pattern);
						SharedPreferences.Editor editor=preferences.edit();
						editor.putBoolean("has_key", true);
						editor.commit();
						finish();
						paint=false;
						check=false;
					}else{
						//不一样的话重新绘制一次
						paint=false;
						tv_msg.setText("两次绘制不一致，请重新绘制");
						lpv.clearPattern();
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

	
	
	private void initToast() {
		 LayoutInflater inflater = getLayoutInflater();  
	     View layout = inflater.inflate(R.layout.toast_gesture_finish, null);  
	     toast_tv=(TextView) layout.findViewById(R.id.toast_tv);
	     toast_tv.setText(R.string.lock_set_success);
	     toast = new Toast(this.getApplicationContext());  
	     toast.setGravity(Gravity.CENTER, 0, 0);  
	     toast.setView(layout);  
	     toast.setDuration(2000);
		
	}
}
