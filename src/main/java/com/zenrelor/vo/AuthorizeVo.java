/*
 * Plain holder for the values of an authorization request: user and platform IDs, authorization
 * types to open and to close, an asynchronous notify address, a key pair and signature text. It
 * only has getters and setters, so every field stays null until set and no value is checked or
 * converted.
 */
package com.zenrelor.vo;

public class AuthorizeVo {
	private String MoneymoremoreId; // 用户 ID
	private String PlatformMoneymoremore;// 平台 ID
	private String AuthorizeTypeOpen;// 开通授权类别
	private String AuthorizeTypeClose;// 关闭授权类别
	private String NotifyURL;// 异步通知地址
	/**
	 * The key strings are stored as given; nothing here reads or uses them.
	 */
	private String PrivateKey; // 私钥
	private String PublicKey;// 公钥
	/**
	 * The signature is set by the caller; this class never derives it from the keys.
	 */
	private String SingInfo; // 签名信息

	public String getAuthorizeTypeClose() {
		return AuthorizeTypeClose;
	}

	public void setAuthorizeTypeClose(String authorizeTypeClose) {
		AuthorizeTypeClose = authorizeTypeClose;
	}

	public String getAuthorizeTypeOpen() {
		return AuthorizeTypeOpen;
	}

	public void setAuthorizeTypeOpen(String authorizeTypeOpen) {
		AuthorizeTypeOpen = authorizeTypeOpen;
	}

	public String getMoneymoremoreId() {
		return MoneymoremoreId;
	}

	public void setMoneymoremoreId(String moneymoremoreId) {
		MoneymoremoreId = moneymoremoreId;
	}

	public String getNotifyURL() {
		return NotifyURL;
	}

	public void setNotifyURL(String notifyURL) {
		NotifyURL = notifyURL;
	}

	public String getPlatformMoneymoremore() {
		return PlatformMoneymoremore;
	}

	public void setPlatformMoneymoremore(String platformMoneymoremore) {
		PlatformMoneymoremore = platformMoneymoremore;
	}

	public String getPrivateKey() {
		return PrivateKey;
	}

	public void setPrivateKey(String privateKey) {
		PrivateKey = privateKey;
	}

	public String getPublicKey() {
		return PublicKey;
	}

	public void setPublicKey(String publicKey) {
		PublicKey = publicKey;
	}

	public String getSingInfo() {
		return SingInfo;
	}

	public void setSingInfo(String singInfo) {
		SingInfo = singInfo;
	}

}
