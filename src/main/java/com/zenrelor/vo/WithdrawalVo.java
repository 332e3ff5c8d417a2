/*
 * Collects the fields of a withdrawal as Strings, set and read through explicit bean accessors.
 * There are no checks or defaults, so every field is null until set. The class has no Lombok
 * annotation and is not Serializable.
 */
package com.zenrelor.vo;

public class WithdrawalVo {
    /**
     * Capitalized fields are reached through bean-style accessors, so introspection sees
     * properties such as bankCode and cardNo. Each setter assigns without "this.", which works
     * only while the parameter's case differs from the field's.
     */
    private String PlatformMoneymoremore;
    private String BankCode;
    private String Province; //省
    private String City;    //城市
    private String  CardType;
    private String	WithdrawMoneymoremore;
    private String	CardNo;
    /**
     * Amount and FeePercent are plain Strings, so any arithmetic must parse them first. A value
     * such as "100.00" stays as text here and is never rounded or checked.
     */
    private String	Amount;
    private String	FeePercent;
    private String	OrderNo;
    private String	NotifyURL;
    /**
     * The accessor here is getSignInfo, while BuyVo's matching field uses getSingInfo. Code moving
     * a value between the two classes has to call each by its own name.
     */
    private String	SignInfo;
    /**
     * PublicKey and PrivateKey are stored and returned exactly as given, with no parsing of any
     * key format.
     */
    private String	PublicKey;
    private String   PrivateKey;

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getBankCode() {
        return BankCode;
    }

    public void setBankCode(String bankCode) {
        BankCode = bankCode;
    }

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getFeePercent() {
        return FeePercent;
    }

    public void setFeePercent(String feePercent) {
        FeePercent = feePercent;
    }

    public String getNotifyURL() {
        return NotifyURL;
    }

    public void setNotifyURL(String notifyURL) {
        NotifyURL = notifyURL;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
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

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getPublicKey() {
        return PublicKey;
    }

    public void setPublicKey(String publicKey) {
        PublicKey = publicKey;
    }

    public String getSignInfo() {
        return SignInfo;
    }

    public void setSignInfo(String signInfo) {
        SignInfo = signInfo;
    }

    public String getWithdrawMoneymoremore() {
        return WithdrawMoneymoremore;
    }

    public void setWithdrawMoneymoremore(String withdrawMoneymoremore) {
        WithdrawMoneymoremore = withdrawMoneymoremore;
    }
}
