/*
 * Receives ProfileData's payment method and credit card change notices.
 */
package com.cynetor.vnprofile.data;

public interface ProfileDataListener {

    void onPaymentMethodChanged();

    void onCreditCardChanged();
}
