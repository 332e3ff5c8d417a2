// Replaces Conts of the Money-more-more (乾多多) payment SDK (not in any reachable registry). Working replacement:
// holds the provider's service URL and the platform's key pair set before each payment request.
package com.money.more.basil;

public class Conts {
	private static String serviceUrl;
	private static String mddPrivateKey;
	private static String mddPublicKey;

	public static void setServiceUrl(String url) {
		serviceUrl = url;
	}

	public static String getServiceUrl() {
		return serviceUrl;
	}

	public static void setMddPrivateKey(String key) {
		mddPrivateKey = key;
	}

	public static String getMddPrivateKey() {
		return mddPrivateKey;
	}

	public static void setMddPublicKey(String key) {
		mddPublicKey = key;
	}

	public static String getMddPublicKey() {
		return mddPublicKey;
	}
}
