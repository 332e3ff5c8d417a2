/*
 * Builds the act_more screen, where each row opens another screen, checks for an app update, or
 * signs the user out. onCreate sets up the title bar, the preferences and one reusable popup.
 * onResume rebinds every row to a single MoreOnClick listener and shows the log-out button only
 * while myApp holds user info. Results from the approval and password-change screens are shown in
 * the popup below the title bar. popupMenuClose then has a Timer post a message to the iniTime
 * Handler 3000 ms later, and that Handler closes the popup on the main thread.
 */
package com.rd.gjd.act.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.rd.gjd.R;
import com.rd.gjd.custom.MyActivity;
import com.zenrelor.vo.BaseParam;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"ShowToast","HandlerLeak","CutPasteId"})
public class MoreAct extends MyActivity {
	
	private static final String TAG = "MoreAct";
	// Lets the inner listeners use the activity as their Context.
	private Context context = this;
	private RelativeLayout rl_notice,rl_help,rl_about,rl_feedback,rl_update,rl_share,rl_two_dimension_code;
	private GridView gv;
	private ImageView iv_push;
	
	// Set to false when an approval result arrives; nothing shown here reads it.
	private boolean isCkeck = false;
	private TextView tv_approve,tv_updata;
	
	private TextView pup_tv;
	private PopupWindow popupMenu;
	private RelativeLayout updating;
	// Anchor for the result popup, set in initBarView to the title TextView's parent.
	private View action_bar;
	private boolean isUpdata = false;
	private Button exit;
	// The BaseParam.APP preferences, opened in private mode in onCreate and edited on log-out.
	private SharedPreferences preferences;
	private TextView tv_cancel;
	private boolean isOn;
	// hintDialog is a field so that its own confirm listener can dismiss it.
	private Dialog shareDialog,hintDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);
		// Opened before anything else, so the log-out handler always finds it set.
		preferences= getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
		initBarView();//头部的初始化
		// Built once here and reused for every message shown from onActivityResult.
		initPopupwindow();
	}
	
	/**
	 * 每次进入页面，刷新
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the log-out button follows a sign-in or sign-out
		// done elsewhere.
		initView();//初始化控件
		
	}
	
	/**
	 * 标题栏的初始化
	 */
	private void initBarView(){
		//标题的设置
		TextView tv_barname=(TextView)findViewById(R.id.actionbar_tv_name);
		tv_barname.setText(getString(R.string.act_more));
		// The title bar (act_more's include) that the result popups hang below.
		action_bar=(View)tv_barname.getParent();
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		rl_notice=(RelativeLayout)findViewById(R.id.more_rl_company_announcements);
		rl_help=(RelativeLayout)findViewById(R.id.more_rl_help_center);
		rl_about=(RelativeLayout)findViewById(R.id.more_rl_about_us);
		rl_update=(RelativeLayout)findViewById(R.id.more_rl_version_updating);
		// updating and rl_update refer to the same view.
		updating=(RelativeLayout)findViewById(R.id.more_rl_version_updating);
		rl_two_dimension_code=(RelativeLayout)findViewById(R.id.more_rl_two_dimension_code);
		exit=(Button)findViewById(R.id.more_btn_log_out);
		// One listener serves every row; onClick tells them apart by view id.
		MoreOnClick onclick=new MoreOnClick();
		rl_notice.setOnClickListener(onclick);
		rl_help.setOnClickListener(onclick);
		rl_about.setOnClickListener(onclick);
		rl_update.setOnClickListener(onclick);
		rl_two_dimension_code.setOnClickListener(onclick);
		exit.setOnClickListener(onclick);
		//未登陆则隐藏退出登陆按钮
		exit.setVisibility(myApp.getUseInfoVo()==null ? View.GONE : View.VISIBLE);
	}
	
	class MoreOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_rl_company_announcements:
				//跳转到官网公告
				startActivity(new Intent(context,NoticeAct.class));
				break;
			case R.id.more_rl_help_center:
				startActivity(new Intent(context,HelpCenter.class));
				break;
			case R.id.more_rl_about_us:
				startActivity(new Intent(context, AboutAct.class));
				break;
				
			case R.id.more_rl_version_updating:
				// Registers on each tap. The listener then receives either onUpdateAvailable with
				// a result string or onNoUpdateAvailable.
				PgyUpdateManager.register(MoreAct.this, new UpdateManagerListener() {
					  @Override
					  public void onUpdateAvailable(final String result) {
						  // The result string becomes an AppBean. Its release note fills the
						  // dialog, and its download URL goes to startDownloadTask when the button
						  // is pressed.
						  final AppBean appBean = getAppBeanFromString(result);
						  new AlertDialog.Builder(MoreAct.this)
						  .setTitle("更新")
						  .setMessage(appBean.getReleaseNote())
						  .setNegativeButton("确定",new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int which) {
						  startDownloadTask(MoreAct.this, appBean.getDownloadURL());
						 }
						  }).show();
					  }
					  @Override
					  public void onNoUpdateAvailable() {
						  Toast.makeText(MoreAct.this, "已是最新版本", Toast.LENGTH_SHORT).show();
					  }
					});
				
				break;
			case R.id.more_rl_two_dimension_code:
				startActivity(new Intent(context, Twodimensioncode.class));
				break;
			case R.id.more_btn_log_out:
				// The hint dialog asks for confirmation; only the confirm listener below signs the
				// user out.
				hintDialog=dia.getHintDialog(context, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hintDialog.dismiss();
						// Clearing the user info here is what hides the log-out button on the next
						// onResume.
						myApp.setUseInfoVo(null);
						//清空记录
						SharedPreferences.Editor editor=preferences.edit();
						// The saved token, refresh token, expiry and uid are overwritten with
						// empty strings rather than removed, and time is reset to 0.
						editor.putString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
						editor.putString(BaseParam.PREFERENCES_REFRESH_OKEN,"");
						editor.putString(BaseParam.PREFERENCES_EXPIRES_IN,"");
						editor.putString(BaseParam.PREFERENCES_UID, "");
						editor.putInt("time", 0);
						//删除保存在本地的手势密码
						editor.putString("lock_key_"+BaseParam.UID,null);
						editor.putBoolean("has_key",false);
						// commit writes synchronously, so the cleared values are stored before the
						// tab switch.
						editor.commit();
						
						// Sends the main tab host back to its first tab.
						myApp.getMianTab().getTabHost().setCurrentTab(0);
					}
				}, getString(R.string.exit), true);
				hintDialog.show();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 展示信息
	 */
	private void initPopupwindow(){
		View view=LayoutInflater.from(this).inflate(R.layout.popupmenu_approve, null);
		pup_tv=(TextView)view.findViewById(R.id.pup_tv);
		// Full width and as tall as its text. It is shown below action_bar and closed by
		// popupMenuClose.
		popupMenu=new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//初始化弹出菜单
		popupMenu.setBackgroundDrawable(getResources().getDrawable(R.color.pup_approve_bg_color));
		popupMenu.setOutsideTouchable(true);
		popupMenu.setAnimationStyle(android.R.style.Animation_Dialog);
		popupMenu.update();
		popupMenu.setTouchable(true);
		// Focusable, so it takes focus while shown; outside touches are also passed to it.
		popupMenu.setFocusable(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//跳转到认证页
		if(requestCode==BaseParam.ACT_FORRESULT_REQUESTCODE_TOAPPORVE//请求码一致
				&&resultCode==BaseParam.ACT_FORRESULT_RESULTCODE_FROMAPPORVE){//结果吗一致，代表成功
			// A result that arrives while the popup is still up is dropped, so the shown message
			// is never replaced mid-display.
			if(!popupMenu.isShowing()){
				isCkeck=false;
				// act_more holds no approval label, so tv_approve stays unset; the popup shows the result.
				if(tv_approve!=null){
					tv_approve.setText(getString(R.string.more_approve_true));
				}
				String email_code=data.getStringExtra(BaseParam.ACT_INTENT_PARAM_EMAIL_CODE);
				String email_msg=data.getStringExtra(BaseParam.ACT_INTENT_PARAM_EMAIL_MSG);
				String name_code=data.getStringExtra(BaseParam.ACT_INTENT_PARAM_NAME_CODE);
				String name_msg=data.getStringExtra(BaseParam.ACT_INTENT_PARAM_NAME_MSG);
				// Codes are compared with "1". Both match → the pass string; only email →
				// email_msg; only name → name_msg. If neither matches, pup_tv keeps the text it
				// showed last.
				if(email_code.equals("1")&&name_code.equals("1")){
					pup_tv.setText(getString(R.string.more_approve_pass));
				}else if(email_code.equals("1")){
					pup_tv.setText(email_msg);
				}else if(name_code.equals("1")){
					pup_tv.setText(name_msg);
				}
				//点击弹出
				popupMenu.showAsDropDown(action_bar,0,0);
				//关闭
				popupMenuClose();
			}
		}
		//修改密码
		if(requestCode==BaseParam.ACT_FORRESULT_REQUESTCODE_TOAMEND
				&&resultCode==BaseParam.ACT_FORRESULT_RESULTCODE_FROMAMEND){//结果吗一致，代表成功
			// A password change carries no extra data; under the same busy check the popup just
			// shows more_pwd_pass.
			if(!popupMenu.isShowing()){
				pup_tv.setText(getString(R.string.more_pwd_pass));
				//点击弹出
				popupMenu.showAsDropDown(action_bar,0,0);
				//关闭
				popupMenuClose();
			}
		}
	}
	
	/**
	 * 关闭弹出
	 */
	Handler iniTime=new Handler(){
		// The Handler is created with the activity on the main thread, so this runs there even
		// though the Timer fires on its own thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The check makes a late message harmless when the popup was already closed by a
			// touch.
			if(popupMenu.isShowing()){
				popupMenu.dismiss();
			}
		};
	};
	private void popupMenuClose(){
		// Each call starts a new Timer whose task fires once after 3000 ms and only posts message
		// 0; the dismiss itself happens in iniTime.
		Timer tPrevent = new Timer ();
		tPrevent.schedule (new TimerTask(){
			@Override
			public void run () {
				iniTime.sendEmptyMessage(0);
			}
		}, 3000);
	}
}
