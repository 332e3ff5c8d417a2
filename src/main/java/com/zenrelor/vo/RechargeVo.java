/*
 * Groups the order number, amount, notify URL, account identifiers and key strings, all as text,
 * that one recharge order passes on.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 充值订单 (invest/torecharge.html), handed to the payment provider's SDK.
 */
@Setter
@Getter
public class RechargeVo {

	private String RechargeMoneymoremore;

	private String PlatformMoneymoremore;

	private String OrderNo;

	private String Amount;

	private String NotifyURL;

	private String PrivateKey;

	private String PublicKey;
}
