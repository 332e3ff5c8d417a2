/*
 * Holds one bid's user, time text and amount exactly as sent, with no conversion.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 标的投标记录 (invest/tenderlist.html "tender_list") in the bid detail's tab. addtime is shown
 * as sent.
 */
@Setter
@Getter
public class TenderParam {

	private String username;

	private String addtime;

	private String tender_account;
}
