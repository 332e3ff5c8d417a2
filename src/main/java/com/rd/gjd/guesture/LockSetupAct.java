/*
 * Records a new gesture in two passes and saves it only when the second drawing equals the first.
 * The step field drives updateView: onPatternDetected stores the first drawing and moves to
 * STEP_2, then compares the second drawing and moves to STEP_3. A match writes the gesture under
 * "lock_key_" plus the user id, sets has_key and istop, and shows a toast. It then opens MainAct
 * or returns BACK_GUESTURE to the caller. choosePattern also feeds the small 3x3 preview.
 */
package com.rd.gjd.guesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.gjd.R;
import com.rd.gjd.act.MainAct;
import com.rd.gjd.custom.MyActivity;
import com.rd.gjd.custom.MyApplication;
import com.rd.gjd.guesture.LockPatternView.Cell;
import com.rd.gjd.guesture.LockPatternView.OnPatternListener;
import com.zenrelor.vo.BaseParam;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class LockSetupAct extends MyActivity implements OnPatternListener, OnClickListener {

	private static final int STEP_1 = 1; 	// 第一步，绘制手势
	private static final int STEP_2 = 2; 	// 第二步，再次绘制手势
	private static final int STEP_3 = 3; 	// 第三步，绘制成功/失败
	private int step;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context = this;
	private MyApplication myApp;
	private LockPatternView lockPatternView;
	private TextView tv_hint, tv_again, tv_barname;
	private LinearLayout ll_small;
	private ImageView iv_return;
	private ImageView[] pointers = new ImageView[9];
	private Toast toast;
	/**
	 * An empty list means no first drawing has been taken yet; onPatternDetected relies on this to
	 * tell the two passes apart.
	 */
	private List<LockPatternView.Cell> choosePattern = new ArrayList<LockPatternView.Cell>();
	/**
	 * True only when the second drawing equalled the first; STEP_3 reads it to choose between
	 * saving and asking again.
	 */
	private boolean confirm = false;
	/**
	 * Set to "ss" by LockAct's onActivityResult; it makes a successful save go straight to
	 * MainAct.
	 */
	private String shoushi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lock_setup);
		shoushi = getIntent().getStringExtra("shoushi");
		preferences = getSharedPreferences(BaseParam.APP, MODE_PRIVATE);
		editor = preferences.edit();
		myApp = (MyApplication) getApplication();
		
		// smallView must fill pointers before initView, because initView calls updateView, which
		// loops over pointers in changeSmall.
		smallView();
		
		initView();
		initToast();
	}

	private void initView() {
		tv_hint = (TextView) findViewById(R.id.lock_setup_hint);
		tv_again = (TextView) findViewById(R.id.lock_setup_again);
		tv_again.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "again" link discards the first drawing by going back to STEP_1.
				step = STEP_1;
				updateView();
			}
		});
		lockPatternView = (LockPatternView) findViewById(R.id.lock_setup_pattern);
		lockPatternView.setOnPatternListener(this);
		lockPatternView.setLineColor( getResources().getColor(R.color.line_color));
		step = STEP_1;
		updateView();
	}

	/**
	 * 更新视图
	 */
	private void updateView() {
		switch (step) {
		case STEP_1:
			// Clearing the first drawing and confirm makes the next accepted pattern count as a
			// first drawing again.
			choosePattern.clear();
			confirm = false;
			tv_hint.setText(R.string.lockpattern_recording_incorrect_start);
			tv_hint.setTextColor(getResources().getColor( R.color.gesture_text_black));
			tv_again.setVisibility(View.INVISIBLE);
			changeSmall();
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_2:
			tv_hint.setText(R.string.lockpattern_recording_incorrect_again);
			tv_hint.setTextColor(getResources().getColor( R.color.gesture_text_black));
			tv_again.setVisibility(View.VISIBLE);
			// Shows the first drawing in the preview while the user redraws it.
			changeSmall();
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_3:
			if (confirm) {
				// The pattern is serialised by LockPatternUtils under the key LockAct reads back
				// for the same user id.
				editor.putString("lock_key_" + BaseParam.UID, LockPatternUtils.patternToString(choosePattern));
				editor.putBoolean("has_key", true);
				editor.putBoolean("istop", true);
				editor.commit();
				toast.show();
				if ("ss".equals(shoushi)) {
					startActivity(new Intent(context,MainAct.class));
				} else {
					// Without "ss", the caller receives BACK_GUESTURE as the result code.
					setResult(BaseParam.BACK_GUESTURE);
				}
				finish();
			} else {
				// On a mismatch the first drawing is kept and the step stays at STEP_3, so each
				// new drawing is compared with it again until the "again" link resets.
				tv_hint.setText(R.string.lockpattern_recording_incorrect_again_wrong);
				tv_hint.setTextColor(getResources().getColor(R.color.app_white));
				tv_again.setVisibility(View.VISIBLE);
				lockPatternView.clearPattern();
				lockPatternView.enableInput();
			}
			break;
		}
	}

	private void initToast() {
		LayoutInflater inflater = getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.toast_gesture_finish, null);
		TextView tv = (TextView) toastRoot.findViewById(R.id.toast_tv);
		tv.setText(R.string.lockpattern_recording_incorrect_finish);
		tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.toast_gesture_finish_ture), null, null, null);
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toastRoot);
		toast.setDuration(3000);
	}
	
	/**
	 * Adds three horizontal rows of three dots to lock_setup_small, storing each dot at index row
	 * * 3 + column.
	 */
	private void smallView() {
		ll_small = (LinearLayout) findViewById(R.id.lock_setup_small);
		for(int i = 0; i < 3; i++) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			for(int j = 0; j < 3; j++) {
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setPadding(4, 4, 4, 4);
				iv.setImageDrawable(getResources().getDrawable(R.drawable.lock_small_default));
				ll.addView(iv);
				pointers[i * 3 + j] = iv;
			}
			ll_small.addView(ll);
		}
	}
	
	/**
	 * Resets all nine dots, then highlights the cells of choosePattern, so an empty list shows a
	 * blank preview.
	 */
	private void changeSmall() {
		for(ImageView iv : pointers) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.lock_small_default));
		}
		for(LockPatternView.Cell cell : choosePattern) {
			pointers[cell.getRow() * 3 + cell.getColumn()].setImageDrawable(getResources().getDrawable(R.drawable.lock_small_bule));
		}
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		// Patterns under 4 cells are rejected without changing the step or the saved first
		// drawing.
		if (pattern.size() < 4) {
			System.out.println("kkkkkkkkkkkkkkkkkk"+pattern.size());
			tv_hint.setText(getResources().getString(R.string.lockpattern_recording_incorrect_too_short));
			tv_hint.setTextColor(getResources().getColor(R.color.app_white));
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			lockPatternView.clearPattern();
		} else {
			// For example, a 5-cell first drawing is saved here and the step moves to STEP_2.
			// Drawing the same 5 cells in the same order then sets confirm and saves the gesture,
			// while any other drawing leads to the mismatch message.
			if (choosePattern.size() == 0) {
				choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
				step = STEP_2;
				updateView();
			} else {
				if (choosePattern.equals(pattern)) {
					confirm = true;
				} else {
					confirm = false;
				}
				step = STEP_3;
				updateView();
			}
		}
		
	}

	@Override
	public void onClick(View v) {

	}

}
