/*
 * Holds a user's login name, real name, ID card number, email and phone, plus one int status per
 * checked item.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 实名/认证信息 (account/realinfo.html "real_info"). UseInfoVo extends it, so the session object
 * carries the same fields and MyApplication.addUseInfo copies them across.
 */
@Setter
@Getter
public class RealInfoParam {

	private String username;

	private String realname;

	private String card_id;

	private String email;

	private String phone;

	/** 1 = verified */
	private int name_status;

	private int email_status;

	private int phone_status;
}
