/*
 * Shows a blurred menu of four video buttons and routes each tap to the hosting VideosActivity.
 * onCreateView makes this fragment the click listener of each button and passes the background
 * image and menu container to applyBlur. onClick dispatches on the view id. Gameday replays start
 * only on a Cowboys game day; otherwise an inactive-feature screen opens.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.InactiveFeatureActivity;
import com.cyromex.attstadium.android.activity.VideosActivity;

public class VideosFragment extends BlurFragment implements View.OnClickListener {
	public static VideosFragment newInstance() {
		VideosFragment frag = new VideosFragment();

		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Declares that this fragment contributes options-menu items.
		setHasOptionsMenu(true);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*Inflate the layout for this fragment*/
		View view = inflater.inflate(R.layout.fragment_fanzone_videos, container, false);
		view.findViewById(R.id.direcTvButton).setOnClickListener(this);
		view.findViewById(R.id.redZoneButton).setOnClickListener(this);
		view.findViewById(R.id.gamedayReplaysButton).setOnClickListener(this);
		view.findViewById(R.id.cowboysVodButton).setOnClickListener(this);


		applyBlur(
				view.findViewById(R.id.iv_background),
				view.findViewById(R.id.menu_container));

		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Each action casts the host to VideosActivity, so a tap throws ClassCastException if the
		// fragment sits in any other activity.
		case R.id.direcTvButton:
			((VideosActivity)getActivity()).doDirectTV();
			break;
		case R.id.redZoneButton:
			((VideosActivity)getActivity()).doRedZone();
			break;
		case R.id.gamedayReplaysButton:
			if (AttStadiumApplication.isCowboysGameDay()) 
				((VideosActivity)getActivity()).doPlayByPlay();			
			else {
				// getInstance returns an Intent, which is started directly rather than through
				// ActivityAnimationHelper.
				startActivity(InactiveFeatureActivity.getInstance(getActivity(), InactiveFeatureActivity.TYPE_GAMEDAY_REPLAYS));
			}
			break;
		case R.id.cowboysVodButton:
            ((VideosActivity)getActivity()).doAttExclusive();
			break;
		default:
			// Any other view id shows a short toast instead of starting an action.
			Toast.makeText(v.getContext(), "Feature Not Implemented", Toast.LENGTH_SHORT).show();
			break;	
		}	
	}
}
