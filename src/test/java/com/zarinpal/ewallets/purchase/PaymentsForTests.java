/*
 * Shares the stub's package to reach ZarinPal's package-private paid flag and requests. An unknown
 * authority makes amountAsked throw NullPointerException.
 */
package com.zarinpal.ewallets.purchase;

/** Test code alone: makes the ZarinPal stand-in answer paid, and reads the amount it was asked for. */
public class PaymentsForTests {
    public static void answerPaid(boolean paid) {
        ZarinPal.paid = paid;
    }

    public static long amountAsked(String authority) {
        return ZarinPal.requests.get(authority).amount;
    }
}
