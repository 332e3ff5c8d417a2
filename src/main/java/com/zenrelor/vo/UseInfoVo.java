/*
 * Adds the login answer's token, refresh token, expiry and uid, all as text, to the inherited
 * identity fields.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录用户: the login answer's tokens plus the verification fields of RealInfoParam.
 */
@Setter
@Getter
public class UseInfoVo extends RealInfoParam {

	private String oauth_token;

	private String refresh_token;

	private String expires_in;

	private String uid;
}
