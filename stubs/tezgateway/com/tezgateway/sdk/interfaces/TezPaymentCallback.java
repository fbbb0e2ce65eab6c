/* STAND-IN for the TezGateway payment SDK (see TezGateway): how a payment ended. */
package com.tezgateway.sdk.interfaces;

public interface TezPaymentCallback {
    void onPaymentSuccess(String orderId, String utrNumber);

    void onPaymentFailed(String orderId, String error);

    void onPaymentPending(String orderId);
}
