package com.rd.gjd.adapter;

/**
 * Bottom dialog list adapter. AddBankCardAct only declares a field of this type; nothing creates
 * one (GetDialog keeps its own RepaymentAdapter).
 */
public class DialogListAdapter {
}
