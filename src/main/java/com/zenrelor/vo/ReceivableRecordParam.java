/*
 * Carries one receivable installment, with amounts kept as Strings and counters as ints. Lombok's
 * annotations add nothing because every field already has a hand-written getter and setter.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

//应收账款
@Setter
@Getter
public class ReceivableRecordParam {
	
	/**
	 * Shares most field names with CollectedVo, but late_days here is an int where CollectedVo
	 * keeps a String. Copying between the two therefore needs Integer.parseInt, which throws
	 * NumberFormatException on null or non-numeric text.
	 */
	private int borrow_id;     //标ID
	
	private  String borrow_name;  //标题
	
	private  String borrow_username; //借款人
	
	private String order;   //期数
	
	/**
	 * repay_account, capital, interest and late_interest are separate Strings. Nothing here keeps
	 * repay_account equal to capital plus interest, so the caller must set each one.
	 */
	private String repay_account; //金额
	
	private String capital;  //本金
	
	private String interest; //利息
	
	private String late_interest; //逾期利息
	
	private int late_days;  //逾期天数

	private int status;  //状态

	/** 还款日期**/
	private long repay_time;

	/**
	 * Returns the stored long unchanged, while status and late_days read 0 until set.
	 */
	public long getRepay_time() {
		return repay_time;
	}

	public void setRepay_time(long repay_time) {
		this.repay_time = repay_time;
	}

	public int getBorrow_id() {
		return borrow_id;
	}

	public void setBorrow_id(int borrow_id) {
		this.borrow_id = borrow_id;
	}

	public String getBorrow_name() {
		return borrow_name;
	}

	public void setBorrow_name(String borrow_name) {
		this.borrow_name = borrow_name;
	}

	public String getBorrow_username() {
		return borrow_username;
	}

	public void setBorrow_username(String borrow_username) {
		this.borrow_username = borrow_username;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getRepay_account() {
		return repay_account;
	}

	public void setRepay_account(String repay_account) {
		this.repay_account = repay_account;
	}

	public String getCapital() {
		return capital;
	}

	public void setCapital(String capital) {
		this.capital = capital;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getLate_interest() {
		return late_interest;
	}

	public void setLate_interest(String late_interest) {
		this.late_interest = late_interest;
	}

	public int getLate_days() {
		return late_days;
	}

	public void setLate_days(int late_days) {
		this.late_days = late_days;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
