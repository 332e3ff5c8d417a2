/*
 * One investment row with Lombok accessors; its amount is text, its time a long.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class InvestmentRecordParam {

	private String borrow_name;

	private String account;

	private long addtime;
}
