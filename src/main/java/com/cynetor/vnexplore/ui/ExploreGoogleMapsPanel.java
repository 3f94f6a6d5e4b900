/*
 * Shows a Google map under a "Parking and Transit" header and can outline and mark one navigation
 * destination. Each activation attaches a MapView if none is present and requests the map
 * asynchronously. When the map arrives, initMapView draws the destination's perimeter polygon and
 * marker and centres the camera on it. If the map is ready at deactivation, the overlays are
 * cleared, the marker listener is dropped and the MapView is detached, so the next activation
 * makes a new one.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vnshared.data.navigation.Navigation;

public class ExploreGoogleMapsPanel extends ContentPanel
{
	protected MapView m_MapView;
	protected GoogleMap m_Map;

	/**
	 * Set only by the second constructor; with the first one it stays null and initMapView draws
	 * nothing.
	 */
	protected Navigation.Destination m_InitialDestination;
	protected Polygon m_DestinationPolygon;
	protected Marker m_DestinationMarker;

	//region Construction
	public ExploreGoogleMapsPanel(Context context)
	{
		super(context);
		m_PanelId = "explore_google_maps_panel";

		m_HeaderBar = HeaderBar.create(this, "Parking and Transit");
	}

	public ExploreGoogleMapsPanel(Context context, Navigation.Destination destination)
	{
		this(context);
		m_InitialDestination = destination;
	}
	//endregion

	@Override
	protected void doLayout(int contentWidth, int contentHeight)
	{
		int x = 0;
		int y = 0;
		int w = contentWidth;
		int h = contentHeight;

		// The header takes its scaled height at the top and the map fills the rest, clamped at
		// zero: a 100-pixel panel with a 120-pixel header gives the map a height of 0.
		int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
		m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);

		y += headerBarHeight;
		h = Math.max(h - headerBarHeight, 0);

		// Null before the first activation and after a deactivation that detached the map.
		if (m_MapView != null)
		{
			m_MapView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			m_MapView.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public void activate()
	{
		super.activate();

		// Made on each activation, since deactivate removes the map.
		if (m_MapView == null)
		{
			m_MapView = new MapView(getContext());
			addView(m_MapView);
		}

		try
		{
			// Any exception thrown here is printed, and activation goes on without a map.
			m_MapView.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					m_Map = googleMap;
					initMapView();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void deactivate()
	{
		super.deactivate();

		// If the map never became ready, the MapView stays attached and the next activation reuses
		// it instead of making another.
		if (m_MapView != null && m_Map != null)
		{
			clearMapView();

			try
			{
				m_Map.setOnMarkerClickListener(null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			m_MapView.setVisibility(GONE);
			removeView(m_MapView);
			// Nulled so doLayout and initMapView skip the map until the next activation.
			m_MapView = null;
		}
	}

	//region Map
	protected void initMapView()
	{
		// The polygon and the marker are each drawn only when their own destination data is
		// present.
		if (m_MapView != null && m_Map != null && m_InitialDestination != null)
		{
			if (m_InitialDestination.getPerimeter() != null)
			{
				m_DestinationPolygon = m_Map.addPolygon(new PolygonOptions()
						.addAll(m_InitialDestination.getPerimeter())
						.strokeWidth(Screen.ddpY(3))
						.strokeColor(0xff505050)
						.fillColor(0xfff0f000));
			}

			if (m_InitialDestination.getLocation() != null)
			{
				m_DestinationMarker = m_Map.addMarker(new MarkerOptions().position(m_InitialDestination.getLocation())
						.title(m_InitialDestination.getName()));

				// The camera centres on the destination location at street-level zoom 16; a
				// destination with no location leaves the camera where it is.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
						new CameraPosition.Builder().target(m_InitialDestination.getLocation()).zoom(16.0f).build());
				m_Map.moveCamera(cameraUpdate);
			}
		}
	}

	/**
	 * Removes every overlay from the map and drops the two references, so neither is used after
	 * clearing.
	 */
	protected void clearMapView()
	{
		if (m_Map != null)
		{
			m_Map.clear();
		}

		m_DestinationPolygon = null;
		m_DestinationMarker = null;
	}
	//endregion
}
