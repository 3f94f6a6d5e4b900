/*
 * Chooses and draws the meetup screen. createInitialMeetUpPanel returns a MeetUpPanel when
 * MeetupsDataActivity holds an active meetup. Otherwise it returns a MeetUpCreatePanel, whose
 * positive result passes a contacts panel or a MeetUpPanel to pushAfter, anchored at the stack's
 * root. MeetUpPanel puts a header bar above a ScrollView holding one vertical LinearLayout. The
 * constructor fills that layout once with a tout image, labels, one row per participant, the
 * location, a directions item and an end item. Get Directions opens navigation to the meetup's
 * POI. End Meetup calls the listener, whose default here deletes the meetup locally and on the
 * server, then pops the panel.
 */
package com.cynetor.vnexplore.ui.meetup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnexplore.R;
import com.cynetor.vnexplore.data.MeetupsDataActivity;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetUpPanel extends ContentPanel {
	
	/**
	 * poiId is read at click time by the directions handler; participants and poiName are read
	 * only while building content.
	 */
	private MeetupsDataActivity.MeetUp meetUp;
	private Listener listener;
	private ScrollView contentScrollView;
	private LinearLayout contentLayoutView;

	public MeetUpPanel(Context context, MeetupsDataActivity.MeetUp meetUp, Listener listener) {
		super(context);

		this.meetUp = meetUp;
		this.listener = listener;

		m_HeaderBar = HeaderBar.create(this, "Meet Up");

		contentScrollView = new ScrollView(getContext());

		contentLayoutView = new LinearLayout(getContext());
		contentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentLayoutView.setOrientation(LinearLayout.VERTICAL);
		contentLayoutView.setBackgroundColor(m_BackgroundColor);

		contentScrollView.addView(contentLayoutView);

		addView(contentScrollView);
		
		// Nothing else in this class calls buildContent, so the rows reflect the meetup as it was
		// when the panel was made.
		buildContent();
	}
	
	@Override
	public void activate() {
		super.activate();
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
	}
	
	@Override
	protected void doLayout(int contentWidth, int contentHeight) {

		int x = 0;
		int y = 0;
		int w = contentWidth;
		int h = contentHeight;

		// The header height is converted with Screen.ddpY, and the scroll view gets the remaining
		// height, clamped at 0. For example, contentHeight 1000 and a converted header of 120 give
		// a scroll view starting at y=120 that is 880 tall.
		int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);

		m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);
		y += headerBarHeight;
		h = Math.max(h - headerBarHeight, 0);

		contentScrollView.layout(x, y, x + w, y + h);
		// The inner layout is measured with an exact width and a zero (UNSPECIFIED) height spec,
		// so it takes its full natural height. It is placed at the scroll view's origin, and the
		// ScrollView scrolls whatever exceeds the viewport.
		contentLayoutView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), 0);
		contentLayoutView.layout(0, 0, w, contentLayoutView.getMeasuredHeight());
	}
	
	private void buildContent() {

		// Rows are added top to bottom in this order, with ListItem.Spacing rows between sections.
		// The labels get contentLayoutView as their parent in Utils.Label.create and are not added
		// here with addView.
		MeetUpTout tout = new MeetUpTout(getContext());
		contentLayoutView.addView(tout);

		contentLayoutView.addView(new ListItem.Spacing(getContext(), 20));

		TextView t1 = Utils.Label.create(contentLayoutView, "You currently have an active meetup.", 20, Color.BLACK, 6, Gravity.LEFT, true);
		t1.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);
		TextView t2 = Utils.Label.create(contentLayoutView, "If you want to start another meetup, you will need to cancel this one.", 18, Color.rgb(127, 127, 127), 6, Gravity.LEFT, true);
		t2.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);

		contentLayoutView.addView(new ListItem.Spacing(getContext(), 20));

		TextView t3 = Utils.Label.create(contentLayoutView, "WHO'S IN MY MEETUP", 18, Color.rgb(127, 127, 127), 6, Gravity.LEFT, false);
		t3.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);

		// A null participant set adds no rows. Otherwise each contact gets a row followed by a
		// 1-unit spacer, in the set's iteration order.
		Set<MeetupsDataActivity.MeetupContact> participants = meetUp.participants;
		if (participants != null) {

			for (MeetupsDataActivity.MeetupContact currentContact : participants) {
				contentLayoutView.addView(new MeetUpContactView(getContext(), currentContact));
				contentLayoutView.addView(new ListItem.Spacing(getContext(), 1));
			}
		}

		contentLayoutView.addView(new ListItem.Spacing(getContext(), 20));

		TextView t4 = Utils.Label.create(contentLayoutView, "LOCATED AT " + meetUp.poiName, 18, Color.rgb(127, 127, 127), 6, Gravity.LEFT, false);
		t4.setPadding(Screen.ddpX(20), 0, Screen.ddpX(20), 0);

		DirectionView directionView = new DirectionView(getContext(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new navigation panel is built on each tap, using the meetup's poiId and the
				// All query, and is handed to pushContentPanel.
				ContentPanel navPanel = new ExploreStadiumNavigatePanel(getContext(),
                                                                        null,
                                                                        null,
						                                                meetUp.poiId,
						                                                ExploreStadiumNavigatePanel.NavigationQuery.All,
						                                                null);
				pushContentPanel(navPanel);
			}
		}, 20, Color.rgb(127, 127, 127), 12, Color.BLACK);
		contentLayoutView.addView(directionView);
		contentLayoutView.addView(new ListItem.Spacing(getContext(), 25));

		EndView endView = new EndView(getContext(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panel only reports the request; removing the meetup and closing the panel
				// are left to the listener.
				listener.onRemoveMeetUp(MeetUpPanel.this);
			}
		}, 20, Color.rgb(127, 127, 127), 12, Color.BLACK);

		contentLayoutView.addView(endView);
		contentLayoutView.addView(new ListItem.Spacing(getContext(), 25));
	}
	
	/**
	 * Static, so it is shared by every MeetUpPanel. It is set by the removal listener and cleared
	 * when a response arrives.
	 */
	private static OAuthJsonRequest m_CancelMeetupRequest;
	
	private class EndView extends ListItem.DirectionListItemView {

		public EndView(Context context, View.OnClickListener listener, int titleSize, int titleColor, int arrowSize, int arrowColor) {
			// A null click listener goes to the superclass. The handler is attached to m_BackView
			// directly and the arrow is hidden, so taps on the back view end the meetup.
			super(context, null, titleSize, titleColor, arrowSize, arrowColor);

			Drawables.setRounded(m_BackView, Color.WHITE, 5);
			m_ArrowView.setVisibility(View.GONE);

			m_BackView.setOnClickListener(listener);
			m_TitleView.setText("End Meetup");
			m_DirectionIcon.setImageResource(R.drawable.explore_meetup_cancel_icon);
		}
	}

	private class DirectionView extends ListItem.DirectionListItemView {

		public DirectionView(Context context, View.OnClickListener listener, int titleSize, int titleColor, int arrowSize, int arrowColor) {
			super(context, listener, titleSize, titleColor, arrowSize, arrowColor);

			Drawables.setRounded(m_BackView, Color.WHITE, 5);
			m_TitleView.setText("Get Directions");
			m_DirectionIcon.setImageResource(R.drawable.explore_meetup_directions_icon);
		}
	}

	private class MeetUpContactView extends BaseView {

		private MeetupsDataActivity.MeetupContact contact;
		/**
		 * Row height is 17% of the available width; a width of 1080 gives (int)(1080 * 0.17) =
		 * 183.
		 */
		private double heightRatio = 0.17;
		private int gutterX = 20;

		private TextView titleView;
		private TextView infoView;

		public MeetUpContactView(Context context, MeetupsDataActivity.MeetupContact contact) {
			super(context);

			this.contact = contact;
			titleView = Utils.Label.create(this, this.contact.name, 18, Color.rgb(89, 89, 89), 6, Gravity.LEFT, false);
			// Facebook contacts show the word "Facebook" in place of their contact string.
			infoView = Utils.Label.create(this, (contact.type == MeetupsDataActivity.MeetupContact.ContactType.FaceBookContact ? "Facebook" : contact.contact), 15, Color.rgb(89, 89, 89), 6, Gravity.LEFT, false);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// The height spec is ignored, so the row keeps this ratio whatever height the parent
			// offers.
			int height = (int) (width * heightRatio);
			setMeasuredDimension(width, height);
		}

		@Override
		protected void doLayout(int contentWidth, int contentHeight) {

			int gutter = Screen.ddpX(gutterX);
			int x = gutter;

			// Both labels are measured with unconstrained (0) specs, so they report their natural
			// text size before being placed.
			titleView.measure(0, 0);
			int tW = titleView.getMeasuredWidth();
			int tH = titleView.getMeasuredHeight();

			infoView.measure(0, 0);
			int iW = infoView.getMeasuredWidth();
			int iH = infoView.getMeasuredHeight();

			// The two labels and a 2-unit gap are centred as one block. With contentHeight 183, tH
			// 50, iH 40 and a converted gap of 4, viewsHeight is 94 and y = 91 - 47 = 44.
			int viewsHeight = Screen.ddpY(2) + tH + iH;
			int y = contentHeight/2 - viewsHeight/2;

			titleView.layout(x, y, x + tW, y + tH);
			y += Screen.ddpY(2) + tH;
			infoView.layout(x, y, x + iW, y + iH);
		}
	}

	private class MeetUpTout extends BaseView {

		/**
		 * Image height is 55.6% of the width; a width of 1080 gives (int)(1080 * 0.556) = 600.
		 */
		private double heightRatio = 0.556;
		private ImageView toutImage = Utils.Icon.create(this, R.drawable.meetup_tout, ImageView.ScaleType.FIT_XY);

		public MeetUpTout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) (width * heightRatio);

			setMeasuredDimension(width, height);
		}

		@Override
		protected void doLayout(int contentWidth, int contentHeight) {

			// The image is forced to the exact content size, and FIT_XY stretches the drawable to
			// fill it. The tout therefore keeps the ratio from onMeasure rather than the
			// drawable's own.
			toutImage.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
			toutImage.layout(0, 0, toutImage.getMeasuredWidth(), toutImage.getMeasuredHeight());
		}
	}

	public static ContentPanel createInitialMeetUpPanel(Context context, Object param) {
		CyneTorLog.d("Meetup", "createInitialMeetUpPanel");
		
		Listener listener = new Listener() {
			@Override
			public void onRemoveMeetUp(MeetUpPanel panel) {
				// The DELETE uses the id from the stored meetup JSON, read before it is removed.
				// With nothing stored, or unparsable JSON, no request is sent, but the panel is
				// still popped.
				String meetUp = Settings.getInstance().getMeetUp();
				MeetupsDataActivity.getInstance().removeMeetUp();
				MeetupsDataActivity.MeetUp meetUpObj = null;
				if (meetUp != null) {
					try {
						JSONObject meetUpJson = new JSONObject(meetUp);
						meetUpObj = MeetupsDataActivity.MeetUp.create(meetUpJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (meetUpObj != null) {
						// No separator is added between the secure user host and "api/v2/meetup/",
						// and the meetup id is appended last; for example, id 42 gives the host
						// string followed by api/v2/meetup/42.
						String url = Environments.getInstance().getEnvironment().getSecureUserHost() + "api/v2/meetup/" + meetUpObj.id;
						// The request is sent with an empty body and authorised with the user's
						// current auth provider.
						m_CancelMeetupRequest = new Http.JsonRequest(Request.Method.DELETE, url, "", User.getInstance().getUserAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
							@Override
							public void onResponse(Http.ObjectQueryResponse response) {
								m_CancelMeetupRequest = null;
							}
						});
						// Adding to the Volley queue returns at once, so the panel is popped below
						// without waiting for the server's answer.
						Requests.getInstance().getQueue().add(m_CancelMeetupRequest);
					}
				}

				ContentPanelStack stack = panel.getContentPanelStack();
				stack.pop();
			}
		};
		
		ContentPanel panel = null;
		// A missing MeetupsDataActivity instance is treated the same as having no meetup, so the
		// create panel is shown.
		MeetupsDataActivity.MeetUp meetUp = MeetupsDataActivity.getInstance() != null ? MeetupsDataActivity.getInstance().getMeetUp() : null;
		if (meetUp != null) {

			// Send to the MeetUp screen
			panel = new MeetUpPanel(context, meetUp, listener);
		} else {
			// No WidgetsPanelListener is passed, and the callback picks the next panel from the
			// meetup state at the moment the user confirms.
			panel = MeetUpCreatePanel.createInstance(context, null, new MeetUpCreatePanel.Listener() {
				@Override
				public void onResult(MeetUpCreatePanel createPanel, boolean isOk) {
					CyneTorLog.d(this, "OnResult");
					// A negative result leaves the stack unchanged here.
					if (isOk) {

						MeetupsDataActivity.MeetUp meetUp = MeetupsDataActivity.getInstance().getMeetUp();
						if (meetUp == null) {

							// No active meet up yet, open the contacts screen
							ContentPanelStack stack = createPanel.getContentPanelStack();
							// The contacts panel is used when confirming has not yet produced a
							// meetup; both branches call pushAfter with the stack's root as
							// anchor.
							stack.pushAfter(new MeetUpContactsPanel(context), stack.getRootPanel());

						} else {

							ContentPanelStack stack = createPanel.getContentPanelStack();
							// The same listener is reused, so ending this meetup follows the same
							// delete-and-pop path.
							stack.pushAfter(new MeetUpPanel(context, meetUp, listener), stack.getRootPanel());
						}
					}
				}
			});
		}
		return panel;
	}
	
	public static class Listener {
		public void onRemoveMeetUp(MeetUpPanel panel) { }
	}

}
