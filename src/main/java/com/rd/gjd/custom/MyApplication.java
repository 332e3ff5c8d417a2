/*
 * Holds app-wide state for the screens. On start it stores the display size and version name in
 * BaseParam statics. When the preferences hold an OAuth token and has_key is true, it rebuilds the
 * signed-in user's UseInfoVo and sets isLand. Screens read and set the user info, the main tab and
 * the TabHost through it. runTime starts a shared one-second Timer whose ticks are posted to
 * iniTime, which counts seconds and writes istop; stopTime writes istop and LOCKTIME and resets
 * the count. closeApp finishes every non-null screen in the shared list.
 */
package com.rd.gjd.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TabHost;

import com.rd.gjd.act.MainAct;
import com.rd.gjd.tools.AppTools;
import com.zenrelor.vo.BaseParam;
import com.zenrelor.vo.RealInfoParam;
import com.zenrelor.vo.UseInfoVo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application {

	/**
	 * Null until onCreate restores a saved session or a screen sets it; GuestureInAct sets it back
	 * to null when it drops the session.
	 */
	private UseInfoVo useInfoVo = null;
	public Activity loginAct = null;
	public Boolean isLand = false;
	private SharedPreferences.Editor editor;
	private MainAct mianTab;
	private SharedPreferences  preferences;
	private TabHost tabHost = null;
	/**
	 * One timer for the app's whole life. isRun keeps runTime from scheduling more than one task
	 * on it, and isStart decides whether a tick adds to time.
	 */
	Timer timer = new Timer();
	private int time = 0;
	private boolean isStart = false;
	private boolean isRun = false;
	// The open screens: those that add themselves to MyActivity's list (every MyActivity, and MainAct).
	private static List<Activity> activityList = MyActivity.activityList;
			
	public UseInfoVo getUseInfoVo() {
		return useInfoVo;
	}

	public void setUseInfoVo(UseInfoVo useInfoVo) {
		this.useInfoVo = useInfoVo;
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		getWinheight();
		PackageManager manager = this.getPackageManager(); 
		try {
			PackageInfo packInfo = manager.getPackageInfo(this.getPackageName(),0); 
			BaseParam.versionName=packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		preferences = getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
		editor = preferences.edit();
		String oauth_token = preferences.getString(BaseParam.PREFERENCES_OAUTH_TOKEN, "");
		boolean has_key=preferences.getBoolean("has_key", false);
		// A token alone does not restore the session: a gesture pattern must also have been
		// confirmed, which the gesture screens record as has_key true.
		if(AppTools.checkStringNoNull(oauth_token) && has_key==true){
			UseInfoVo useInfoVo = new UseInfoVo();
			useInfoVo.setOauth_token(oauth_token);
			useInfoVo.setRefresh_token(preferences.getString(BaseParam.PREFERENCES_REFRESH_OKEN, ""));
			useInfoVo.setExpires_in(preferences.getString(BaseParam.PREFERENCES_EXPIRES_IN, ""));
			useInfoVo.setUid(preferences.getString(BaseParam.PREFERENCES_UID, ""));
			this.setUseInfoVo(useInfoVo);
			BaseParam.UID=preferences.getString(BaseParam.PREFERENCES_UID, "");
			isLand = true;
		}
		
		
		
	}
	
	
	
    @SuppressWarnings("deprecation")
	private void getWinheight() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
    	BaseParam.mWinheight = wm.getDefaultDisplay().getHeight();
    	BaseParam.mWinwidth=wm.getDefaultDisplay().getWidth();
    	System.out.println("mWinwidth>>"+wm.getDefaultDisplay().getWidth());
	}


	/*添加用户信息*/
	public void addUseInfo(RealInfoParam realInfo){
		// useInfoVo must already be set, by onCreate or setUseInfoVo, or these calls throw
		// NullPointerException.
		this.useInfoVo.setCard_id(realInfo.getCard_id());
		this.useInfoVo.setEmail(realInfo.getEmail());
		this.useInfoVo.setEmail_status(realInfo.getEmail_status());
		this.useInfoVo.setName_status(realInfo.getName_status());
		this.useInfoVo.setPhone(realInfo.getPhone());
		this.useInfoVo.setPhone_status(realInfo.getPhone_status());
		this.useInfoVo.setRealname(realInfo.getRealname());
		this.useInfoVo.setUsername(realInfo.getUsername());
	}

	public void setMianTab(MainAct mianTab) {
		this.mianTab = mianTab;
	}
	
	public TabHost  getTabHost() {
		return tabHost;
	}
	
	public void setTabHost(TabHost tabHost){
		this.tabHost = tabHost;
	}
	
	
    public MainAct getMianTab() {
		return mianTab;
	}
    
   /**
    * Created with the main thread's looper, so ticks sent from the Timer's own thread change time
    * and isStart on the main thread.
    */
   private Handler iniTime = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(isStart){
    			time += 1;
    			// Once time passes 5, a tick clears isStart, so counting stops at 6. runTime does
    			// not reset time, so each later runTime call lets one more tick through, and istop
    			// turns false only when time reaches exactly 300.
    			if(time == 300){
    				editor.putBoolean("istop", false);
    				editor.commit();
    				time = 0;
    				isStart = false;
    				System.gc();
    			}else{
    				if(time > 5){
    					isStart = false;
    				}
    			}
    		}
    	};
    };


	public void runTime(){
		this.isStart = true;
		if(!isRun){
			// The first tick comes after 1000 ms and then one every 1000 ms; nothing in this class
			// cancels the task.
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					iniTime.sendEmptyMessage(0);
				}	
			}, 1000, 1000);
		}
		
		this.isRun =true;
	}
	
	public void stopTime(){
		editor.putBoolean("istop", true);
		// Lock moment in whole seconds since the epoch.
		editor.putLong("LOCKTIME", System.currentTimeMillis()/1000);
		editor.commit();
		isStart = false;
		time = 0;
	}
	public static void closeApp() {
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i) != null)
				activityList.get(i).finish();
		}
	}
}
