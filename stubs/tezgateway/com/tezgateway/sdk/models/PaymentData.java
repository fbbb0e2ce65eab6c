/* STAND-IN for the TezGateway payment SDK (see TezGateway): the links and amount of one payment. */
package com.tezgateway.sdk.models;

public final class PaymentData {
    public final String upiLink;
    public final String bhimLink;
    public final String phonepeLink;
    public final String paytmLink;
    public final String gpayLink;
    public final String amazonpayLink;
    public final String credLink;
    public final String qrImage;
    public final String amount;

    public PaymentData(String upiLink, String bhimLink, String phonepeLink, String paytmLink, String gpayLink,
                       String amazonpayLink, String credLink, String qrImage, String amount) {
        this.upiLink = upiLink;
        this.bhimLink = bhimLink;
        this.phonepeLink = phonepeLink;
        this.paytmLink = paytmLink;
        this.gpayLink = gpayLink;
        this.amazonpayLink = amazonpayLink;
        this.credLink = credLink;
        this.qrImage = qrImage;
        this.amount = amount;
    }
}
