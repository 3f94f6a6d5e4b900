/*
 * Game-day info screen that lists a schedule of activities below the hero image. The activities
 * travel as a parcelable list in the arguments, and onViewCreated inflates one row per activity
 * showing start time, title and optional short description. Each row is followed by a divider
 * line, and all rows are appended to the base class's content container in list order.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.api.models.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GamedayInfoTimelineFragment extends GamedayInfoBaseFragment {
    private static final String ARG_CONTENT_LIST = "ARG_CONTENT_LIST";

    public GamedayInfoTimelineFragment() { }

    public static Bundle packageArguments(String heroImageURL, Padding padding, ArrayList<Activity> activities) {
        Bundle args = GamedayInfoBaseFragment.packageArguments(heroImageURL, padding);
        args.putParcelableArrayList(ARG_CONTENT_LIST, activities);
        return args;
    }

    public static Bundle packageArguments(int heroResId, Padding padding, ArrayList<Activity> activities) {
        Bundle args = GamedayInfoBaseFragment.packageArguments(heroResId, padding);
        args.putParcelableArrayList(ARG_CONTENT_LIST, activities);
        return args;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The list must be present in the arguments, because the loop below iterates it without a
        // null check. An empty list adds nothing.
        ArrayList<Activity> activities = getArguments().getParcelableArrayList(ARG_CONTENT_LIST);
        
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // Formats in the device's default locale and time zone; for example, a start at 19:05
        // shows as "7:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        for (Activity activity : activities) {
        	// Inflated without a parent, so the row's width and height come from the layout
        	// parameters passed to addView.
        	View timelineItem = inflater.inflate(R.layout.item_row_timeline_info, null);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	
        	TextView time = (TextView) timelineItem.findViewById(R.id.tv_time);
        	TextView title = (TextView) timelineItem.findViewById(R.id.tv_title);
        	TextView description = (TextView) timelineItem.findViewById(R.id.tv_description);
        	
            time.setText(sdf.format(activity.getStartDate()));
            title.setText(activity.getTitle());
            // A missing description is hidden with GONE, so the row takes no space for it.
            if (activity.getShortDescription() != null) {
            	description.setText(activity.getShortDescription());
            } else {
            	description.setVisibility(View.GONE);
            }
            
        	getContentContainer().addView(timelineItem, params);

        	// A divider is added after every row, including the last one.
        	View divider_line = inflater.inflate(R.layout.divider_line, null);
            divider_line.setBackgroundColor(getActivity().getResources().getColor(R.color.drawer_list_divider));
            getContentContainer().addView(divider_line);
        }
    }
}
