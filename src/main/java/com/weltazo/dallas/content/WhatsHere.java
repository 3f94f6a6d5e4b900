/*
 * Lists every content tag with an icon and a "near me" button, loading tags in the background
 * through the parent's loader and drawing each row itself. Tapping a row opens the facility list
 * for that tag; the button switches the host to near-me mode and shows either a facility list with
 * distances or the map, depending on whether an indoor position is known. The host is held from
 * onAttach to onDetach.
 */
package com.weltazo.dallas.content;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltazo.dallas.R;
import com.weltazo.dallas.StadiumMapFragment;
import com.weltazo.dallas.WeltazoHostCallback;
import com.weltazo.dallas.utils.FontsUtil;
import com.weltazo.dallas.utils.TagToIcon;
import com.weltazo.wflibrary.content.WFContentProvider;
import com.weltazo.wflibrary.content.WFTag;
import com.weltazo.wflibrary.main.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

public class WhatsHere extends TagsListFragment {
	public static final String WHATS_HERE_TAG = "whats_here";
	private WeltazoHostCallback mHost;
	private LayoutInflater inflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getView inflates rows with this, so rows are built only after onCreateView has run.
		this.inflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set up once attached, as getLoaderManager needs an activity; this runs before the host
		// check.
		setupLoader();
		if (!(activity instanceof WeltazoHostCallback)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet MyListFragment.OnItemSelectedListener");
		}
		mHost = (WeltazoHostCallback)activity;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		mHost = null;
	}
	
	@Override
	public void onListItemClicked(WFTag item) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("tag", item);
		// An existing "facility_list" fragment is reused with the new tag argument; the back stack
		// entry lets Back return to this list.
		Fragment facilities = getActivity().getSupportFragmentManager().findFragmentByTag("facility_list");
		if (facilities == null)
		{
			facilities = new FacilityListFragment();
		}
		facilities.setArguments(arguments);
		getFragmentManager().beginTransaction().replace(R.id.weltazo_fragment, facilities, "facility_list").addToBackStack("").commit();
	}
	@Override
	public List<WFTag> getListItems()
	{
		// Called from the loader's loadInBackground, off the UI thread.
		List<WFTag> facilities = WFContentProvider.getAllTags();
		return facilities;
	}
	/**
	 * Cached on the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
		TextView name;
		ImageView icon;
		Button button;
	}
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.whats_here_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.whats_here_title);
			holder.icon = (ImageView)convertView.findViewById(R.id.whats_here_thumbnail);
			holder.button = (Button)convertView.findViewById(R.id.whats_here_near_me_button);
			FontsUtil.applyTypefaceBold(holder.name);
			FontsUtil.applyTypeface(holder.button);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		final WFTag item = listAdapter.getItem(position);
		holder.name.setText(item.getName());
		holder.icon.setImageResource(TagToIcon.tagToIcon(item));
		// Replaced on every bind so it captures the item now at this position, not the one a
		// recycled row showed before.
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHost.setMode(WeltazoHostCallback.Mode.NearMe);
				ArrayList<String> tags = new ArrayList<String>();
				tags.add(item.getName());
				mHost.setTags(tags);
				// With an indoor fix, facilities for this tag are listed with calculate_distance
				// set; without one, the map opens with double-tap instructions.
				if (ServiceProvider.isSmartLocatorUsed() &&
						ServiceProvider.getLocationProvider().getLastResult().isIndoor())
				{
					Fragment fragment = getFragmentManager().findFragmentByTag("facility_list");
					if (fragment == null)
					{
					    fragment = new FacilityListFragment();
					}
					Bundle arguments = new Bundle();
					arguments.putStringArrayList("tags_list", tags);
					arguments.putSerializable("calculate_distance", true);
					fragment.setArguments(arguments);
					getFragmentManager().beginTransaction()
					.replace(R.id.weltazo_fragment, fragment, "facility_list")
					.addToBackStack("").commit();
				}
				else
				{
					StadiumMapFragment mapFragment = mHost.getMapFragment();
					mapFragment.setDestinationSelectorVisible(false);
					mapFragment.setShowDoubleTapInstructions(true);
					mHost.showMapFragment(mapFragment);
				}
			}
		});
		return convertView;
	}
	
}
