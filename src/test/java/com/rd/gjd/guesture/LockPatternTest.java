/*
 * Checks two pieces the lock screens share. LockPatternUtils turns a pattern into a digit string
 * and back, and saves, checks and clears it in preferences under a key built from BaseParam.UID.
 * LockPatternView reports the cells a finger passes to its listener, including a middle cell that
 * a move jumps over. Because it runs under the plain Robolectric runner rather than AppTestBase,
 * it sets the UID itself.
 */
package com.rd.gjd.guesture;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelor.vo.BaseParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pattern string the lock screens store, and the grid reporting the cells a finger passes. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {

	@Test
	public void patternStringIsSavedWhereLockScreensReadItAndChecked() {
		Context app = RuntimeEnvironment.getApplication();
		// Sets which per-user key is used; with "7" the pattern goes under lock_key_7.
		BaseParam.UID = "7";
		List<LockPatternView.Cell> z = LockPatternUtils.stringToPattern("0125");
		// Digit 1 is row 0, column 1; digit 5 at index 3 is row 1, column 2.
		assertEquals(1, z.get(1).getColumn());
		assertEquals(1, z.get(3).getRow());
		assertEquals("0125", LockPatternUtils.patternToString(z));

		LockPatternUtils utils = new LockPatternUtils(app);
		// Before anything is saved, checkPattern answers -1 and not 0.
		assertEquals(-1, utils.checkPattern(z));
		utils.saveLockPattern(z);
		// LockAct and LockSetupAct use this key and string themselves.
		assertEquals("0125", app.getSharedPreferences(BaseParam.APP, 0).getString("lock_key_7", null));
		assertEquals(1, utils.checkPattern(LockPatternUtils.stringToPattern("0125")));
		// "2105" uses the same cells in another order and still answers 0, so order counts.
		assertEquals(0, utils.checkPattern(LockPatternUtils.stringToPattern("2105")));
		utils.clearLock();
		// After clearLock the check is back to -1, the same as never saved.
		assertEquals(-1, utils.checkPattern(z));
	}

	@Test
	public void touchesReportCellsAndSkippedMiddleCell() {
		LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
		// Measured and laid out at exactly 300 by 300, so each cell is 100 px and centres fall at
		// 50, 150 and 250.
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		final List<String> events = new ArrayList<String>();
		view.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
				events.add("start");
			}

			public void onPatternCleared() {
				events.add("cleared");
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> p) {
				events.add("+" + p.size());
			}

			public void onPatternDetected(List<LockPatternView.Cell> p) {
				events.add("done " + LockPatternUtils.patternToString(p));
			}
		});

		// Cell centres of a 300 px grid are at 50, 150 and 250: (0,0) -> (0,2) passes (0,1).
		draw(view, 50, 50, 250, 50, 250, 150);
		assertEquals("[start, +1, +2, +3, +4, done 0125]", events.toString());

		// The detected pattern stays until the host clears it.
		draw(view, 150, 150, 150, 250);
		// The second drawing adds no events while the first pattern is still shown.
		assertEquals(6, events.size());
		view.clearPattern();
		// The DOWN at (5, 5) lies outside every cell's hit area, so the pattern is made of (2,1) =
		// 7 and (2,2) = 8 only.
		draw(view, 5, 5, 150, 250, 250, 250);
		assertEquals("[cleared, start, +1, +2, done 78]", events.subList(6, events.size()).toString());
	}

	/** DOWN at the first point, MOVE through the rest, UP at the last. */
	private static void draw(View v, float... xy) {
		long t = 0;
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			// t grows before each MOVE, so times run 0, 10, 20 and the UP follows 10 ms after the
			// last one.
			v.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}
}
