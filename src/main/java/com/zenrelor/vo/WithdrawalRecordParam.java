/*
 * Holds one withdrawal record: total, fee, credited amount, bank, account, time and an int status.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class WithdrawalRecordParam {

	private String total;

	private String fee;

	private String credited;

	private String bank_name;

	private String account;

	private long addtime;

	private int status;
}
