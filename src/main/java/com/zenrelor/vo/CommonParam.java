/*
 * Holds the status code and message of a response, with Lombok accessors for both.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 通用返回: res_code ("1" success) and res_msg.
 */
@Setter
@Getter
public class CommonParam {

	private String res_code;

	private String res_msg;
}
