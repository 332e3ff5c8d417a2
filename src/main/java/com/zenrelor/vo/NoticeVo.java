/*
 * Holds one notice or site message from the server: its id, title, HTML body and time stamp.
 */
package com.zenrelor.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * 公告 / 站内信. addtime is in seconds for notices and in milliseconds for site messages.
 */
@Setter
@Getter
public class NoticeVo {

	private int id;

	private String title;

	/** HTML */
	private String content;

	private long addtime;
}
