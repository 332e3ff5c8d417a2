/*
 * Holds one repayment log entry, pairing amounts kept as Strings with a period counter, a total
 * count, a status and a time kept as numbers.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
//回账记录
public class LogRepaymentVo {
	
	private int id;
	
	private String late_interest; //回款利息
	
	/**
	 * order and time_limit together place an entry in its schedule. For example, order 3 with
	 * time_limit 12 is the third of twelve periods. Both are 0 until set.
	 */
	private int time_limit; //总期数
	
	private int order;		//期数
	
	private String borrow_name; //借款标题
	
    private String repayment_account; //回款本息
    
    private int status;  // 状态
    
    /**
     * Stored and returned as a raw long, with no conversion to a date anywhere in this class.
     */
    private long repayment_time; //还款时间

      
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLate_interest() {
		return late_interest;
	}

	public void setLate_interest(String late_interest) {
		this.late_interest = late_interest;
	}

	public int getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(int time_limit) {
		this.time_limit = time_limit;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getBorrow_name() {
		return borrow_name;
	}

	public void setBorrow_name(String borrow_name) {
		this.borrow_name = borrow_name;
	}
	
	public String getRepayment_account() {
		return repayment_account;
	}

	public void setRepayment_account(String repayment_account) {
		this.repayment_account = repayment_account;
	}

	public long getRepayment_time() {
		return repayment_time;
	}

	public void setRepayment_time(long repayment_time) {
		this.repayment_time = repayment_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
