package com.zenrelor.vo;

/**
 * 证件类型. NameAuthen keeps a list of them; nothing reads a field yet.
 */
public class CardTypeVo {
}
