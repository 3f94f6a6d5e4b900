/*
 * Builds a header and a scrolling vertical list with one button for each environment of each
 * organization. If there are no organizations, it shows a single message and no buttons. A tap
 * records the chosen organization and environment and hands the environment's name, URL and key to
 * Environments. doLayout puts the header at the top and gives the rest of the height to the scroll
 * view.
 */
package com.cynetor.vncoreui.ui.panels;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Organization;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.utils.Utils;

/**
 * Lets the user pick the service environment when none is loaded: one button for each
 * environment of the app's organizations. The pick is stored and the environment loaded.
 */
public class EnvironmentsPanel extends com.cynetor.vncoreui.ui.core.ContentPanel {

    protected ScrollView m_ScrollView;
    protected LinearLayout m_List;

    public EnvironmentsPanel(Context context, Object params) {
        super(context);

        m_HeaderBar = HeaderBar.create(this, "Environments");
        m_ScrollView = new ScrollView(context);
        m_List = new LinearLayout(context);
        m_List.setOrientation(LinearLayout.VERTICAL);
        m_ScrollView.addView(m_List);
        addView(m_ScrollView);

        // Final so the click listeners below can capture it.
        final Organization.Organizations organizations = Organization.Organizations.getInstance();
        // Returns right after adding the message, so no buttons are built.
        if (organizations == null) {
            Utils.Label.create(m_List, "No environments available", 24, Color.DKGRAY, 6, Gravity.CENTER, true);
            return;
        }
        for (final Organization organization : organizations) {
            for (final Organization.Environment environment : organization.getEnvironments()) {
                // The organization name is added only when there is more than one organization.
                // With one, the environment name alone is the title.
                String title = organizations.size() > 1 ? organization.getName() + " - " + environment.getName() : environment.getName();
                Utils.Btn.create(m_List, title, 24, Color.BLACK, 6, Gravity.CENTER).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the selection first, then passes the environment's values on.
                        organizations.setEnvironment(organization.getName(), environment.getName());
                        Environments.getInstance().setValues(environment.getName(), environment.getUrl(), environment.getKey());
                    }
                });
            }
        }
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);
        // The header's design height in pixels. The scroll view gets what remains, clamped at 0
        // when the panel is shorter than the header.
        int headerHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(0, 0, width, headerHeight);
        m_ScrollView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(height - headerHeight, 0), MeasureSpec.EXACTLY));
        m_ScrollView.layout(0, headerHeight, width, height);
    }
}
