/*
 * One investment record with Lombok accessors; its amount is text while its time is a long.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 我的投资记录 (sitelog/investlist.html "invest_list").
 */
@Setter
@Getter
public class HastenderVo {

	private String title;

	/** 投资金额 */
	private String account;

	private long addtime;
}
