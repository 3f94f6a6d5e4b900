/*
 * Keeps the user's payment choices and tells registered ProfileDataListeners when they change. The
 * two methods on offer live in memory, the chosen one's name is stored in Settings, and credit
 * card data is read from and sent through User and RequestExecutor. initInstance must run before
 * getInstance, and activate must be called before card changes reported by User reach the
 * listeners.
 */
package com.cynetor.vnprofile.data;

import android.app.Application;
import android.content.Context;

import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vnprofile.data.entity.PaymentMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Profile data of the signed-in user: the payment methods on offer, the chosen one (kept in
 * Settings), the stored credit card and its PIN.
 */
public class ProfileData {

    private static final String PAYMENT_METHOD_KEY = "payment_method";

    private static ProfileData instance = null;

    private Application appContext;
    private List<PaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add another listener while notifyListeners iterates without
     * a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ProfileDataListener> listeners = new CopyOnWriteArrayList<>();

    private ProfileData(Application appContext) {
        this.appContext = appContext;
        // "credit_card" starts available and "android_pay" unavailable; setAvailablePaymentMethod
        // changes that later.
        paymentMethods.add(new PaymentMethod("credit_card", true));
        paymentMethods.add(new PaymentMethod("android_pay", false));
    }

    public static void initInstance(Application appContext) {
        instance = new ProfileData(appContext);
    }

    public static ProfileData getInstance() {
        return instance;
    }

    public void activate() {
        User.getInstance().addListener(userListener);
    }

    private User.Listener userListener = new User.Listener() {
        @Override
        public void onCreditCardChanged() {
            notifyListeners(false);
        }
    };

    public void addListener(ProfileDataListener listener) {
        listeners.add(listener);
    }

    /**
     * true calls onPaymentMethodChanged on every listener, false calls onCreditCardChanged.
     */
    private void notifyListeners(boolean paymentMethod) {
        for (ProfileDataListener listener : listeners) {
            if (paymentMethod) {
                listener.onPaymentMethodChanged();
            } else {
                listener.onCreditCardChanged();
            }
        }
    }

    public void setAvailablePaymentMethod(String name, boolean isAvailable) {
        PaymentMethod pm = getPaymentMethod(name);
        // Unknown names are ignored, and listeners hear nothing when the flag already has the
        // requested value.
        if (pm != null && pm.isAvailable() != isAvailable) {
            pm.setAvailable(isAvailable);
            notifyListeners(true);
        }
    }

    public User.ProfileInfo getProfileInfo() {
        return User.getInstance().getProfileInfo();
    }

    public List<PaymentMethod> getPaymentMethods() {
        // This is the internal list itself, so changes a caller makes to it change what
        // getPaymentMethod(String) finds.
        return paymentMethods;
    }

    public void savePaymentMethod(PaymentMethod pm) {
        if (pm == null) {
            Settings.getInstance().remove(PAYMENT_METHOD_KEY);
        } else {
            Settings.getInstance().putString(PAYMENT_METHOD_KEY, pm.getName());
        }
        // Listeners are told even when the saved name did not change.
        notifyListeners(true);
    }

    public void clearPaymentMethod() {
        savePaymentMethod(null);
    }

    /**
     * The chosen method, or null when none is chosen or it is no longer available.
     */
    public PaymentMethod getPaymentMethod() {
        // The name stays in Settings while its method is unavailable: with "android_pay" saved
        // this returns null until setAvailablePaymentMethod("android_pay", true), then returns the
        // method again without a new save.
        PaymentMethod pm = getPaymentMethod(Settings.getInstance().getString(PAYMENT_METHOD_KEY));
        return pm != null && pm.isAvailable() ? pm : null;
    }

    public PaymentMethod getPaymentMethod(String name) {
        for (PaymentMethod pm : paymentMethods) {
            // Returns the first match; a null or unknown name matches nothing and gives null.
            if (pm.getName().equals(name)) {
                return pm;
            }
        }
        return null;
    }

    public User.CreditCard getCreditCard() {
        return User.getInstance().getCreditCard();
    }

    public void saveCreditCardPin(String pin) {
        Settings.getInstance().setUserCCPin(pin);
    }

    public void saveCreditCard(Context context, String number, String cvv, String postalCode, int expMonth,
                               int expYear, String holderName, RequestExecutor.AddCreditCardCallback callback) {
        RequestExecutor.getInstance().addCreditCard(context, number, cvv, postalCode, expMonth, expYear,
                holderName, callback);
    }
}
