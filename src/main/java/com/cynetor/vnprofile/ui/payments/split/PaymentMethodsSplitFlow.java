/*
 * Runs a short flow that pays part of an order with the current payment method and the rest by
 * credit card. start pushes an OutstandingPanel. Its button finishes at once when the user already
 * has a credit card, or otherwise pushes a credit card panel, and the user listener registered in
 * the constructor finishes the flow once a card appears. Finishing pops back to the panel that was
 * on top at construction and reports both methods with their cent amounts.
 */
package com.cynetor.vnprofile.ui.payments.split;

import android.content.Context;

import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.panels.Widgets2Panel;
import com.cynetor.vnprofile.data.entity.PaymentMethod;
import com.cynetor.vnprofile.logic.ProfileLogic;

/**
 * PaymentMethodsSplitFlow manages partial purchases with different payment methods
 */
public class PaymentMethodsSplitFlow {

    static public class Listener {
        public void onResult(PaymentMethod mainPaymentMethod, int mainCents, PaymentMethod secondPaymentMethod, int secondCents) {
        }
    }

    private Context context;
    private ContentPanelStack stack;
    private Listener listener;
    private int ownedBalance;
    private int totalBalance;
    private String label;

    private ContentPanel topPanel;

    public PaymentMethodsSplitFlow(Context context, ContentPanelStack stack, Listener listener, int ownedBalance, String label, int totalBalance) {
        this.context = context;
        this.stack = stack;
        this.listener = listener;
        this.ownedBalance = ownedBalance;
        this.label = label;
        this.totalBalance = totalBalance;

        // Captured before start pushes anything, so popTo returns to the panel that launched the
        // flow and discards every panel pushed since.
        topPanel = stack.getTopPanel();

        User.getInstance().addListener(userListener);
    }

    public void start() {
        stack.push(new OutstandingPanel(context, outstandingPanelListener, ownedBalance, label, totalBalance));
    }

    private void onFlowResult() {
        // A finished flow stops listening, so a later card change does not finish it again.
        User.getInstance().removeListener(userListener);
        stack.popTo(topPanel);

        PaymentMethod mainPM = ProfileLogic.getInstance().getPaymentMethod();
        PaymentMethod secondPM  = ProfileLogic.getInstance().getPaymentMethod("credit_card");

        // For totalBalance 2500 and ownedBalance 1000, the main method is reported with 1000 cents
        // and the credit card with 1500.
        int balance = totalBalance - ownedBalance;

        listener.onResult(mainPM, ownedBalance, secondPM, balance);
    }

    private OutstandingPanel.Listener outstandingPanelListener = new OutstandingPanel.Listener() {
        @Override
        protected void onComplete() {
            User.CreditCard cc = User.getInstance().getCreditCard();

            if (cc != null) {
                onFlowResult();
            } else {
                Widgets2Panel ccPanel = Widgets2Panel.createWidgets2Panel(context, "profile_credit_card", null);
                stack.push(ccPanel);
            }
        }
    };

    private User.Listener userListener = new User.Listener() {
        @Override
        public void onCreditCardChanged() {
            User.CreditCard cc = User.getInstance().getCreditCard();

            if (cc != null) {
                onFlowResult();
            }
        }
    };
}
