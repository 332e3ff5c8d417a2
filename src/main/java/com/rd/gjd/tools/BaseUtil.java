/*
 * Builds the payment provider's signature by joining a map's values in iteration order and signing
 * the result with the provider library's RSAUtil.
 */
package com.rd.gjd.tools;

import com.money.more.basil.Conts;
import com.money.more.utils.RSAUtil;

import java.util.Map;

/**
 * 乾多多 (payment provider) helpers.
 */
public class BaseUtil {

	/**
	 * SignInfo for a request to the provider: the map's values joined in its order (callers pass
	 * a LinkedHashMap in the provider's field order; a null value counts as ""), signed with the
	 * private key last given to Conts.setMddPrivateKey - the same as WithdrawalAct does by hand.
	 */
	public static String getSignString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// The signed order is the map's own iteration order, so the map type decides what gets
		// signed.
		for (String value : map.values()) {
			if (value != null) {
				sb.append(value);
			}
		}
		return RSAUtil.getInstance().signData(sb.toString(), Conts.getMddPrivateKey());
	}
}
