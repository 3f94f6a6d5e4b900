// Stand-in for the vendor push-alerts SDK model com.dorvofen.alerts.models.PwSubscription (binary SDK, not
// served): a named alert group and whether the device is subscribed to it.
package com.dorvofen.alerts.models;

public class PwSubscription {

    private String mName;
    private boolean mIsSubscribed;

    public PwSubscription(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        mIsSubscribed = isSubscribed;
    }

    @Override
    public String toString() {
        return "PwSubscription [name=" + mName + ", subscribed=" + mIsSubscribed + "]";
    }
}
