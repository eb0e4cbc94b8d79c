/*
 * Stand-in for the ZarinPal payment SDK, which no registry here serves: a billing stand-in
 * with only the members that PayFragment calls. See README.
 */
package com.zarinpal.ewallets.purchase;

public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
