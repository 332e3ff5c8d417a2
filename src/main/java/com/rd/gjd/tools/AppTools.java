/*
 * Stateless static helpers. Validators return false on null instead of throwing, and every number
 * read from text goes through toNumber, which maps anything unparseable to 0. All date helpers go
 * through format with seconds since the epoch. The image helpers build on HttpApi.download, and
 * getHttpDrawableAndSave wraps getHttpBitmapAndSave.
 */
package com.rd.gjd.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类: input checks, toasts and debug log, money/date formatting, the interest calculator and
 * image download to a cache file.
 */
public class AppTools {

	private static final String TAG = "AppTools";

	/** 手机号: 11 digits starting with 1 */
	private static final String PHONE = "^1\\d{10}$";
	/** 金额: digits with at most two decimals */
	private static final String MONEY = "^\\d+(\\.\\d{1,2})?$";
	/** 交易密码: 8-16 letters, digits or .~!@#$%^&*?, not all of one kind (the rule Paypwdcard uses) */
	private static final String PAY_PWD = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![.~!@#$%^&*?]+$)[a-zA-Z0-9.~!@#$%^&*?]{8,16}$";

	// ===== checks =====

	public static boolean checkStringNoNull(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as no connection.
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo is null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** true when the object has the key with a non-null value */
	public static boolean checkJson(JSONObject json, String key) {
		// has alone is true for a key holding JSON null, so isNull is needed to reject that case.
		return json != null && json.has(key) && !json.isNull(key);
	}

	public static boolean checkPoint(String money) {
		// matches must cover the whole string: "12.5" passes, while "12.555", ".5" and "1,000"
		// fail.
		return money != null && money.matches(MONEY);
	}

	public static boolean checkPwd2(String pwd) {
		return pwd != null && pwd.matches(PAY_PWD);
	}

	public static boolean chekPhone(String phone) {
		return phone != null && phone.matches(PHONE);
	}

	// ===== messages =====

	public static void getToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void debug(String tag, String msg) {
		// String.valueOf logs a null message as the text null instead of passing null on.
		Log.d(tag, String.valueOf(msg));
	}

	// ===== formatting =====

	/** One-way digest (MD5, lower-case hex) of what is kept locally. */
	public static String encryption(String str) {
		if (str == null) {
			return "";
		}
		try {
			// UTF-8 bytes make the digest independent of the platform charset. Java platforms must
			// provide both MD5 and UTF-8, so the checked exceptions below become unchecked.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 and padding to two digits keeps the output at 32 hex
				// characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps the first and last character: "abcdef" -> "a****f". */
	public static String hideMiddleChar(String str) {
		return hideMiddleChar(str, 1, 1);
	}

	/**
	 * Keeps front characters at the start and end at the end and puts one '*' for each character
	 * between: ("13812345678", 3, 4) -> "138****5678". A string too short for both ends keeps only
	 * its first half.
	 */
	public static String hideMiddleChar(String str, int front, int end) {
		if (str == null) {
			return "";
		}
		int n = str.length();
		// ("ab", 1, 1): since 2 <= 2, front becomes 1 and end becomes 0, giving "a*". Without this
		// step the two kept ends could overlap or run past the string.
		if (n <= front + end) {
			front = n / 2;
			end = 0;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, front));
		for (int i = front; i < n - end; i++) {
			sb.append('*');
		}
		sb.append(str.substring(n - end));
		return sb.toString();
	}

	/** 金额, two decimals with thousands separators: "12345.6" -> "12,345.60". */
	public static String textMoney(String money) {
		// toMoney strips commas and yields 0 for null or unreadable text, so "abc" formats as
		// "0.00".
		return new DecimalFormat("#,##0.00").format(toMoney(money));
	}

	/** 金额 without trailing zero decimals: "100000.00" -> "100,000", "2500.5" -> "2,500.5". */
	public static String textMoney1(String money) {
		return new DecimalFormat("#,##0.##").format(toMoney(money));
	}

	/** Makes a typed amount parseable: "" -> "0", ".5" -> "0.5", "5." -> "5.0", "1,000" -> "1000". */
	public static String piontTo0(String money) {
		// Only commas and outer spaces are removed; any other stray characters pass through for
		// the caller's own check.
		String s = money == null ? "" : money.replace(",", "").trim();
		if (s.length() == 0) {
			return "0";
		}
		if (s.startsWith(".")) {
			s = "0" + s;
		}
		if (s.endsWith(".")) {
			s = s + "0";
		}
		return s;
	}

	/**
	 * 预期收益: interest on money at apr percent a year, plus award (an amount).
	 * isDay: time is days, simple interest over 365 days. Otherwise time is months at apr/12 a
	 * month and type is the repayment style: 0 equal monthly instalments (等额本息), 1 equal
	 * principal (等额本金), 2 monthly interest with principal at the end and 3 all at the end (both
	 * simple interest; so is any other type). Rounded to cents; an unreadable number counts as 0.
	 */
	public static double calculate(String apr, String time, String money, int type, boolean isDay,
			double award) {
		// apr is a percentage, so "12" gives 0.12 a year.
		double rate = toNumber(apr) / 100;
		double n = toNumber(time);
		double p = toNumber(money);
		double interest;
		if (isDay) {
			// 10000 at 12% for 30 days gives 10000*0.12/365*30 ≈ 98.63.
			interest = p * rate / 365 * n;
		} else {
			double r = rate / 12;
			// Requiring r > 0 and n > 0 keeps f - 1 from being zero. A zero rate or zero term
			// falls through to the simple branch, which then yields 0.
			if (type == 0 && r > 0 && n > 0) {
				double f = Math.pow(1 + r, n);
				// The instalment p·r·f/(f−1) times n months, minus the principal. For 12000 at 12%
				// over 12 months, r is 0.01, the instalment is ≈ 1066.19 and the interest is ≈
				// 794.28.
				interest = p * r * f / (f - 1) * n - p;
			} else if (type == 1) {
				// Interest falls month by month as principal is repaid. 12000 at 1% a month over
				// 12 months gives 12000*0.01*13/2 = 780.
				interest = p * r * (n + 1) / 2;
			} else {
				interest = p * r * n;
			}
		}
		// The award is added before rounding. BigDecimal takes the exact binary value of the
		// double and then rounds HALF_UP to cents.
		return new BigDecimal(interest + award).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	// ===== dates (unix seconds) =====

	/** 2015-06-01 */
	public static String timestampToDate1(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 2015年06月01日 */
	public static String timestampToDate4(long time) {
		return format("yyyy年MM月dd日", time);
	}

	/** 2015-06-01 10:20 */
	public static String timestampToDate7(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** year, 2015 */
	public static String timestampToDate9(long time) {
		return format("yyyy", time);
	}

	/** month, 06 */
	public static String timestampToDate10(long time) {
		return format("MM", time);
	}

	/** 2015-06-01 10:20:30 */
	public static String timestampToDate11(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	// ===== files and downloads =====

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean checkFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Downloads the image (HttpApi.getUrl resolves the address) and, when save is set, also
	 * writes the bytes to path. A failed save is logged and the image still returned; null when
	 * the bytes are no image.
	 */
	public static Bitmap getHttpBitmapAndSave(String url, String path, boolean save)
			throws IOException {
		// The whole body is read into memory. Network failures and non-2xx statuses propagate as
		// IOException before anything is saved.
		byte[] data = HttpApi.download(url);
		if (save) {
			try {
				File file = new File(path);
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					// The result of mkdirs is not checked; a folder that still does not exist
					// shows up as a FileOutputStream failure, which the catch below logs.
					dir.mkdirs();
				}
				OutputStream os = new FileOutputStream(file);
				try {
					os.write(data);
				} finally {
					os.close();
				}
			} catch (IOException e) {
				debug(TAG, "not saved " + path + ": " + e);
			}
		}
		// decodeByteArray yields null for bytes that are not a supported image, even if they were
		// already saved.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getHttpDrawableAndSave(String url, String path, boolean save)
			throws IOException {
		Bitmap bitmap = getHttpBitmapAndSave(url, path, save);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	private static String format(String pattern, long seconds) {
		// Seconds are multiplied by 1000 for Date's milliseconds. Each call builds its own
		// SimpleDateFormat, a class that is not thread-safe, so callers on any thread share
		// nothing. The time zone is the device default.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
	}

	private static double toMoney(String money) {
		return toNumber(money == null ? null : money.replace(",", ""));
	}

	private static double toNumber(String s) {
		try {
			// Bad text throws NumberFormatException and a null s throws NullPointerException at
			// trim. Both are RuntimeExceptions, so both give 0.
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
