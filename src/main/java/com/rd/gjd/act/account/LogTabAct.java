/*
 * Hosts the fund, recharge and withdrawal record screens as three tabs, plus a popup menu opened
 * from the action-bar title to switch between them. onCreate registers the activity with
 * ExitAppUtils and CrashHandler, then builds the bar, then the popup, which creates listItems, and
 * only then sets the title, marks row 0 and adds the tabs. listItems holds one map per row with an
 * info label and a status that is "1" for the selected row and "0" for the rest. Picking a popup
 * row marks it, switches tab and title and closes the popup, and any tab change also updates the
 * title from listItems.
 */
package com.rd.gjd.act.account;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.rd.gjd.R;
import com.rd.gjd.adapter.PopupRecordAdapter;
import com.rd.gjd.view.CrashHandler;
import com.rd.gjd.view.ExitAppUtils;
import com.zenrelor.vo.BaseParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//资金、充值、提现记录的标签页(包含以上3个)

public class LogTabAct extends TabActivity {
	private TabHost tabHost;
	private Intent balanceIntent, rechangeIntent, withdrawIntent;
	private TextView tv_Barname;
	private Context context = this;

	// 弹出菜单相关
	private PopupWindow popupMenu;
	/**
	 * Measured title size, reused as the offset when the popup drops down under the title.
	 */
	private int measuredWidth, measuredHeight;
	private ListView popupMenuList;
	/**
	 * Shared by the popup adapter, changePopItem and the tab listener; the code treats row i and
	 * tab i as the same screen.
	 */
	private List<Map<String, Object>> listItems;
	private PopupRecordAdapter listViewAdapter;
	private TextView finishTv;

	// 应用管理
	private ExitAppUtils exitAppUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_act_log);
		// 应用管理
		exitAppUtils = ExitAppUtils.getInstance();
		// 添加Activity到容器中
		exitAppUtils.addActivity(this);
		// 创建CrashHandler
		CrashHandler crash = CrashHandler.getInstance();
		// 注册crash
		crash.setCustomCrashHanler(getApplication());

		initBarView();
		initPopupwindow();
		// Needs initPopupwindow to have run already, because listItems is first assigned there.
		tv_Barname.setText(listItems.get(0).get("info").toString());
		changePopItem(0);

		setupIntent();
	}

	private void initBarView() {
		ImageView btn_left = (ImageView) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_left = (TextView) findViewById(R.id.actionbar_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(getString(R.string.act_return));
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_Barname = (TextView) findViewById(R.id.actionbar_tv_name);
		tv_Barname.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.arrow_log_pup), null);
		tv_Barname.setCompoundDrawablePadding(10);

		// The measure runs before the setText below, so the stored size comes from whatever text
		// and drawable the view holds at this point.
		tv_Barname.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tv_Barname.setText(getString(BaseParam.pup_loglist[0]));
		measuredWidth = tv_Barname.getMeasuredWidth();
		measuredHeight = tv_Barname.getMeasuredHeight();
		tv_Barname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popupMenu.isShowing()) {
					// Shifts the popup right by the full title width and down by a third of its
					// height, so a 200 by 60 title gives offsets of 200 and 20.
					popupMenu.showAsDropDown(tv_Barname, measuredWidth,
							measuredHeight / 3);
				}
			}
		});
	}

	// 准备观察数据的Intent
	private void prepareIntent() {
		balanceIntent = new Intent(LogTabAct.this, TotalAssetsAct.class);
		rechangeIntent = new Intent(LogTabAct.this, RechargeRecordAct.class);
		withdrawIntent = new Intent(LogTabAct.this, WithdrawalRecordAct.class);

	}

	// 设置标签页
	private void setupIntent() {
		prepareIntent();
		tabHost = getTabHost();
		tabHost.setup();

		TabHost.TabSpec fundTab = tabHost
				.newTabSpec(getString(R.string.fragment_fund))
				.setIndicator(getString(R.string.fragment_fund))
				.setContent(balanceIntent);

		TabHost.TabSpec recheageTab = tabHost
				.newTabSpec(getString(R.string.fragment_recheage))
				.setIndicator(getString(R.string.fragment_recheage))
				.setContent(rechangeIntent);

		TabHost.TabSpec withdrawTab = tabHost
				.newTabSpec(getString(R.string.fragment_withdraw))
				.setIndicator(getString(R.string.fragment_withdraw))
				.setContent(withdrawIntent);

		tabHost.addTab(fundTab);
		tabHost.addTab(recheageTab);
		tabHost.addTab(withdrawTab);

		// The title follows every tab change, including the setCurrentTab call made from the
		// popup.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				tv_Barname.setText(listItems.get(tabHost.getCurrentTab())
						.get("info").toString());
			}
		});
		tabHost.setCurrentTab(0);
	}

	private void initPopupwindow() {
		View view = LayoutInflater.from(LogTabAct.this).inflate(
				R.layout.popupmenu_log, null);
		finishTv = (TextView) view.findViewById(R.id.popup_tv_finish);
		popupMenuList = (ListView) view.findViewById(R.id.popupmenuList);

		listItems = getListItems();
		listViewAdapter = new PopupRecordAdapter(this, listItems);
		popupMenuList.setAdapter(listViewAdapter);
		popupMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				changePopItem(position);
				// The tab switch, title change and dismiss run in a posted task after a 300 ms
				// pause, not inside the click callback.
				popupMenuList.post(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
							// The popup row position is used directly as the tab index.
							tabHost.setCurrentTab(position);
							tv_Barname.setText(getResources().getStringArray(
									R.array.account_log)[position]);
							popupMenu.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		// The popup fills the screen, and with a background drawable and outside touch enabled, a
		// touch outside its content dismisses it.
		popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupMenu.setFocusable(true); // 设置PopupWindow可获得焦点
		popupMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_black));
		popupMenu.setOutsideTouchable(true);

		finishTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
			}
		});
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Reads the first three account_log entries, so that array needs at least three items or
		// the index throws.
		for (int i = 0; i < 3; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("info", getResources().getStringArray(R.array.account_log)[i]);
			map.put("status", "0");
			listItems.add(map);
		}
		return listItems;
	}

	/**
	 * Exactly one row gets status "1": position 2 of three rows gives "0", "0", "1", and a
	 * position outside the list leaves every row at "0".
	 */
	private void changePopItem(int position) {
		for (int i = 0; i < listItems.size(); i++) {
			if (i == position) {
				listItems.get(i).put("status", "1");
			} else {
				listItems.get(i).put("status", "0");
			}
		}
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 应用管理中取消Activity的管理
		exitAppUtils.delActivity(this);
	}
}
