/*
 * Carries one repayment-schedule row, with amounts as Strings, times as longs and identifiers as
 * ints. Every field has a hand-written getter and setter, so @Getter and @Setter generate nothing
 * extra, because Lombok skips any method that already exists. The class is Serializable with a
 * fixed serialVersionUID.
 */
package com.zenrelor.vo;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class CollectedVo implements Serializable {

    /**
     * Kept at 1L so serialized instances stay readable after compatible field changes. A different
     * value would make older streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String apr;

    /**
     * repay_yestime and repay_time are separate longs, and setting one never touches the other.
     */
    private long   repay_yestime;

    private long tenderTime;
    private int id;

    /**
     * borrow_id and borrowId are independent fields, each with its own accessors. A row filled
     * only through setBorrow_id(42) still reports 0 from getBorrowId, so callers must read the
     * field their source wrote.
     */
    private int borrow_id;

    private String borrow_name;

    private String borrow_username;

    private String capital;

    private String interest;

    private String late_days;

    private String late_interest;

    /**
     * order is a String here, while LogRepaymentVo keeps its period number as an int, so copying
     * between them needs a parse or String.valueOf.
     */
    private String order;

    private String repay_account;

    private long repay_time;

    private int status;
    
    /**
     * tender_id is an int unrelated to the long tenderTime, and both read 0 until set.
     */
    private int  tender_id;

    private int   borrowId;
    
    /**
     * Defaults to the empty string rather than null, so getManage_fee on a fresh object returns
     * "". The other String fields return null until set.
     */
    private String manage_fee = "";	

    public String getApr() {
		return apr;
	}
	public void setApr(String apr) {
		this.apr = apr;
	}
	public long getTenderTime() {
		return tenderTime;
	}
	public void setTenderTime(long tenderTime) {
		this.tenderTime = tenderTime;
	}
	public int getTender_id() {
		return tender_id;
	}
	public void setTender_id(int tender_id) {
		this.tender_id = tender_id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getBorrowId() {
		return borrowId;
	}
	public void setBorrowId(int borrowId) {
		this.borrowId = borrowId;
	}
	public String getManage_fee() {
		return manage_fee;
	}
	public void setManage_fee(String manage_fee) {
		this.manage_fee = manage_fee;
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
		System.out.println("vo11111333333");
		this.borrow_name = borrow_name;
	}

	public String getBorrow_username() {
		return borrow_username;
	}

	public void setBorrow_username(String borrow_username) {
		this.borrow_username = borrow_username;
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

	public String getLate_days() {
		return late_days;
	}

	public void setLate_days(String late_days) {
		this.late_days = late_days;
	}

	public String getLate_interest() {
		return late_interest;
	}

	public void setLate_interest(String late_interest) {
		this.late_interest = late_interest;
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
		System.out.println("vo11111");
		this.repay_account = repay_account;
	}

	public long getRepay_time() {
		return repay_time;
	}

	public void setRepay_time(long repay_time) {
		this.repay_time = repay_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public long getRepay_yestime() {
		return repay_yestime;
	}
	public void setRepay_yestime(long repay_yestime) {
		this.repay_yestime = repay_yestime;
	}
}
