/*
 * Callbacks that ProfileLogic sends out when payment method or credit card data changes.
 */
package com.cynetor.vnprofile.logic;

public interface ProfileLogicListener {
    void onPaymentMethodChanged();
    void onCreditCardChanged();
}
