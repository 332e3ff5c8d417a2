/*
 * Holds one recharge history row; type and money stay as the server's text, while status is an int
 * code.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 充值记录 (recharge_list). type "1" online, "2" offline, "3" back office; status 1 success,
 * 2 failed, 0 under review.
 */
@Setter
@Getter
public class RechargeRecordParam {

	private String type;

	private String money;

	private long addtime;

	private int status;
}
