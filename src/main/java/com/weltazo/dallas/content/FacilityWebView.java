/*
 * Shows one facility passed as a serialized argument: its title and page load into a WebView, and
 * buttons open its description site, dial its number, or route to it on the stadium map. The host
 * activity is held from onAttach to onDetach and supplies the map fragment and mode switching that
 * the directions button uses. Directions either give the map a destination and let the user pick a
 * start, or, when an indoor position is known, build a path from the user and show the map once it
 * is built.
 */
package com.weltazo.dallas.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weltazo.dallas.R;
import com.weltazo.dallas.StadiumMapFragment;
import com.weltazo.dallas.WeltazoHostCallback;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.directions.StaticPath;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.pathfinder.PathNotFoundException;

/**
 * Shows a facility's page in a WebView, with buttons for its website, phone number and directions.
 * The host activity must implement WeltazoHostCallback.
 */
public class FacilityWebView extends Fragment  {
	/**
	 * Argument key for the WFFacility, read with getSerializable; onCreateView throws when no
	 * arguments bundle is set.
	 */
	public static final String ARG_FACILITY = "facility";
	public static final String ARG_CLEAR_STACK = "clear_stack";
	/**
	 * When this key is absent, the default comes from the indoor-location check in onCreateView.
	 */
	public static final String ARG_PROMPT_DOUBLE_TAP = "prompt_double_tap";
	private static final String LOG_TAG = FacilityWebView.class.getSimpleName();
	public static final String TAG = LOG_TAG;
	/**
	 * Set in onCreateView and read by every button listener.
	 */
	private WFFacility facility;
	private WeltazoHostCallback mHost;
	private boolean promptDoubleTap = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		Bundle arguments = getArguments();
		if (arguments == null)
		{
			throw new Error("This fragment requires a facility");
		}
		facility = (WFFacility)arguments.getSerializable(ARG_FACILITY);

		// True only when the smart locator is in use and its last fix is indoor, so the user's
		// position can serve as a path start.
		boolean hasLocation = ServiceProvider.isSmartLocatorUsed() &&
				ServiceProvider.getLocationProvider().getLastResult().isIndoor();
		// The default is the negation of hasLocation: an indoor fix skips the prompt (false), no
		// fix asks the user (true). An explicit argument wins either way.
		promptDoubleTap = arguments.getBoolean(ARG_PROMPT_DOUBLE_TAP, hasLocation ? false : true);
		View v = inflater.inflate(R.layout.webview_fragment, null);
		TextView title = (TextView)v.findViewById(R.id.webview_title);
		title.setText(facility.getTitle());
		WebView webView = (WebView)v.findViewById(R.id.webview);
		webView.loadUrl(facility.getFacilityUrl());
		configureView(v);
		return v;
	}
	@Override
	public void onAttach(Activity activity) {
	super.onAttach(activity);
	if (!(activity instanceof WeltazoHostCallback)) {
		throw new ClassCastException(activity.toString()
				+ " must implemenet MyListFragment.OnItemSelectedListener");
		}
	mHost = (WeltazoHostCallback)activity;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; the path build callbacks below return when it is null.
		mHost = null;
	}
	private void configureView(View v)
	{
		Button facilityWebsite = (Button)v.findViewById(R.id.website_button);
		// An empty URL hides the button instead of wiring a listener.
		if (facility.getDescriptionUrl().equals(""))
		{
			facilityWebsite.setVisibility(View.GONE);
		}
		else
		{
			facilityWebsite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facility.getDescriptionUrl()));
					startActivity(browserIntent);
				}
			});
		}
		Button phone = (Button)v.findViewById(R.id.phone_number_button);
		if (facility.getPhoneNumber().equals(""))
		{
			phone.setVisibility(View.GONE);
		}
		else
		{
			phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// The number is appended as-is to a tel: URI, and ACTION_CALL places the call
					// directly.
					callIntent.setData(Uri.parse("tel:" + facility.getPhoneNumber()));
					startActivity(callIntent);
				}
			});
		}
		Button takeMeThere = (Button)v.findViewById(R.id.take_me_there_button);
		takeMeThere.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHost.setMode(WeltazoHostCallback.Mode.StadiumMap);
				final StadiumMapFragment mapFragment = mHost.getMapFragment();
				if (promptDoubleTap)
				{
					// Only the end point is set; the visible destination selector leaves the start
					// for the user to choose on the map.
					mapFragment.setEndPoint(facility.getTitle());
					mapFragment.setDestinationSelectorVisible(true);
					mHost.showMapFragment(mapFragment);
				}
				else // Don't need to ask where person is. Just go straight to the map.
				{
				    try
				    {
				    	// Runs from the user's location to this facility; build reports through
				    	// the listener, while a PathNotFoundException thrown here goes to the
				    	// catch below.
				    	final StaticPath path = new StaticPath(getActivity().getApplication(), StadiumMapFragment.PATH_NAME);
				    	path.setStartPointAsUser();
				    	path.setEndPoint(facility);
				    	path.build(new Path.PathBuildStatusListener() {
							
							@Override
							public void onBuildSuccess(Path builtPath) {
								if (mHost == null) {
									return;
								}
								// The selector is hidden because the path already has both ends,
								// and the map is shown only after the path is set.
								mapFragment.setDestinationSelectorVisible(false);
								mapFragment.setPath(path);
								mHost.showMapFragment(mapFragment);
							}
							
							@Override
							public void onBuildStarted(Path builtPath) {
							}
							
							@Override
							public void onBuildError(Path builtPath) {
								if (mHost == null) {
									return;
								}
								Toast.makeText(getActivity(), getResources().getString(R.string.could_not_find_path), Toast.LENGTH_SHORT).show();
							}
						});
				    }
				    catch(PathNotFoundException ex)
				    {
				    	// Gets the same toast as an asynchronous build error, plus a log entry.
				    	Toast.makeText(getActivity(), getResources().getString(R.string.could_not_find_path), Toast.LENGTH_SHORT).show();
				    	Log.e(LOG_TAG, "Failed to get a path" + ex.toString());

				    }
				}
			}
		});
	}
}
