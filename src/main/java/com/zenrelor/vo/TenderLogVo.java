package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 标的投标记录 as InvestRecardAct reads it (addtime in seconds).
 */
@Setter
@Getter
public class TenderLogVo {

	private String username;

	private String money;

	private long addtime;
}
