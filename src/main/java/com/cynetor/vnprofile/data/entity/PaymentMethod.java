package com.cynetor.vnprofile.data.entity;

/**
 * A way to pay ("credit_card", "android_pay") and whether it can be offered now.
 */
public class PaymentMethod {

    private String name;
    private boolean available;

    public PaymentMethod(String name, boolean available) {
        this.name = name;
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
