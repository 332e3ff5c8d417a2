/*
 * Serializable with no fields, so only its type travels in the arguments.
 */
package com.zenrelor.vo;

import java.io.Serializable;

/**
 * 标的参数, handed from InvestContentAct to the tender-list fragment in its arguments.
 */
public class BidParam implements Serializable {

	private static final long serialVersionUID = 1L;
}
