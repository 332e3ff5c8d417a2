/*
 * Describes one lending product with its terms, amounts and status codes. Lombok generates
 * accessors for every field except award_account's getter, which is written by hand and takes the
 * place of the generated one.
 */
package com.zenrelor.vo;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ProductVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The generated getter hands out this same array, so element changes made by a caller show up
     * in this object.
     */
    private String[] img_array;

    private int    recommend_status;

    private String product_id;

    private int    reserve_count;

    private int    isday;

    private int    yy_status;

    private String tender_times;

    private String most_account;

    private String lowest_account;

    private long   lave_time;

    private String other;

    private String use;

    private String is_cooperate;

    private String content;

    private String account;

    private int already_flow;

    private double apr;

    private String award;

    private String award_account;

    private int biao_type;

    // 预显时间
    private long foreshow_time;

    private int id;

    private int invest_type;

    private int is_mb;

    private int lave_flow;

    private String min_flow_money;

    private double scale;

    private int status;

    private int time_limit;

    private int time_limit_day;

    private String title;

    private String username;

    private long verify_time;

    private int interest_type;

    private int is_new;

    // 未设置奖励金额时按 "0" 返回
    public String getAward_account() {
        // A null or "" stored value reads as "0", so callers can parse the result as a number. Any
        // other text, including " ", is returned unchanged, and the generated setter still stores
        // the raw value.
        return award_account == null || award_account.equals("") ? "0" : award_account;
    }

}
