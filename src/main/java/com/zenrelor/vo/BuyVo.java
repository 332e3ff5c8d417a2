/*
 * Holds the fields of a transfer request as plain Strings. They are set one by one through the
 * setters and read back through the matching getters. Nothing is validated, converted or
 * defaulted, so every field stays null until it is set. Unlike several sibling value objects, it
 * has no Lombok annotations and does not implement Serializable.
 */
package com.zenrelor.vo;

public class BuyVo {
    /**
     * The fields start with a capital letter but the accessors follow bean naming, so
     * introspection sees properties such as action and loanJsonList rather than the field names.
     */
    private String TransferAction;
    private String Action;
    private String TransferType;
    private String NeedAudit;
    private String LoanJsonList;
    private String PlatformMoneymoremore;
    private String NotifyURL;
    private String PublicKey;
    private String PrivateKey;
    private String SingInfo;

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        // The assignment works without "this." only because the parameter's case differs from the
        // field's. Renaming the parameter to Action would make it assign to itself and leave the
        // field unchanged.
        Action = action;
    }

    public String getLoanJsonList() {
        return LoanJsonList;
    }

    public void setLoanJsonList(String loanJsonList) {
        LoanJsonList = loanJsonList;
    }

    public String getNeedAudit() {
        return NeedAudit;
    }

    public void setNeedAudit(String needAudit) {
        NeedAudit = needAudit;
    }

    public String getNotifyURL() {
        return NotifyURL;
    }

    public void setNotifyURL(String notifyURL) {
        NotifyURL = notifyURL;
    }

    public String getPlatformMoneymoremore() {
        return PlatformMoneymoremore;
    }

    public void setPlatformMoneymoremore(String platformMoneymoremore) {
        PlatformMoneymoremore = platformMoneymoremore;
    }

    public String getPrivateKey() {
        return PrivateKey;
    }

    public void setPrivateKey(String privateKey) {
        PrivateKey = privateKey;
    }

    public String getPublicKey() {
        return PublicKey;
    }

    public void setPublicKey(String publicKey) {
        PublicKey = publicKey;
    }

    public String getSingInfo() {
        return SingInfo;
    }

    public void setSingInfo(String singInfo) {
        SingInfo = singInfo;
    }

    public String getTransferAction() {
        return TransferAction;
    }

    public void setTransferAction(String transferAction) {
        TransferAction = transferAction;
    }

    public String getTransferType() {
        return TransferType;
    }

    public void setTransferType(String transferType) {
        TransferType = transferType;
    }
}
