/*
 * Stores one gesture pattern per user in shared preferences. patternToString turns the ordered
 * cells into a digit string, saveLockPattern writes that string under a key built from
 * BaseParam.UID, and checkPattern compares a drawn pattern's string with the stored one. The key
 * is rebuilt on each call, so after BaseParam.UID changes every call acts on the new user's entry.
 */
package com.rd.gjd.guesture;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrelor.vo.BaseParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves and checks the gesture pattern of the current user. It keeps the pattern where the lock
 * screens read and write it themselves: in the BaseParam.APP preferences under "lock_key_" plus
 * BaseParam.UID, as the string of patternToString.
 */
public class LockPatternUtils {

	private final SharedPreferences preferences;

	public LockPatternUtils(Context context) {
		preferences = context.getSharedPreferences(BaseParam.APP, 0);
	}

	private static String key() {
		// Reads BaseParam.UID on every call; it is never cached.
		return "lock_key_" + BaseParam.UID;
	}

	/**
	 * One digit per cell, row * 3 + column, in drawing order. Example: the top row drawn from
	 * left to right gives "012". A null pattern gives "".
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(pattern.size());
		for (LockPatternView.Cell cell : pattern) {
			// Gives the digits 0 to 8 for the nine cells; for example, row 2 column 1 gives '0' +
			// 7 = '7'.
			sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
		}
		return sb.toString();
	}

	/** The reverse of patternToString. A null string gives an empty pattern. */
	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
		if (string == null) {
			return result;
		}
		for (int i = 0; i < string.length(); i++) {
			// For example, '5' gives index 5, so row 5/3 = 1 and column 5%3 = 2. Any character
			// outside '0' to '8' yields a row or column out of range, which Cell.of rejects with
			// IllegalArgumentException.
			int index = string.charAt(i) - '0';
			result.add(LockPatternView.Cell.of(index / 3, index % 3));
		}
		return result;
	}

	/**
	 * Compares with the saved pattern: 1 when it matches (same cells in the same order), 0 when it
	 * does not, -1 when no pattern is saved for the current user.
	 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = preferences.getString(key(), null);
		// An empty stored string counts as no pattern, the same as a missing key.
		if (saved == null || saved.length() == 0) {
			return -1;
		}
		// Order matters because strings are compared, so "012" does not match "210". A null drawn
		// pattern becomes "" and returns 0 when a pattern is saved.
		return saved.equals(patternToString(pattern)) ? 1 : 0;
	}

	/** Saves the pattern for the current user; null (or an empty pattern) removes it. */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		SharedPreferences.Editor editor = preferences.edit();
		if (pattern == null || pattern.isEmpty()) {
			editor.remove(key());
		} else {
			editor.putString(key(), patternToString(pattern));
		}
		// commit writes synchronously, so a checkPattern right afterwards sees the change.
		editor.commit();
	}

	/** Removes the current user's saved pattern. */
	public void clearLock() {
		saveLockPattern(null);
	}
}
