/*
 * Stand-in for the ZarinPal payment SDK, which no registry here serves: a billing stand-in
 * with only the members that PayFragment calls. See README.
 */
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {
    String merchantID, description, callbackURL, mobile, email;
    long amount;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
