/*
 * One fund-log entry with Lombok accessors; money stays text, and the sign is kept apart from the
 * amount.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 资金记录 (sitelog/log.html "cashlog_list"). symbol "+" is income, anything else is spending.
 */
@Setter
@Getter
public class LogFundVo {

	private String type;

	private String symbol;

	private String money;

	private long addtime;
}
