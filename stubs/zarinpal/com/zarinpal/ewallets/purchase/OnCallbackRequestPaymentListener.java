/*
 * Stand-in for the ZarinPal payment SDK, which no registry here serves: a billing stand-in
 * with only the members that PayFragment calls. See README.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
