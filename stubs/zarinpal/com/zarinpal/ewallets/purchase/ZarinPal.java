/*
 * Stand-in for the ZarinPal payment SDK, which no registry here serves: a billing stand-in
 * with only the members that PayFragment calls. See README.
 */
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ZarinPal {
    // The payer always comes back unpaid; only test code (this package, under src/test) sets it.
    static boolean paid;
    static final Map<String, PaymentRequest> requests = new HashMap<>();

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    /**
     * Unlike the ZarinPal SDK, which gets an authority and payment page from its server, this
     * answers at once: a UUID authority and the callback URI marked NOK.
     */
    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        String authority = UUID.randomUUID().toString();
        requests.put(authority, request);
        Uri uri = Uri.parse(request.callbackURL).buildUpon()
                .appendQueryParameter("Authority", authority)
                .appendQueryParameter("Status", "NOK").build();
        listener.onCallbackResultPaymentRequest(100, authority, uri, new Intent(Intent.ACTION_VIEW, uri));
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        String authority = uri == null ? null : uri.getQueryParameter("Authority");
        if (authority == null) {
            return;
        }
        String refID = paid ? String.valueOf(System.currentTimeMillis()) : null;
        listener.onCallbackResultVerificationPayment(paid, refID, requests.get(authority));
    }
}
