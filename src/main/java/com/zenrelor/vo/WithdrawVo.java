/*
 * Extends the bank card type with its bank code, branch, province and city for the money screens.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 已绑定银行卡 (invest/banklist.html "bank_list"), as read by the withdraw and recharge screens.
 * BankCardAct reads the same items as BankVo, so this is a BankVo (id, bank_name, bank_account)
 * with the fields those screens also need.
 */
@Setter
@Getter
public class WithdrawVo extends BankVo {

	private static final long serialVersionUID = 1L;

	/** 银行编号, picks the bank logo */
	private int bank_code;

	private String branch;

	/** 省 (sic) */
	private String provice;

	private String city;

	/**
	 * Answers under the bank_account name with BankVo's own account value; no field in this class
	 * backs it.
	 */
	public String getBank_account() {
		return getBankaccount();
	}
}
