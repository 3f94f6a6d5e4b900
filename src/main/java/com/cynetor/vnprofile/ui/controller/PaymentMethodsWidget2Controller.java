/*
 * Controls a panel that lists payment methods and lets the user pick one. A
 * "user.select_payment_method" query finds the chosen name in the model's list, saves it through
 * ProfileLogic and pops the panel off its stack; back clicks and the back key also pop it. The
 * model must be a CartPaymentInfoWidget2Model, whose list and selection come from ProfileLogic
 * when the model is built. A User listener is added on activate and removed on deactivate, so the
 * two calls must pair.
 */
package com.cynetor.vnprofile.ui.controller;

import android.content.Context;

import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vnprofile.data.entity.PaymentMethod;
import com.cynetor.vnprofile.logic.ProfileLogic;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentMethodsWidget2Controller extends Widget2Controller {

    public PaymentMethodsWidget2Controller(Context context, Widget2Model model) {
        super(context, model);
    }

    /**
     * Activates the panel's widget directly instead of calling super, then subscribes to
     * credit-card changes.
     */
    @Override
    public void activateWidget() {
        Widget2 w2 = panel.getWidget();
        w2.activate();

        User.getInstance().addListener(userListener);
    }

    @Override
    public void deactivateWidget() {
        super.deactivateWidget();

        User.getInstance().removeListener(userListener);
    }

    @Override
    public void doQuery(DataSource.Query query) {
        if (query != null ) {
            String name = query.getName();
            query.getKey();
            JSONObject params = query.getParams();
            if ( name.equals("user.select_payment_method") ) {
                onSelectPaymentMethod(params);
            } else {
                super.doQuery(query);
            }
        }
    }

    /**
     * Null params do nothing. A name missing from the list yields null, and that null is still
     * passed to savePaymentMethod before the pop.
     */
    private void onSelectPaymentMethod(JSONObject params) {
        if ( params != null ) {

            String paymentMethod = params.optString("payment_method");
            PaymentMethod pm = getPaymentMethod(paymentMethod);
            ProfileLogic.getInstance().savePaymentMethod(pm);

            panel.getStack().pop();
        }
    }

    /**
     * Linear scan that returns the first method whose getName equals name, or null if none
     * matches.
     */
    private PaymentMethod getPaymentMethod(String name) {
        PaymentMethod pm = null;
        List<PaymentMethod> paymentMethods = getPaymentMethods();
        for( PaymentMethod method : paymentMethods ) {
            if (name.equals(method.getName())) {
                pm = method;
                break;
            }
        }
        return pm;
    }

    private void updateContent() {
    }

    @Override
    public void onClick(Widget2 widget) {
        WidgetAction action = widget.getAction();
        if ( action.getName().equals("back") ) {
            proceedBack();
        } else {
            super.onClick(widget);
        }
    }

    /**
     * Returns true so the back press counts as handled once the panel is popped.
     */
    @Override
    public boolean onBackPressed() {
        proceedBack();
        return true;
    }

    protected void proceedBack() {
        panel.getStack().pop();
    }

    public List<PaymentMethod> getPaymentMethods() {
        return model != null ? ((CartPaymentInfoWidget2Model)model).paymentMethods : null;
    }

    public PaymentMethod getSelectedMethod() {
        return model != null ? ((CartPaymentInfoWidget2Model)model).selectedMethod : null;
    }



    private User.Listener userListener = new User.Listener() {

        @Override
        public void onCreditCardChanged() {
            updateContent();
        }

    };

    /**
     * Both fields are set once per model instance, so they are a snapshot of ProfileLogic from
     * when the model was created.
     */
    public static class CartPaymentInfoWidget2Model extends Widget2Model {
        private List<PaymentMethod> paymentMethods = ProfileLogic.getInstance().getPaymentMethods();
        private PaymentMethod selectedMethod = ProfileLogic.getInstance().getPaymentMethod();

        public CartPaymentInfoWidget2Model(Map<String, Object> meta) {
            super(meta);
        }
    }
}
