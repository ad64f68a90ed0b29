/*
 * Holds the transaction id, app id, country code and accept-language as plain strings with a
 * getter and setter each. Nothing is checked or defaulted, so each stays null until its setter
 * runs.
 */
package com.linecorp.game.network.android.http.domain;

/**
 * The fields every game API request body starts with.
 */
public class ReqBase {
    private String txid;
    private String appId;
    private String countryCode;
    private String acceptLanguage;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }
}
