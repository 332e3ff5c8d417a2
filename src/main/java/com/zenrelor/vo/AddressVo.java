/*
 * Adds no fields to BankVo; it declares only its own serialVersionUID.
 */
package com.zenrelor.vo;

/**
 * 省/市/区 (common/arealist.html): id, name and bank_nid, the key of the next level.
 * AddBankCardAct parses these items as BankVo, which already has those fields.
 */
public class AddressVo extends BankVo {

	private static final long serialVersionUID = 1L;
}
