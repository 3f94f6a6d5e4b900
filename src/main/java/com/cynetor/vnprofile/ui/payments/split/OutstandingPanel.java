/*
 * Builds a checkout panel that shows an order total, the amount already covered under a
 * caller-given label, and the remaining balance, followed by a button to pay the rest by credit
 * card. All amounts arrive as integer cents and are shown as dollars with two decimals. The
 * constructor builds every view once, and the button only forwards to the Listener's onComplete,
 * leaving the next step to the caller. doLayout places the header above a scroll view that holds
 * the content.
 */
package com.cynetor.vnprofile.ui.payments.split;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.ButtonControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Utils;

public class OutstandingPanel extends ContentPanel {
    private ScrollView scrollView;
    private LinearLayout contentLayoutView;
    private String label;
    /**
     * Amount in cents already covered, shown under label; it is subtracted from totalBalance to
     * get the balance.
     */
    private int ownedBalance;
    private int totalBalance;
    private Listener listener;

    /**
     * Callers subclass this and override onComplete; the base version does nothing.
     */
    static public class Listener {
        protected void onComplete() {
        }
    }

    public OutstandingPanel(Context context, Listener listener, int ownedBalance, String label, int totalBalance) {
        super(context);

        m_PanelId = "outstanding_panel";

        this.ownedBalance = ownedBalance;
        this.label = label;
        this.totalBalance = totalBalance;
        this.listener = listener;

        m_HeaderBar = HeaderBar.create(this, "Checkout");
        scrollView = new ScrollView(getContext());
        contentLayoutView = new LinearLayout(getContext());
        contentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayoutView.setOrientation(LinearLayout.VERTICAL);
        contentLayoutView.setPadding(Screen.ddpX(10), Screen.ddpY(10), Screen.ddpX(10), Screen.ddpY(10));
        contentLayoutView.setBackgroundColor(m_BackgroundColor);
        scrollView.addView(contentLayoutView);
        addView(scrollView);

        Utils.Label.create(contentLayoutView, "Outstanding balance", 26, Color.BLACK, 20, true);
        ListItem.Spacing.create(contentLayoutView, 25);
        Utils.Label.create(contentLayoutView, "You have a balance outstanding for this order.", 24, 0xFF7F7F7F, 6, true);

        ListItem.Spacing.create(contentLayoutView, 25);

        // Cents become dollars by dividing by 100.0f; for example totalBalance 2500 and
        // ownedBalance 1000 show as $25.00 and $10.00.
        this.addItem("Order Total", String.format("$%.2f", totalBalance / 100.0f));
        this.addItem(label, String.format("$%.2f", ownedBalance / 100.0f));

        ListItem.Spacing.create(contentLayoutView, 1, 0xFF7F7F7F);

        // With those numbers the balance is 1500 and shows as $15.00; if ownedBalance exceeds
        // totalBalance the result is negative and is printed with a minus sign.
        int balance = totalBalance - ownedBalance;

        this.addItem("Balance", String.format("$%.2f", balance / 100.0f));

        ListItem.Spacing.create(contentLayoutView, 50);

        Utils.Label.create(contentLayoutView, "Payment method", 18, Color.BLACK, 6);

        ListItem.Spacing.create(contentLayoutView, 15);

        ButtonControl ccButton = new ButtonControl(getContext(), "Pay Balance with Credit Card", -1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OutstandingPanel.this.listener.onComplete();
            }
        });

        contentLayoutView.addView(ccButton);
    }

    /**
     * Adds one row with leftValue pinned to the left edge and rightValue pinned to the right edge
     * of a RelativeLayout, appended below the rows already added.
     */
    private void addItem(String leftValue, String rightValue) {
        RelativeLayout orderContainer = new RelativeLayout(getContext());

        TextView otView = Utils.Label.create(orderContainer, leftValue, 18, 0xFF7f7f7f, 6);
        RelativeLayout.LayoutParams rowlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        otView.setLayoutParams(rowlp);

        TextView otValueView = Utils.Label.create(orderContainer, rightValue, 18, Color.BLACK, 20);
        RelativeLayout.LayoutParams otv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        otv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        otValueView.setLayoutParams(otv);

        contentLayoutView.addView(orderContainer);
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        int contentX = 0, contentY = 0;
        int contentW = contentWidth, contentH = contentHeight;

        int headerH = Screen.ddpY(m_HeaderBar.m_ContentHeight);

        m_HeaderBar.layout(contentX, contentY, contentX + contentW, contentY + headerH);

        contentY += headerH;
        // Clamped at zero so a header taller than the panel cannot give the scroll view a negative
        // height.
        contentH = Math.max(contentH - headerH, 0);

        // A height spec of 0 equals MeasureSpec.UNSPECIFIED, so the content measures to its
        // natural height, which the scroll view can then scroll through.
        contentLayoutView.measure(MeasureSpec.makeMeasureSpec(contentW, MeasureSpec.EXACTLY), 0);
        // The content sits at 0,0 in the scroll view's own coordinates, not the panel's, so it is
        // not shifted down by the header.
        contentLayoutView.layout(0, 0, contentW, contentLayoutView.getMeasuredHeight());
        scrollView.layout(contentX, contentY, contentX + contentW, contentY + contentH);
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }
}
