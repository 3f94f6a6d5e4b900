/*
 * Shows a popup where the user reports how crowded a venue placemark is. Activation shows a
 * centred spinner and fetches the point of interest by the placemark's id. A 200 reply builds a
 * scrolling column with the venue name, coloured by its current level, plus Low, Medium and High
 * buttons; any other reply shows a centred status message. Pressing a level button sends a PUT to
 * a second host, and the popup closes when a response arrives. The spinner, status label and
 * scroll view are swapped by visibility, and doLayout places only the visible ones.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.arubanetworks.meridian.editor.Placemark;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.ButtonControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.stadium.POI;

import java.net.HttpURLConnection;

public class ExploreCrowdednessPanel extends ContentPanel
{
	/**
	 * Supplies the key id that both the load URL and the update URL end with.
	 */
	protected Placemark m_Placemark;

	protected ScrollView m_ContentScrollView;
	protected LinearLayout m_ContentLayoutView;
	protected TextView m_StatusLabel;
	protected ProgressBar m_ProgressBar;
	protected ProgressBar m_CrowdProgress;

	/**
	 * Filled only by a successful POI load; buildContent reads its name and crowdedness level from
	 * it.
	 */
	protected POI m_POI;
	/**
	 * The X gutter is converted through Screen.ddpX for the column's side padding, and the Y
	 * gutter is the height of the top and bottom spacers.
	 */
	protected int m_OuterGutterX = 20;
	protected int m_OuterGutterY = 20;

	//region Construction
	public ExploreCrowdednessPanel(Context context, Placemark placemark)
	{
		super(context);
		m_PanelId = "explore_crowdedness_panel";
		m_Placemark = placemark;

		m_ContentScrollView = new ScrollView(getContext());
		m_ContentLayoutView = new LinearLayout(getContext());
		m_ContentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		m_ContentLayoutView.setOrientation(LinearLayout.VERTICAL);
		m_ContentLayoutView.setPadding(Screen.ddpX(m_OuterGutterX), Screen.ddpY(0), Screen.ddpX(m_OuterGutterX), Screen.ddpY(10));
		m_ContentLayoutView.setBackgroundColor(m_BackgroundColor);
		m_ContentScrollView.addView(m_ContentLayoutView);
		addView(m_ContentScrollView);

		// The status label and progress bar are children of the panel itself, not of the scroll
		// column, so they centre over the whole panel while the scroll view is GONE.
		m_StatusLabel = Utils.Label.create(this, "", 24, 0xff191919, 33, Gravity.CENTER, true);
		m_ProgressBar = Utils.Progress.create(this);
	}
	//endregion

	//region Layout
	@Override
	protected void doLayout(int contentWidth, int contentHeight)
	{
		if (m_ContentScrollView.getVisibility() == VISIBLE)
		{
			m_ContentScrollView.layout(0, 0, contentWidth, contentHeight);

			// A height spec of 0 is UNSPECIFIED, so the column measures to its full content height
			// and the scroll view scrolls it when that exceeds contentHeight.
			m_ContentLayoutView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);
			m_ContentLayoutView.layout(0, 0, contentWidth, m_ContentLayoutView.getMeasuredHeight());
		}

		if (m_ProgressBar.getVisibility() == VISIBLE)
		{
			m_ProgressBar.measure(0, 0);
			// The spinner is drawn at one and a half times its natural size: a measured 48 by 48
			// becomes 72 by 72 and, in a 400-wide panel, starts at x = (400 - 72) / 2 = 164.
			int pW = m_ProgressBar.getMeasuredWidth() * 3 / 2;
			int pH = m_ProgressBar.getMeasuredHeight() * 3 / 2;
			int pX = (contentWidth - pW) / 2;
			int pY = (contentHeight - pH) / 2;
			m_ProgressBar.layout(pX, pY, pX + pW, pY + pH);
		}

		if (m_StatusLabel.getVisibility() == VISIBLE)
		{
			// The label wraps within four fifths of the width, at most 800 of 1000 for example,
			// and is then centred both ways from its measured size.
			m_StatusLabel.measure(MeasureSpec.makeMeasureSpec((contentWidth * 4) / 5, MeasureSpec.AT_MOST), 0);
			int statusWidth = m_StatusLabel.getMeasuredWidth();
			int statusHeight = m_StatusLabel.getMeasuredHeight();
			int statusX = (contentWidth - statusWidth) / 2;
			int statusY = (contentHeight - statusHeight) / 2;
			m_StatusLabel.layout(statusX, statusY, statusX + statusWidth, statusY + statusHeight);
		}
	}
	//endregion

	@Override
	public void activate()
	{
		super.activate();

		// The spinner is shown before the request is queued, so something is on screen while
		// waiting.
		buildLoadingContent();
		loadPOI();
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
	}

	//region POI
	protected Http.JsonRequest m_POIRequest;
	private void loadPOI()
	{
		// A non-null request means a load is already in flight, so a repeated activation does not
		// queue a second one; didLoadPOI clears the field.
		if (m_POIRequest == null)
		{
			String url = Environments.getInstance().getEnvironment().getESClusterHost() + "poi/levis/" + m_Placemark.getKey().getId();
			m_POIRequest = new Http.JsonRequest(url, User.getInstance().getUserAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>()
			{
				@Override
				public void onResponse(Http.ObjectQueryResponse response)
				{
					didLoadPOI(response);
				}
			});
			Requests.getInstance().getQueue().add(m_POIRequest);
		}
	}

	private void didLoadPOI(Http.ObjectQueryResponse response)
	{
		// Cleared before the outcome is checked, so a later activation can load again after either
		// a success or a failure.
		m_POIRequest = null;
		// Any code other than 200 gets the connection message, and no POI is built.
		if (response.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			m_POI = new POI(response.getObject());
			buildContent();
		}
		else
		{
			buildStatusContent("Sorry, unable to connect to the server. Please check your connection. (poi)");
		}
	}
	//endregion

	//region Status
	private void buildLoadingContent()
	{
		m_ContentScrollView.setVisibility(GONE);
		m_StatusLabel.setVisibility(GONE);
		m_ProgressBar.setVisibility(VISIBLE);

		doLayout();
	}

	private void buildStatusContent(String status)
	{
		m_ContentScrollView.setVisibility(GONE);
		m_ProgressBar.setVisibility(GONE);
		m_StatusLabel.setVisibility(VISIBLE);
		m_StatusLabel.setText(status);

		doLayout();
	}
	//endregion

	//region Content
	View.OnClickListener m_LowListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setCrowdedness("green");
		}
	};

	View.OnClickListener m_MediumListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setCrowdedness("yellow");
		}
	};

	View.OnClickListener m_HighListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setCrowdedness("red");
		}
	};

	View.OnClickListener m_CancelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			closePopupPanel();
		}
	};

	/**
	 * Runs after each successful load, filling the column in order with a title, the venue name,
	 * three level buttons, a small progress bar and a Cancel button, separated by fixed spacers.
	 */
	private void buildContent()
	{
		m_ProgressBar.setVisibility(GONE);
		m_StatusLabel.setVisibility(GONE);
		m_ContentScrollView.setVisibility(VISIBLE);

		// Earlier views are removed before the column is built again.
		m_ContentLayoutView.removeAllViews();
		m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), m_OuterGutterY));

		Utils.Label.create(m_ContentLayoutView, "Set Crowdedness For", 34, 0xff191919, 33, Gravity.CENTER);
		m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 25));

		int color;
		// Levels 1, 2 and 3 take the same colours as the Low, Medium and High buttons; 0 and any
		// other value use the dark text colour the status label also uses.
		switch (m_POI.getWalkupCrowdedness())
		{
			case 1:
				color = 0xff08b024;
				break;
			case 2:
				color = 0xffcbd215;
				break;
			case 3:
				color = 0xffaa0000;
				break;
			case 0:
			default:
				color = 0xff191919;
				break;
		}

		Utils.Label.create(m_ContentLayoutView, m_POI.getName(), 40, color, 20, Gravity.CENTER);
		m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 30));

		ButtonControl m_LowButtonView = new ButtonControl(getContext(), "Low", 0xff08b024, m_LowListener);
		m_ContentLayoutView.addView(m_LowButtonView);
		m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 15));

		ButtonControl m_MediumButtonView = new ButtonControl(getContext(), "Medium", 0xffcbd215, m_MediumListener);
		m_ContentLayoutView.addView(m_MediumButtonView);
		m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 15));

		ButtonControl m_HighButtonView = new ButtonControl(getContext(), "High", 0xffaa0000, m_HighListener);
		m_ContentLayoutView.addView(m_HighButtonView);
		m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 5));

		// Kept in a field because setCrowdedness shows it and didSendCrowd hides it with
		// INVISIBLE, which keeps its space so the column below does not shift.
		m_CrowdProgress = Utils.Progress.create(m_ContentLayoutView, 4);
		m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), 75));

		ButtonControl m_CancelButtonView = new ButtonControl(getContext(), "Cancel", m_CancelListener);
		m_ContentLayoutView.addView(m_CancelButtonView);
		m_ContentLayoutView.addView(new ListItem.Spacing(getContext(), m_OuterGutterY));

		doLayout();
	}
	//endregion

	//region Crowd
	protected Http.StatusRequest m_CrowdRequest;
	private void setCrowdedness(String value)
	{
		// Only one update is in flight until didSendCrowd clears the field, so repeated taps are
		// ignored; the buttons exist only after buildContent, so m_CrowdProgress is already set
		// here.
		if (m_CrowdRequest == null)
		{
			String url = String.format("%sapi/v1/pois/%s.json", Environments.getInstance().getEnvironment().getCanopyHost(), m_Placemark.getKey().getId());
			// Tapping Medium, for example, sends {"poi":{ "crowdedness": "yellow" } }.
			String body = String.format("{\"poi\":{ \"crowdedness\": \"%s\" } }", value);
			m_CrowdRequest = new Http.StatusRequest(Request.Method.PUT, url, body, User.getInstance().getUserAuthProvider(), new Response.Listener<Integer>()
			{
				@Override
				public void onResponse(Integer response)
				{
					didSendCrowd(response);
				}
			});
			m_CrowdProgress.setVisibility(VISIBLE);

			// The layout is redone so the newly visible progress bar is placed before the request
			// starts.
			doLayout();

			Requests.getInstance().getQueue().add(m_CrowdRequest);
		}
	}

	private void didSendCrowd(Integer response)
	{
		// The status code is not inspected; any response hides the progress bar and closes the
		// popup.
		m_CrowdRequest = null;
		m_CrowdProgress.setVisibility(INVISIBLE);

		closePopupPanel();
	}
	//endregion
}
