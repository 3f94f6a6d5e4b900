/*
 * Acts as the profile module's logic layer. It forwards reads and writes of profile info, payment
 * methods and credit cards to the ProfileData singleton, and relays ProfileData change events to
 * its own registered listeners. The object is created only by initInstance, so getInstance returns
 * null until that has run. While activated, it follows UI config updates and keeps the
 * "android_pay" payment method's availability in step with the current config. Deactivating stops
 * following updates but leaves the last availability in place.
 */
package com.cynetor.vnprofile.logic;

import android.app.Application;
import android.content.Context;

import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vnprofile.data.ProfileData;
import com.cynetor.vnprofile.data.ProfileDataListener;
import com.cynetor.vnprofile.data.RequestExecutor;
import com.cynetor.vnprofile.data.entity.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class ProfileLogic {

    /**
     * Public and mutable; each initInstance call replaces it with a new object, which registers
     * its own ProfileData listener in its constructor.
     */
    public static ProfileLogic instance = null;

    private Application appContext;
    private List<ProfileLogicListener> listeners;

    private ProfileLogic(Application appContext) {
        this.appContext = appContext;
        listeners = new ArrayList();

        // Bridges ProfileData events into this class's listener list, so a listener only reaches
        // ProfileLogic and never needs to register with ProfileData.
        ProfileData.getInstance().addListener(new ProfileDataListener() {
            @Override
            public void onPaymentMethodChanged() {
                notifyListeners("onPaymentMethodChanged", null);
            }

            @Override
            public void onCreditCardChanged() {
                notifyListeners("onCreditCardChanged", null);
            }

        });
    }

    /**
     * Must run before getInstance is used, including by any code that registers listeners during
     * its own construction.
     */
    public static void initInstance(Application appContext) {
        instance = new ProfileLogic(appContext);
    }

    public static ProfileLogic getInstance() {
        return instance;
    }

    /**
     * Registers for config updates and applies the current config at once, so availability is set
     * even if no update ever arrives.
     */
    public void activate() {
        UIConfigs.getInstance().addListener(uiConfigsListener);
        updateAndroidPayPaymentMethodAvailable();
    }

    public void deactivate() {
        UIConfigs.getInstance().removeListener(uiConfigsListener);
    }

    private UIConfigs.Listener uiConfigsListener = new UIConfigs.Listener() {
        @Override
        public void onConfigsUpdated() {
            updateAndroidPayPaymentMethodAvailable();
        }
    };


    private void updateAndroidPayPaymentMethodAvailable() {
        UIConfig uiConfig = UIConfigs.getInstance().getConfig();
        // A missing config counts as Android Pay unavailable, so before any config is loaded the
        // method is switched off.
        boolean isAndroidPayPaymentAvailable = (uiConfig != null &&
                uiConfig.isCanAndroidPay());

        setAvailablePaymentMethod("android_pay", isAndroidPayPaymentAvailable);
    }

    public void setAvailablePaymentMethod(String paymentMethodName, boolean isAvailable) {
        ProfileData.getInstance().setAvailablePaymentMethod(paymentMethodName, isAvailable);
    }

    public User.ProfileInfo getProfileInfo() {
        return ProfileData.getInstance().getProfileInfo();
    }

    public List<PaymentMethod> getPaymentMethods() {
        return ProfileData.getInstance().getPaymentMethods();
    }

    public void savePaymentMethod(PaymentMethod pm) {
        ProfileData.getInstance().savePaymentMethod(pm);
    }

    public void clearPaymentMethod() {
        ProfileData.getInstance().clearPaymentMethod();
    }

    public PaymentMethod getPaymentMethod() {
        return ProfileData.getInstance().getPaymentMethod();
    }

    public PaymentMethod getPaymentMethod(String key) {
        return ProfileData.getInstance().getPaymentMethod(key);
    }

    public User.CreditCard getCreditCard() {
        return ProfileData.getInstance().getCreditCard();
    }

    public void saveProfileInfo(String email, String firstName, String lastName) {
    }

    public void saveCreditCardPin(String ccPin) {
        ProfileData.getInstance().saveCreditCardPin(ccPin);
    }

    /**
     * No result is returned; the callback is handed unchanged to ProfileData, which is where the
     * outcome is reported.
     */
    public void saveCreditCard(Context context,
                               String creditCardNumber,
                               String verificationCode,
                               String postalCode,
                               int expMonth,
                               int expYear,
                               String cardholderName,
                               RequestExecutor.AddCreditCardCallback callback) {

        ProfileData.getInstance().saveCreditCard(context, creditCardNumber, verificationCode, postalCode,
                expMonth, expYear, cardholderName, callback);

    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per event, and removeListener
     * drops only the first occurrence.
     */
    public void addListener(ProfileLogicListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProfileLogicListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dispatches by method name to each registered listener; a name other than the two handled
     * ones calls nothing. Listeners must not add or remove listeners from inside a callback,
     * because changing the ArrayList during this loop throws ConcurrentModificationException.
     */
    public void notifyListeners(String methodName, Object paramsObj) {
        for (ProfileLogicListener listener : listeners) {
            if (methodName.equals("onPaymentMethodChanged")) {
                listener.onPaymentMethodChanged();
            } else if (methodName.equals("onCreditCardChanged")) {
                listener.onCreditCardChanged();
            }
        }
    }


}
