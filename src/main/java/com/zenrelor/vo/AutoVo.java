/*
 * Plain holder for a set of string settings. Several of them come as a status flag with a first
 * and last value: apr, time limit in months and in days, borrow credit and award. The rest are a
 * general status, a tender type and account, and four separate status flags. Every field is a
 * String with a plain getter and setter. Values pass through untouched, so any number parsing or
 * range checking must happen in the code that fills or reads the object.
 */
package com.zenrelor.vo;

public class AutoVo {

    /**
     * Overall status, kept apart from the per-setting status flags below.
     */
    private String status;
    /**
     * The tender type and account are stored as text even if they hold numbers.
     */
    private String tender_type;
    private String tender_account;
    /**
     * apr_status sits beside its own first and last values. Nothing here checks that the first
     * value is at most the last.
     */
    private String apr_status;
    private String apr_first;
    private String apr_last;
    /**
     * The time limit has a single status flag but two value pairs, one for months and one for
     * days. Both pairs can be set at the same time.
     */
    private String timelimit_status;
    private String timelimit_month_first;
    private String timelimit_month_last;
    private String timelimit_day_first;
    private String timelimit_day_last;
    /**
     * The borrow credit status and its first and last values follow the same status-and-pair
     * pattern.
     */
    private String borrow_credit_status;
    private String borrow_credit_first;
    private String borrow_credit_last;
    /**
     * The award status and its first and last values follow the same status-and-pair pattern.
     */
    private String award_status;
    private String award_first;
    private String award_last;
    /**
     * These four flags have no paired values.
     */
    private String fast_status;
    private String xin_status;
    private String jin_status;
    private String zhai_status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTender_type() {
        return tender_type;
    }

    public void setTender_type(String tender_type) {
        this.tender_type = tender_type;
    }

    public String getTender_account() {
        return tender_account;
    }

    public void setTender_account(String tender_account) {
        this.tender_account = tender_account;
    }

    public String getApr_status() {
        return apr_status;
    }

    public void setApr_status(String apr_status) {
        this.apr_status = apr_status;
    }

    public String getApr_first() {
        return apr_first;
    }

    public void setApr_first(String apr_first) {
        this.apr_first = apr_first;
    }

    public String getApr_last() {
        return apr_last;
    }

    public void setApr_last(String apr_last) {
        this.apr_last = apr_last;
    }

    public String getTimelimit_status() {
        return timelimit_status;
    }

    public void setTimelimit_status(String timelimit_status) {
        this.timelimit_status = timelimit_status;
    }

    public String getTimelimit_month_first() {
        return timelimit_month_first;
    }

    public void setTimelimit_month_first(String timelimit_month_first) {
        this.timelimit_month_first = timelimit_month_first;
    }

    public String getTimelimit_month_last() {
        return timelimit_month_last;
    }

    public void setTimelimit_month_last(String timelimit_month_last) {
        this.timelimit_month_last = timelimit_month_last;
    }

    public String getTimelimit_day_first() {
        return timelimit_day_first;
    }

    public void setTimelimit_day_first(String timelimit_day_first) {
        this.timelimit_day_first = timelimit_day_first;
    }

    public String getTimelimit_day_last() {
        return timelimit_day_last;
    }

    public void setTimelimit_day_last(String timelimit_day_last) {
        this.timelimit_day_last = timelimit_day_last;
    }

    public String getBorrow_credit_status() {
        return borrow_credit_status;
    }

    public void setBorrow_credit_status(String borrow_credit_status) {
        this.borrow_credit_status = borrow_credit_status;
    }

    public String getBorrow_credit_first() {
        return borrow_credit_first;
    }

    public void setBorrow_credit_first(String borrow_credit_first) {
        this.borrow_credit_first = borrow_credit_first;
    }

    public String getBorrow_credit_last() {
        return borrow_credit_last;
    }

    public void setBorrow_credit_last(String borrow_credit_last) {
        this.borrow_credit_last = borrow_credit_last;
    }

    public String getAward_status() {
        return award_status;
    }

    public void setAward_status(String award_status) {
        this.award_status = award_status;
    }

    public String getAward_first() {
        return award_first;
    }

    public void setAward_first(String award_first) {
        this.award_first = award_first;
    }

    public String getAward_last() {
        return award_last;
    }

    public void setAward_last(String award_last) {
        this.award_last = award_last;
    }

    public String getFast_status() {
        return fast_status;
    }

    public void setFast_status(String fast_status) {
        this.fast_status = fast_status;
    }

    public String getXin_status() {
        return xin_status;
    }

    public void setXin_status(String xin_status) {
        this.xin_status = xin_status;
    }

    public String getJin_status() {
        return jin_status;
    }

    public void setJin_status(String jin_status) {
        this.jin_status = jin_status;
    }

    public String getZhai_status() {
        return zhai_status;
    }

    /**
     * Like every setter here, this stores the string as given, including null or empty.
     */
    public void setZhai_status(String zhai_status) {
        this.zhai_status = zhai_status;
    }
}
