/*
 * Holds shared constants and a few mutable globals read across screens; the constants are plain
 * literals, while the non-final statics start empty or zero until application code assigns them.
 */
package com.zenrelor.vo;

import com.rd.gjd.R;

/**
 * 全局常量: preference keys, intent extra keys, request/result codes, request paths (relative to
 * HttpApi.getUrl's base) and a few values the app fills in at start.
 */
public class BaseParam {

	/** SharedPreferences 文件名 */
	public static final String APP = "gjd";

	public static final String PREFERENCES_OAUTH_TOKEN = "oauth_token";
	public static final String PREFERENCES_REFRESH_OKEN = "refresh_token";
	public static final String PREFERENCES_EXPIRES_IN = "expires_in";
	public static final String PREFERENCES_UID = "uid";
	/** Also the extra keys of RegisterAct's result for LoginAct. */
	public static final String PREFERENCES_NAME = "name";
	public static final String PREFERENCES_PWD = "pwd";
	/** Gesture attempts left (int, 5 when unset). */
	public static final String PREFERENCES_TIMES = "times";

	public static final String ACT_INTENT_PARAM_PROUCTID = "prouctId";
	public static final String ACT_INTENT_PARAM_NOTICID = "noticId";
	/** InvestResult reads the same extra as the literal "product". */
	public static final String ACT_INTENT_PARAM_PRODUCT = "product";
	public static final String ACT_INTENT_PARAM_URL = "url";
	public static final String ACT_INTENT_PARAM_BARNAME = "barname";
	public static final String ACT_INTENT_PARAM_EMAIL_CODE = "email_code";
	public static final String ACT_INTENT_PARAM_EMAIL_MSG = "email_msg";
	public static final String ACT_INTENT_PARAM_NAME_CODE = "name_code";
	public static final String ACT_INTENT_PARAM_NAME_MSG = "name_msg";

	/**
	 * Each result code is its request code plus 100 (101 to 201 up to 104 to 204), so pairs can be
	 * matched at a glance.
	 */
	public static final int ACT_FORRESULT_REQUESTCODE_TOREGISTER = 101;
	public static final int ACT_FORRESULT_REQUESTCODE_TOAMEND = 102;
	public static final int ACT_FORRESULT_REQUESTCODE_TOAPPORVE = 103;
	public static final int ACT_FORRESULT_RESULTCODE_FROMREGISTER = 201;
	public static final int ACT_FORRESULT_RESULTCODE_FROMAMEND = 202;
	public static final int ACT_FORRESULT_RESULTCODE_FROMAPPORVE = 203;
	public static final int REQUESTCODE_TOINVEST = 104;
	public static final int RESULTCODE_FROMINVEST = 204;
	/** Same code as LockSetupAct's result once a gesture is set. */
	public static final int BACK_GUESTURE = 4;

	/**
	 * Paths are grouped by their first segment: oauth for sign-up, invest for bank cards and
	 * authorization, sitelog for record lists.
	 */
	public static final String URL_PHONE_CODE = "oauth/phonecode.html";
	public static final String URL_REGISTER = "oauth/register.html";
	public static final String URL_INIT_ADD_BANK = "invest/initaddbank.html";
	public static final String URL_ADD_BANK = "invest/addbank.html";
	public static final String URL_RechargeRecord = "sitelog/rechargelist.html";
	public static final String URL_WITHDRAWAL = "sitelog/cashlist.html";
	public static final String URL_INVESTMENTRECORD = "sitelog/investlist.html";
	public static final String URL_INVESTMENTRECORD1 = "sitelog/tenderlist.html";
	public static final String Shuangqian_TO_INVEST = "invest/toauthorize.html";

	/** 当前登录用户 uid ("" when logged out) */
	public static String UID = "";
	/**
	 * Empty until set at start; CrashHandler writes whatever value it holds at crash time.
	 */
	public static String versionName = "";
	/** 屏幕宽高 (px), set by MyApplication */
	public static int mWinwidth;
	public static int mWinheight;

	/** true: record screens read bundled asset JSON instead of the server's answer. */
	public static final boolean localData = false;

	/** LogTabAct 标题: one string per tab, in tab order. */
	public static int[] pup_loglist = { R.string.fragment_fund, R.string.fragment_recheage,
			R.string.fragment_withdraw };
}
