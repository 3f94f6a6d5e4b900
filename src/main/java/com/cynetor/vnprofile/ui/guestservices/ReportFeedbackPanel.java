/*
 * Builds a scrolling form under a header bar: a prompt, a multi-line text box prefilled with the
 * given message, and a Send button. Send trims the text, refuses an empty report with an alert,
 * and otherwise posts the message with any known seat fields as JSON to the feedback endpoint,
 * showing progress until the status code arrives. doLayout puts the header on top and the scroll
 * view below it.
 */
package com.cynetor.vnprofile.ui.guestservices;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.ButtonControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report a problem: the user describes it (with the seat, if known) and it is posted to the
 * user service's feedback endpoint.
 */
public class ReportFeedbackPanel extends ContentPanel {
    private ScrollView scrollView;
    private LinearLayout contentLayoutView;
    private EditText messageView;
    /**
     * Any of these may be null; putOpt then leaves that key out of the body.
     */
    private String section, row, seat;

    public ReportFeedbackPanel(Context context, boolean fullScreen, String section, String row, String seat, String message) {
        super(context, fullScreen);

        m_PanelId = "report_problem";
        this.section = section;
        this.row = row;
        this.seat = seat;

        m_HeaderBar = HeaderBar.create(this, "Report a Problem");
        scrollView = new ScrollView(getContext());
        contentLayoutView = new LinearLayout(getContext());
        contentLayoutView.setOrientation(LinearLayout.VERTICAL);
        contentLayoutView.setPadding(Screen.ddpX(10), Screen.ddpY(10), Screen.ddpX(10), Screen.ddpY(10));
        scrollView.addView(contentLayoutView);
        addView(scrollView);

        Utils.Label.create(contentLayoutView, "Tell us what went wrong", 18, Color.BLACK, 6);
        ListItem.Spacing.create(contentLayoutView, 15);

        messageView = new EditText(getContext());
        messageView.setMinLines(4);
        messageView.setText(message);
        contentLayoutView.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListItem.Spacing.create(contentLayoutView, 15);
        contentLayoutView.addView(new ButtonControl(getContext(), "Send", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        }));
    }

    private void send() {
        // Trimmed so a message of only spaces or newlines counts as empty.
        String message = messageView.getText().toString().trim();
        if (message.length() == 0) {
            Utils.Alert.showAlert(getContext(), "Report a Problem", "Please describe the problem.");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("message", message);
            // putOpt skips null values, so a report without seat details sends only "message".
            body.putOpt("section", section);
            body.putOpt("row", row);
            body.putOpt("seat", seat);
        } catch (JSONException e) {
            return;
        }
        // Progress stays on until the response listener turns it off.
        setProgress(true);
        String url = Environments.getInstance().getEnvironment().getSecureUserHost() + "api/v2/feedback";
        // The request goes through the shared queue with the user's auth provider; the listener
        // receives only the HTTP status code.
        Requests.getInstance().getQueue().add(new Http.StatusRequest(url, body.toString(), User.getInstance().getUserAuthProvider(), new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer statusCode) {
                setProgress(false);
                // Both 200 and 201 count as sent; only then is the text box cleared, so a failed
                // report keeps its text for another try.
                if (statusCode == 200 || statusCode == 201) {
                    messageView.setText("");
                    Utils.Alert.showAlert(getContext(), "Report a Problem", "Thank you, your report was sent.");
                } else {
                    Utils.Alert.showAlert(getContext(), "Report a Problem", "Sorry, the report could not be sent. Please try again.");
                }
            }
        }));
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        int headerH = Screen.ddpY(m_HeaderBar.m_ContentHeight);

        m_HeaderBar.layout(0, 0, contentWidth, headerH);
        // A height spec of 0 is UNSPECIFIED, so the content is measured at full width and its
        // natural height, which the scroll view can then scroll through.
        contentLayoutView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);
        contentLayoutView.layout(0, 0, contentWidth, contentLayoutView.getMeasuredHeight());
        // The scroll view starts below the header and fills the rest; the content layout sits at
        // the top inside it.
        scrollView.layout(0, headerH, contentWidth, Math.max(contentHeight, headerH));
    }
}
