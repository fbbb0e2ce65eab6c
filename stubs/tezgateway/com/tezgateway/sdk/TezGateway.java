/*
 * STAND-IN for the TezGateway payment SDK, which no package registry serves. It is not the real
 * SDK and moves no money: a payment service is not rebuilt here. A well-formed payment answers
 * unpaid (onPaymentPending); a malformed one answers onPaymentFailed. Only a test's own call to
 * answerNextPaymentForTest can make it answer success or failure.
 */
package com.tezgateway.sdk;

import android.app.Activity;

import com.tezgateway.sdk.interfaces.TezPaymentCallback;
import com.tezgateway.sdk.models.PaymentData;

public final class TezGateway {
    private static String nextUtr;
    private static String nextError;

    private TezGateway() {
    }

    /** For tests only: the next payment answers success with utr, or, if utr is null, failure with error. */
    public static void answerNextPaymentForTest(String utr, String error) {
        nextUtr = utr;
        nextError = error;
    }

    public static void startPayment(Activity activity, String key, String orderId, PaymentData paymentData,
                                    TezPaymentCallback callback) {
        String utr = nextUtr;
        String error = nextError;
        nextUtr = null;
        nextError = null;
        if (activity == null || isBlank(key) || isBlank(orderId) || paymentData == null || isBlank(paymentData.amount)) {
            callback.onPaymentFailed(orderId, "Invalid payment request");
        } else if (utr != null) {
            callback.onPaymentSuccess(orderId, utr);
        } else if (error != null) {
            callback.onPaymentFailed(orderId, error);
        } else {
            callback.onPaymentPending(orderId);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
