/*
 * Shows one event passed in through the fragment arguments: its hero image, title, date,
 * description and a ticket purchase button. newInstance stores the event as a Parcelable under
 * ARG_UPCOMING_EVENT, and onCreateView reads it back. The fragment must therefore be created
 * through newInstance for getArguments to hold the event. A tap on the purchase button is handed
 * to the hosting activity.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.UpcomingEventDetailActivity;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.utils.AuthPicasso;

import java.text.SimpleDateFormat;

public class UpcomingEventDetailFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_UPCOMING_EVENT = "UPCOMING_EVENT";

    public UpcomingEventDetailFragment() {
    }

    public static UpcomingEventDetailFragment newInstance(Event event) {
        UpcomingEventDetailFragment upcomingEventDetailFragment = new UpcomingEventDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_UPCOMING_EVENT, event);
        upcomingEventDetailFragment.setArguments(args);
        return upcomingEventDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the layout's root element aren't
        // applied against a container.
        View root = inflater.inflate(R.layout.fragment_upcoming_event_detail, null);

        // Formats the weekday, month name and day with no year, using the device's default locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, MMMM d");
        Event event = getArguments().getParcelable(ARG_UPCOMING_EVENT);

        ImageView heroImageView = (ImageView) root.findViewById(R.id.iv_hero_image);
        TextView nameTextView = (TextView) root.findViewById(R.id.tv_event_name);
        TextView dateTextView = (TextView) root.findViewById(R.id.tv_event_date);
        TextView descriptionTextView = (TextView) root.findViewById(R.id.tv_event_description);
        Button purchaseButton = (Button) root.findViewById(R.id.btn_buy_tickets);

        // With no ticket URL the button is set to GONE and gets no listener, so onClick only sees
        // the button when the event has a URL.
        if (event.getTicketsURL() != null) {
            purchaseButton.setOnClickListener(this);
        } else {
            purchaseButton.setVisibility(View.GONE);
        }

        AuthPicasso.with(getActivity()).
                load(event.getImageURL()).
                placeholder(R.drawable.att103_androi_phone_events_placeholder_image).
                into(heroImageView);
        nameTextView.setText(Html.fromHtml(event.getTitle()));
        dateTextView.setText(dateFormatter.format(event.getDate()));
        descriptionTextView.setText(Html.fromHtml(event.getDescription()));
        // LinkMovementMethod makes links in the HTML description tappable.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return root;
    }

    public void onClick (View v) {
        switch(v.getId()){
            case R.id.btn_buy_tickets:
                openTicketsURL();
                break;

            default:
                break;
        }
    }

    private void openTicketsURL() {
        try {
            // The cast assumes the host is UpcomingEventDetailActivity; any exception from the
            // cast or from openTicketsURL is caught and only its stack trace is printed, so the
            // tap then does nothing.
            UpcomingEventDetailActivity activity = (UpcomingEventDetailActivity)getActivity();
            activity.openTicketsURL();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
