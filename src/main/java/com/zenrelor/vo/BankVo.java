/*
 * Serializable bank record with a short name, a full bank name, an account holder name, an account
 * number, a status, a selection flag and several integer identifiers. bankId, bank_id, bank_nid
 * and nid are four separate fields, so setting one never changes the others. Callers must read and
 * write the same one.
 */
package com.zenrelor.vo;

import java.io.Serializable;

public class BankVo implements Serializable {

	/**
	 * Fixed at 1, so saved copies still load after fields are added or removed, as long as the
	 * shared fields keep the same types.
	 */
	private static final long serialVersionUID = 1L;
	private int id;// 银行ID
	private String name; // 银行简称
	private String bank_name;// 银行名称
	private String bankname;// 开户名称
	private String bank_account;// 银行账号
	/**
	 * The explicit 0 matches the default every other int field gets here.
	 */
	private int status=0;
	
	private int bank_nid;
	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	private int bankId;
	public int getBank_nid() {
		return bank_nid;
	}

	public void setBank_nid(int bank_nid) {
		this.bank_nid = bank_nid;
	}

	private int nid;
	
	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	/**
	 * Not transient, so the selection flag is serialized along with the bank data.
	 */
	private boolean isSelect;
	
    
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Reads the account number field bank_account, not bankname or bank_name.
	 */
	public String getBankaccount() {
		return bank_account;
	}

	public void setBankaccount(String bank_account) {
		this.bank_account = bank_account;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public int getBank_id() {
		return bank_id;
	}

	public void setBank_id(int bank_id) {
		this.bank_id = bank_id;
	}

	/**
	 * Separate from bankId, which is declared above with its own getter and setter.
	 */
	private int bank_id;

}
