/*
 * Carries one account summary with Lombok getters and setters for every field; the amounts are
 * text, so arithmetic needs parsing first, while bank_num is a plain count.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 账户概况 (account/basic.html). Money fields are decimal strings.
 */
@Setter
@Getter
public class BasicVo {

	private String username;

	private String avatar_url;

	/** 账户总额 */
	private String acc_total;

	/** 可用余额 */
	private String acc_usemoney;

	/** 冻结金额 */
	private String acc_nousemoney;

	/** 待收金额 */
	private String acc_collectInterest;

	/** 已赚利息 */
	private String acc_yesinterest;

	/** 资产总额 */
	private String investTotal;

	/** 已绑定银行卡数 */
	private int bank_num;
}
