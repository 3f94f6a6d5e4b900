/*
 * Shows and edits the signed-in user's profile as a scrolling form, then writes the changes back
 * through an authenticated PUT. activate fills the form from the profile cached on User, or from a
 * GET when nothing is cached; that GET hands its result to didLoadUserInfo, with null on any
 * failure. Save runs validate, then doUpdateUser, and didUpdateUser caches the returned profile
 * and closes the panel through the Listener or popContentPanel. When m_BeaconPayWizardPanel is
 * set, only the first name, last name and email rows exist, and every access to the other rows is
 * guarded by that flag. Seven quick taps on the header bar switch the UI mode, checking
 * credentials first when needed.
 */
package com.cynetor.vnprofile.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuth;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.controls.ButtonControl;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.Analytics;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfoPanel extends WidgetsPanel {

	/**
	 * Field identifiers passed to ProfileInfoListItemView to pick the hint and input type, and
	 * read back from view tags by m_TagListner; Unknwon (0) is the value m_TagListner ignores.
	 */
	public static class Tag {
        public static final int Unknwon = 0;

        public static final int First = 1;
        public static final int Last = 2;
        public static final int DOB = 3;
        public static final int Phone = 4;
        public static final int Gender = 5;
        public static final int State = 6;
        public static final int Street = 7;
        public static final int City = 8;
        public static final int Zip = 9;
        public static final int Email = 10;
        public static final int Street2 = 11;
    }
	
	/**
	 * Completion callbacks for the panel; onDone and onCancel both fall through to onComplete, so
	 * a subclass overriding only onComplete still catches every exit path.
	 */
	public static class Listener {
		/**
		 * Routes to onComplete; within this panel only onComplete is invoked directly, by
		 * onBackPressed and after a successful save.
		 */
		protected void onDone(ProfileInfoPanel panel) {
			onComplete(panel);
		}

		protected void onCancel(ProfileInfoPanel panel) {
			onComplete(panel);
		}

		/**
		 * Default exit just pops this panel off the content stack; override to navigate elsewhere
		 * after save or back.
		 */
		protected void onComplete(ProfileInfoPanel panel) {
			panel.popContentPanel();
		}
	}
	
	/**
	 * Header-bar tap counter that, after CLICK_COUNT taps inside the timeout window, either turns
	 * a special UI config mode off or asks for credentials before switching modes.
	 */
	public static class UIConfigSpecialModeListener implements OnClickListener {
		private OAuthJsonRequest m_CanopyAuthRequest;
		
		/**
		 * clickCount and lastClickTime persist across taps; lastClickTime marks the start of the
		 * current burst, not the most recent tap.
		 */
		private int clickCount = 0;
		private long lastClickTime = 0l;
		
		/**
		 * Seven taps must land within 3000 ms of the first tap of the burst for the action to
		 * fire.
		 */
		private final int CLICK_COUNT = 7;
		private final int CLICK_DURATION_TIMEOUT = 3000;
		
		private ContentPanel m_Panel;
		
		private Context m_Context;
		
		public UIConfigSpecialModeListener(Context context,ContentPanel panel){
			m_Context = context;
			m_Panel = panel;
		}

		/**
		 * Trace: tap 1 at t=0 sets count 1; taps 2 to 7 before t=3000 raise the count to 7 and
		 * fire. A tap at t=3500 resets the count to 0 and restarts the window, and
		 * processValidClick then counts that tap as 1.
		 */
		@Override
		public void onClick(View v) {
			// The first tap of a burst only starts the window; it does not go through
			// processValidClick.
			if(clickCount == 0) {
				lastClickTime = System.currentTimeMillis();
				clickCount++;
			} else {
				// Window expired, so this tap becomes the first of a new burst.
				if(System.currentTimeMillis() - lastClickTime > CLICK_DURATION_TIMEOUT) {
					clickCount = 0;
					lastClickTime = System.currentTimeMillis();
				}
				processValidClick();
			}
		}
		
		/**
		 * Counts the tap and, on reaching CLICK_COUNT, resets the counter and window before
		 * acting, so the next burst starts fresh.
		 */
		private void processValidClick() {
			
			clickCount++;
			// Uses equality, so after the reset to 0 another full seven taps are needed.
			if (clickCount == CLICK_COUNT) {
				clickCount = 0;
				lastClickTime = System.currentTimeMillis();
				
				Settings settings = Settings.getInstance();
				
				String specialModeValue = settings.UIConfigSpecialModeValue();
				String defaultConfigMode = settings.getUIConfigDefaultMode();
				// If a special mode value is configured and is not already the default mode, the
				// panel is asked to go back to normal mode with an empty "mode"; in every other
				// case the credential path runs.
				if(specialModeValue != null && (defaultConfigMode == null || !defaultConfigMode.equals(settings.UIConfigSpecialModeValue()))){
					try {
						m_Panel.doAction(
								"special_mode",
								new JSONObject().put(
										"user_message",
										"Normal Mode is Activated")
										.put("mode", ""));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					showCCProtectionMessage();
				}
			}
		}
		
		private Context getContext() {
			return m_Context;
		}
		
		/**
		 * Skips the dialog once the credential check has succeeded before, because Settings keeps
		 * the authenticated flag across calls.
		 */
		private void showCCProtectionMessage() {
			
			// Already authenticated: switch modes straight away.
			if (Settings.getInstance().getCanopyAuthenticated()) {
				onSuccessAuth();
			}else{
				AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
				
				String title = String.format("Purchase Protection");
				alert.setTitle(title);
				 alert.setCancelable(false);
				// Two stacked inputs in a vertical LinearLayout form the dialog body; the second
				// is masked as a password.
				final EditText emailInput = new EditText(getContext());
				final EditText passInpit = new EditText(getContext());
				LinearLayout container = new LinearLayout(getContext());
				container.setOrientation(LinearLayout.VERTICAL);
				container.addView(emailInput);
				container.addView(passInpit);
				emailInput.setHint("Email");
				passInpit.setHint("Password");
				
				alert.setMessage("Please enter your Canopy Username and Password");
				
				passInpit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				emailInput.setInputType(InputType.TYPE_CLASS_TEXT);
				alert.setView(container);

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Utils.Alert.sendAnalytics(dialog, whichButton,"Please enter your Canopy Username and Password");
					Editable passValue = passInpit.getText();
					Editable mailValue = emailInput.getText();
					String pass = "";
					if (passValue != null) {
						pass = passValue.toString();
					}
					String email ="";
					if (mailValue != null) {
						email = mailValue.toString();
					}
					// Missing text becomes an empty string, so outhCanopy always receives non-null
					// values.
					outhCanopy(email,pass);
					}
				});

				alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 Utils.Alert.sendAnalytics(dialog, whichButton,"Please enter your Canopy Username and Password");
				  }
				});
				alert.show();
			}
			
		}
		
		/**
		 * POSTs the entered email and password as JSON to the environment's auth host. On a 200
		 * response with "success" true, it records the authenticated flag and switches modes;
		 * otherwise it toasts the server's error_message or a default text.
		 */
		private void outhCanopy(String email, String pass){
			CyneTorLog.d("outhCanopy", email);
			// A request already in flight makes further OK presses do nothing until its response
			// clears m_CanopyAuthRequest.
			if(m_CanopyAuthRequest == null){
				JSONObject body = null;
				
				try {
					 body = new JSONObject().put("password", pass).put("email", email);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The path is appended to the host as-is, so the host value is expected to end
				// with a slash.
				String url =    Environments.getInstance().getEnvironment().getCanopyHost() + "internal/v1/auth"; 
				if(!url.contains("https")){
					url = url.replace("http", "https");
				}
				// Sent with the user's auth provider, and the response is delivered as an
				// ObjectQueryResponse carrying the status code, the parsed object and the raw
				// string.
				m_CanopyAuthRequest = new Http.JsonRequest(Request.Method.POST,url,body.toString(), User.getInstance().getUserAuthProvider(),
						new Response.Listener<Http.ObjectQueryResponse>() {
							@Override
							public void onResponse(Http.ObjectQueryResponse response) {
								// Cleared first so that a later OK press can send a new request
								// whatever the outcome.
								m_CanopyAuthRequest = null;
								if(response != null) {
									// A 200 response can still be a rejection; only the "success"
									// flag in the body decides, and it defaults to false when
									// absent.
									if(response.getResponseCode() == 200){
										if(response.getObject() != null) {
											boolean success = response.getObject().optBoolean("success", false);
											if(success){
												Settings.getInstance().setCanopyAuthenticated(true);
												onSuccessAuth();
											} else {
												// Server-supplied message is preferred; the fixed
												// text is used only when "error_message" is missing.
												String errorMessage = response.getObject().optString("error_message", "Invalid Canopy credentials");
												Toast.makeText(getContext(),errorMessage, Toast.LENGTH_LONG).show();
											}
										}
									} else {
										// Non-200 responses: the raw body is parsed as JSON for
										// "error_message"; an unparsable body falls back to the
										// default text, and a null body shows no toast at all.
										String defaultError = "Invalid Canopy credentials";
										if(response.getString() != null){
											JSONObject object = null;
											try {
												object = new JSONObject(response.getString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
											String errorMessage = defaultError;
											if(object != null) {
												errorMessage = object.optString("error_message", defaultError);
											}
											Toast.makeText(getContext(),errorMessage, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						});
				Requests.getInstance().getQueue().add(m_CanopyAuthRequest);
			}
		}
		
		/**
		 * Asks the owning panel to open the widgets panel with content_source "switch_mode"; a
		 * JSONException here only prints its stack trace.
		 */
		private void onSuccessAuth(){
			try {
								
				JSONObject param = new JSONObject();
				param.put("content_source", "switch_mode");
				
				m_Panel.doAction("widgets_panel", param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * GET request whose JSON body is turned into a User.ProfileInfo; decoding and JSON failures
	 * become ParseError responses.
	 */
	public static class ProfileInfoRequest extends OAuthJsonRequest<User.ProfileInfo> {

		public ProfileInfoRequest(String url, OAuth auth,
				Response.Listener<User.ProfileInfo> listener) {
			super(Method.GET, url, null, auth, listener, null);
		}

		/**
		 * Cache headers from the response are passed along, so Volley can cache the result by
		 * them.
		 */
		@Override
		protected Response<User.ProfileInfo> parseNetworkResponse(
				NetworkResponse response) {
			Response<User.ProfileInfo> result = null;
			try {
				result = Response.success(new User.ProfileInfo(parseResponseJsonObject(response)),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				result = Response.error(new ParseError(e));
			} catch (JSONException je) {
				result = Response.error(new ParseError(je));
			}

			return result;
		}

		/**
		 * Every error is delivered to the success listener as null, so the listener handles
		 * failure by checking for null instead of through an error listener.
		 */
		@Override
		public void deliverError(VolleyError error) {
			deliverResponse(null);
		}
	}

	/**
	 * Dark header row with rounded top corners and a white title, used above each group of input
	 * rows.
	 */
	public static class ProfileInfoHeadingListItemView extends BaseView {

		protected int m_BackPanelRadius = 5;
		protected View m_BackPanel = RoundedRectControl.create(this,
				m_BackPanelRadius, 0xFF1D1F21);

		protected TextView m_TextView;

		protected int m_ContentH = 60; // Item height
		protected int m_OuterGutterX = 10;
		protected int m_InnerGutterX = 15;

		public ProfileInfoHeadingListItemView(Context context, String title) {
			super(context);
			m_BackPanel = Utils.Layer.create(this);
			Drawables.setRounded(m_BackPanel, 0xFF1D1F21, m_BackPanelRadius,
					Drawables.Rounding.TOP);
			m_TextView = Utils.Label.create(this, title, 24, 0xFFFFFFFF, 6);
		}

		/**
		 * Width comes from the parent; height is the fixed 60-unit item height scaled through
		 * getViewHeight and ddpY, whatever the parent's height spec.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int contentHeight = Screen.ddpY(Utils.AppView
					.getViewHeight(m_ContentH));

			setMeasuredDimension(contentWidth, contentHeight);
		}

		/**
		 * Background fills the row; the title is inset by the outer gutter on both sides and
		 * centred vertically.
		 */
		@Override
		protected void doLayout(int contentWidth, int contentHeight) {
			int x = 0;
			int y = 0;
			int w = contentWidth;
			int h = contentHeight;

			m_BackPanel.layout(x, y, x + w, y + h);

			int outerGutterX = Screen.ddpX(m_OuterGutterX);
			x += outerGutterX;
			w = Math.max(w - 2 * outerGutterX, 0);

			m_TextView.measure(MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.AT_MOST), 0);
			int titleH = m_TextView.getMeasuredHeight();
			// Example: h=90 and titleH=40 give titleY=25, leaving equal 25-pixel margins above and
			// below.
			int titleY = (h - titleH) / 2;

			m_TextView.layout(x, titleY, x + w, titleY + titleH);
		}

	}

	/**
	 * One editable profile field; the tag fixes its hint text and keyboard type, and
	 * getValue/setValue read and write the text.
	 */
	public static class ProfileInfoListItemView extends BaseView {

		protected View m_BackPanel;
		protected EditText m_EditText;
		protected int m_Tag;

		protected int m_ContentH = 60; // Item height
		protected int m_OuterGutterX = 10;
		protected int m_InnerGutterX = 15;

		/**
		 * Controls the bottom-corner radius: 5 when set, 0 otherwise; the form uses rounded rows
		 * for the last entry of a group.
		 */
		protected boolean m_IsRounded = false;

		protected TextWatcher m_TextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};

		public ProfileInfoListItemView(Context context, int tag) {
			super(context);
			create(tag);
		}

		/**
		 * Sets m_IsRounded before create, because create reads it to choose the background radius.
		 */
		public ProfileInfoListItemView(Context context, int tag,
				boolean isRounded) {
			super(context);
			m_IsRounded = true;
			create(tag);
		}

		/**
		 * Builds the white background, then the EditText, then applies hint, hint colour and text
		 * watcher; a tag not in Tag leaves an empty hint and the EditText's default input type.
		 */
		protected void create(int tag) {
			m_BackPanel = Utils.Layer.create(this);
			// Only the bottom corners are rounded, matching the heading row above the group, which
			// rounds only its top corners.
			int rounding = (m_IsRounded) ? 5 : 0;
			Drawables.setRounded(m_BackPanel, 0xFFFFFFFF, rounding,
					Drawables.Rounding.BOTTOM);

			m_Tag = tag;
			String text = "";

			// Hint text per tag; the DOB and Gender hints spell out the expected format because
			// the input types do not enforce it.
			switch (tag) {
			case ProfileInfoPanel.Tag.First:
				text = "First Name";
				break;
			case ProfileInfoPanel.Tag.Last:
				text = "Last Name";
				break;
			case ProfileInfoPanel.Tag.DOB:
				text = "Date of Birth (eg: 12/17/1989)";
				break;
			case ProfileInfoPanel.Tag.Phone:
				text = "Phone Number";
				break;
			case ProfileInfoPanel.Tag.Gender:
				text = "Gender (M/F)";
				break;
			case ProfileInfoPanel.Tag.State:
				text = "State";
				break;
			case ProfileInfoPanel.Tag.Street:
				text = "Street";
				break;
			case ProfileInfoPanel.Tag.City:
				text = "City";
				break;
			case ProfileInfoPanel.Tag.Zip:
				text = "Zip Code";
				break;
			case ProfileInfoPanel.Tag.Email:
				text = "Email Address";
				break;
			case ProfileInfoPanel.Tag.Street2:
				text = "Street 2";
				break;
			}

			m_EditText = Utils.Edit.create(this, "", 24, 0xFF191919, 6);

			// Name and address fields capitalise each word; Phone opens the phone keypad; Email
			// uses the email-address variation; DOB and Zip are plain text.
			switch (tag) {
			case ProfileInfoPanel.Tag.First:
				m_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.Last:
				m_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.DOB:
				m_EditText.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.Phone:
				m_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case ProfileInfoPanel.Tag.Gender:
				m_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.State:
				m_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.Street:
				m_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.City:
				m_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.Zip:
				m_EditText.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.Email:
				m_EditText
						.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
								| InputType.TYPE_CLASS_TEXT);
				break;
			case ProfileInfoPanel.Tag.Street2:
				m_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
						| InputType.TYPE_CLASS_TEXT);
				break;
			}

			// The hint serves as the field's only label, since no separate title view is created.
			m_EditText.setHint(text);
			m_EditText.setHintTextColor(0xFFBFBFBF);
			m_EditText.addTextChangedListener(m_TextWatcher);
		}

		/**
		 * Never returns null, because getText on an EditText yields an Editable; an empty field
		 * gives "".
		 */
		public String getValue() {
			return m_EditText.getText().toString();
		}

		public void setValue(String value) {
			m_EditText.setText(value);
		}

		/**
		 * Same fixed-height measuring as the heading row, so every row in the form has the same
		 * height.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int contentHeight = Screen.ddpY(Utils.AppView
					.getViewHeight(m_ContentH));

			setMeasuredDimension(contentWidth, contentHeight);
		}

		/**
		 * The EditText is laid out like the heading title: gutters on both sides, centred
		 * vertically in the row.
		 */
		@Override
		protected void doLayout(int contentWidth, int contentHeight) {
			int x = 0;
			int y = 0;
			int w = contentWidth;
			int h = contentHeight;

			m_BackPanel.layout(x, y, x + w, y + h);

			int outerGutterX = Screen.ddpX(m_OuterGutterX);
			x += outerGutterX;
			w = Math.max(w - 2 * outerGutterX, 0);

			m_EditText.measure(MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.AT_MOST), 0);
			int titleH = m_EditText.getMeasuredHeight();
			int titleY = (h - titleH) / 2;

			m_EditText.layout(x, titleY, x + w, titleY + titleH);
		}

	}

	// content
	protected ScrollView m_ContentScrollView;
	// content layout
	protected LinearLayout m_ContentLayoutView;

	// scroll content
	// entries
	protected ProfileInfoListItemView m_First;
	protected ProfileInfoListItemView m_Last;
	protected ProfileInfoListItemView m_Phone;
	protected ProfileInfoListItemView m_Email;
	protected ProfileInfoListItemView m_Gender;
	protected ProfileInfoListItemView m_State;
	protected ProfileInfoListItemView m_Street;
	protected ProfileInfoListItemView m_Street2;
	protected ProfileInfoListItemView m_City;
	protected ProfileInfoListItemView m_Zip;
	protected ProfileInfoListItemView m_DOB;

	// footer controls
	protected TextView m_LabelStatus;
	protected ButtonControl m_ButtonDone;
	protected ProgressBar m_ProgressSave;

	protected static final int m_MenuButtonSize = 50;

	protected static final int m_OuterGutterX = 10;
	protected static final int m_OuterGutterY = 10;

	/**
	 * Pending profile GET; kept so cancelUserInfo can cancel it when the panel deactivates or a
	 * new load starts.
	 */
	protected ProfileInfoRequest m_UserInfoRequest;
	protected User.ProfileInfo m_UserInfo;

	/**
	 * Pending profile PUT; cancelUserUpdateRequest cancels it before a new one is sent, so at most
	 * one update is tracked.
	 */
	protected Http.JsonRequest m_UserUpdateRequest;

	protected Listener m_Listener = null;

	/**
	 * Reduced-form flag; it must be set before create() because create decides which rows to build
	 * from it.
	 */
	protected boolean m_BeaconPayWizardPanel = false;

	public ProfileInfoPanel(Context context) {
		super(context);
		create();
	}

	public ProfileInfoPanel(Context context, Listener listener) {
		super(context);
		create();
		setListener(listener);
	}

	/**
	 * Assigns the flag before create() for the reason given at m_BeaconPayWizardPanel.
	 */
	public ProfileInfoPanel(Context context, Listener listener,
			boolean isBeaconPayPanel) {
		super(context);
		m_BeaconPayWizardPanel = isBeaconPayPanel;
		create();
		setListener(listener);
	}

	/**
	 * Builds the header bar, a ScrollView wrapping a vertical padded LinearLayout, and inside it
	 * the extra layout that holds the headings, rows, status label and Save button in display
	 * order.
	 */
	public void create() {

		// header bar
		m_HeaderBar = ContentPanel.HeaderBar.create(this, "My Information");
		// The header bar's tap handler drives the special-mode switch; it needs the panel so it
		// can call doAction.
		m_HeaderBar.setOnClickListener(new UIConfigSpecialModeListener(getContext(), this));
		// scroll

		m_ContentScrollView = new ScrollView(getContext());

		m_ContentLayoutView = new LinearLayout(getContext());
		m_ContentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		m_ContentLayoutView.setOrientation(LinearLayout.VERTICAL);
		m_ContentLayoutView.setPadding(Screen.ddpX(m_OuterGutterX),
				Screen.ddpY(m_OuterGutterY), Screen.ddpX(m_OuterGutterX),
				Screen.ddpY(m_OuterGutterY));
		m_ContentLayoutView.setBackgroundColor(m_BackgroundColor);

		m_ContentScrollView.addView(m_ContentLayoutView);

		addView(m_ContentScrollView);

		LinearLayout extraLayoutView = new LinearLayout(getContext());
		extraLayoutView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		extraLayoutView.setOrientation(LinearLayout.VERTICAL);
		extraLayoutView.setBackgroundColor(m_BackgroundColor);
		extraLayoutView.setPadding(Screen.ddpX(m_OuterGutterX), 0,
				Screen.ddpX(m_OuterGutterX), 0);

		m_ContentLayoutView.addView(extraLayoutView);
		// Hook runs before any row is added, so a subclass's views appear above the form rows.
		addExtraLayout(extraLayoutView);

		extraLayoutView.addView(new ListItem.Spacing(getContext(), 25));

		// content

		extraLayoutView.addView(new ProfileInfoHeadingListItemView(getContext(),
				"Personal Information"));

		m_First = new ProfileInfoListItemView(getContext(), Tag.First);
		m_Last = new ProfileInfoListItemView(getContext(), Tag.Last);

		m_Email = new ProfileInfoListItemView(getContext(), Tag.Email);

		// Reduced form: Phone and Gender stay null, along with the location rows created further
		// down.
		if (m_BeaconPayWizardPanel == false) {
			m_Phone = new ProfileInfoListItemView(getContext(), Tag.Phone);
			m_Gender = new ProfileInfoListItemView(getContext(), Tag.Gender,
					true);
		}

		extraLayoutView.addView(m_First);
		extraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
		extraLayoutView.addView(m_Last);
		extraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
		if (m_BeaconPayWizardPanel == false) {
			extraLayoutView.addView(m_Phone);
			extraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
		}

		extraLayoutView.addView(m_Email);
		if (m_BeaconPayWizardPanel == false) {
			extraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
			extraLayoutView.addView(m_Gender);
		}
		if (m_BeaconPayWizardPanel == false) {
			// location info
			m_State = new ProfileInfoListItemView(getContext(), Tag.State);
			m_Street = new ProfileInfoListItemView(getContext(), Tag.Street);
			m_Street2 = new ProfileInfoListItemView(getContext(), Tag.Street2);
			m_City = new ProfileInfoListItemView(getContext(), Tag.City);
			// Zip is the last location row, so it gets the rounded bottom corners.
			m_Zip = new ProfileInfoListItemView(getContext(), Tag.Zip, true);

			extraLayoutView
					.addView(new ListItem.Spacing(getContext(), 15));
			extraLayoutView.addView(new ProfileInfoHeadingListItemView(
					getContext(), "Location Information"));
			extraLayoutView.addView(m_Street);
			extraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
			extraLayoutView.addView(m_Street2);
			extraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
			extraLayoutView.addView(m_City);
			extraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
			extraLayoutView.addView(m_State);
			extraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
			extraLayoutView.addView(m_Zip);
		}

		extraLayoutView
				.addView(new ListItem.Spacing(getContext(), 5));
		// Status line between the rows and the Save button; the setStatus overloads write to it.
		m_LabelStatus = Utils.Label.create(extraLayoutView, "", 18,
				0xFFBFBFBF, 33);
		extraLayoutView.addView(new ListItem.Spacing(getContext(), 20));
		m_ButtonDone = new ButtonControl(getContext(), "Save", m_SaveClickListener);
		extraLayoutView.addView(m_ButtonDone);
		// Progress indicator created inside the Save button and starting hidden (GONE).
		m_ProgressSave = Utils.Progress.create(m_ButtonDone, View.GONE);

		extraLayoutView.addView(new ListItem.Spacing(getContext(), 25));
	}

	/**
	 * Uses the profile cached on User when present, avoiding a network round trip; otherwise it
	 * starts a GET.
	 */
	@Override
	public void activate() {
		super.activate();
		User.ProfileInfo profileInfo = User.getInstance().getProfileInfo();
		if (profileInfo == null) {
			loadUserInfo();
		} else {
			didLoadUserInfo(profileInfo);
		}
	}

	/**
	 * Hides the keyboard before leaving and cancels a pending profile load so its callback cannot
	 * fill a panel that is no longer shown; a pending update is not cancelled here.
	 */
	@Override
	public void deactivate() {
		if (m_ButtonDone != null) {
			Utils.Keyboard.hide(m_ButtonDone);
		}
		super.deactivate();
		cancelUserInfo();
	}

	@Override
	protected void setBackColor(int backColor) {
	}

	@Override
	protected void clearContent() {
	}

	@Override
	protected void buildContent(JSONArray contentData, String contentUrl) {
	}

	/**
	 * Header bar at the top at its own scaled height; the scroll view fills the rest, with the
	 * height clamped at 0.
	 */
	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		int x = 0;
		int y = 0;
		int w = contentWidth;
		int h = contentHeight;

		// header bar
		int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
		m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);
		y += headerBarHeight;
		h = Math.max(h - headerBarHeight, 0);

		// scroll
		m_ContentScrollView.layout(x, y, x + w, y + h);

		// Width is forced to the panel width while height is left unspecified, so the form can
		// grow taller than the viewport and scroll.
		m_ContentLayoutView.measure(
				MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.UNSPECIFIED);

		m_ContentLayoutView.layout(0, 0, w,
				m_ContentLayoutView.getMeasuredHeight());
	}

	public Listener getListener() {
		return m_Listener;
	}

	public void setListener(Listener listener) {
		m_Listener = listener;
	}

	/**
	 * With a listener, back goes through onComplete, the same path as a successful save; otherwise
	 * the base panel handles it.
	 */
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		if (m_Listener != null) {
			m_Listener.onComplete(this);
			handled = true;
		} else {
			handled = super.onBackPressed();
		}
		return handled;
	}

	@Override
	public String getAnalyticsPanelName() {
		return "VNProfileInfoPanel";
	}

	// protected methods
	protected void addExtraLayout(LinearLayout extraLayoutView) {
		// default does nothing
	}

	// controls events
	protected View.OnClickListener m_CloseClickListener;

	/**
	 * Reads an Integer view tag and passes any non-zero value to onTag; views with no tag, a
	 * non-Integer tag or tag 0 are ignored.
	 */
	View.OnClickListener m_TagListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object oTag = v.getTag();
			int intValue = Tag.Unknwon;
			if (oTag != null && (oTag instanceof Integer)) {
				intValue = ((Integer) oTag).intValue();
			}
			if (intValue != Tag.Unknwon) {
				onTag(intValue);
			}
		}
	};

	protected void onTag(int tag) {

	}

	/**
	 * Save runs validation and, if it passes, the update request.
	 */
	protected View.OnClickListener m_SaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setUserInfo();
		}
	};

	// user info

	protected void setStatus() {
		setStatus(null);
	}

	/**
	 * Default colour is the same grey as the hint text; passing null clears the label.
	 */
	protected void setStatus(String status) {
		setStatus(status, 0xFFBFBFBF);
	}

	/**
	 * All status updates, including red error messages, go through here.
	 */
	protected void setStatus(String status, int color) {
		m_LabelStatus.setText(status);
		m_LabelStatus.setTextColor(color);
	}

	/**
	 * Cancels any earlier load first so only the latest response reaches didLoadUserInfo; with no
	 * User instance, no request is sent and the form stays as it is.
	 */
	protected void loadUserInfo() {
		cancelUserInfo();

		User user = User.getInstance();
		ProfileInfoRequest profileInfoRequest = null;
		if (user != null) {
			Requests requests = Requests.getInstance();
			RequestQueue requestQueue = requests.getQueue();
			profileInfoRequest = new ProfileInfoRequest(
					user.getRetrieveUrl(), user.getUserAuthProvider(),
					new Response.Listener<User.ProfileInfo>() {
						@Override
						public void onResponse(User.ProfileInfo response) {
							didLoadUserInfo(response);
						}
					});
			// Stored before queuing so cancelUserInfo can reach it while it is in flight.
			requestQueue.add(m_UserInfoRequest = profileInfoRequest);
		}
	}

	/**
	 * Fills the rows from the profile, or with empty strings when it is null (the failure case
	 * from ProfileInfoRequest), and shows an error status in that case.
	 */
	protected void didLoadUserInfo(User.ProfileInfo responseProfileInfo) {
		m_UserInfoRequest = null;
		m_UserInfo = responseProfileInfo;

		// Fallback email: the stored user email when non-empty, otherwise the orders email; it is
		// used only when the profile has no email of its own.
		String email = "";
		if (Settings.getInstance().getUserEmail() != null
				&& Settings.getInstance().getUserEmail().length() > 0) {
			email = Settings.getInstance().getUserEmail();
		} else {
			email = Settings.getInstance().getUserOrdersEmail();
		}
		m_First.setValue((m_UserInfo != null) ? m_UserInfo.getFirst() : "");
		m_Last.setValue((m_UserInfo != null) ? m_UserInfo.getLast() : "");
		m_Email.setValue((m_UserInfo != null) ? ((m_UserInfo.getEmail() != null && m_UserInfo.getEmail().length() > 0) ? m_UserInfo
				.getEmail() : email)
				: "");

		// The hidden rows are null in the reduced form, so they are filled only in the full form.
		if (m_BeaconPayWizardPanel == false) {
			m_Phone.setValue((m_UserInfo != null) ? m_UserInfo.getPhone() : "");
			m_Gender.setValue((m_UserInfo != null) ? m_UserInfo.getGender()
					: "");

			m_Street2.setValue((m_UserInfo != null) ? m_UserInfo.getStreet2()
					: "");
			m_Street.setValue((m_UserInfo != null) ? m_UserInfo.getStreet()
					: "");
			m_City.setValue((m_UserInfo != null) ? m_UserInfo.getCity() : "");
			m_State.setValue((m_UserInfo != null) ? m_UserInfo.getState() : "");
			m_Zip.setValue((m_UserInfo != null) ? m_UserInfo.getZip() : "");
		}
		// A successful load clears any earlier status message.
		if (m_UserInfo != null) {
			setStatus();
		} else {
			setStatus(
					"Sorry, unable to connect to the server. Please check your connection. (users)",
					0xFFFF0000);
		}
	}

	/**
	 * Safe to call repeatedly; it does nothing when no load is pending.
	 */
	protected void cancelUserInfo() {
		if (m_UserInfoRequest != null) {
			m_UserInfoRequest.cancel();
			m_UserInfoRequest = null;
		}
	}

	/**
	 * Shows "Updating..." first; a validation error replaces it, and otherwise it stays until
	 * didUpdateUser reports the result.
	 */
	protected void setUserInfo() {
		setStatus("Updating...");
		String error = validate();

		if (error != null) {
			setStatus(error, 0xFFFF0000);
		} else {
			doUpdateUser();
		}
	}

	/**
	 * Returns the first error message found, or null when the form may be submitted. Checks run in
	 * order: something filled in, then required fields in the reduced form, then gender, then
	 * email.
	 */
	private String validate() {
		String first = m_First.getValue();
		String last = m_Last.getValue();
		String phone = "";
		String email = m_Email.getValue();
		String gender = "";
		String street = "";
		String street2 = "";
		String city = "";
		String state = "";
		// non-empty placeholder so the "fill in some fields" check never fails in beacon pay mode
		String zip = "123456789";

		if (m_BeaconPayWizardPanel == false) {
			phone = m_Phone.getValue();
			gender = m_Gender.getValue();
			street = m_Street.getValue();
			street2 = m_Street2.getValue();
			city = m_City.getValue();
			state = m_State.getValue();
			zip = m_Zip.getValue();
		}

		// The concatenation is empty only when every considered field is empty, e.g. all rows
		// blank in the full form.
		String str = first + last + phone + email + gender + street + street2
				+ city + state + zip;
		if (str.length() <= 0) {
			return "Error: Please fill in some fields";
		}

		// Reduced form: first name, last name and email are all required.
		if (m_BeaconPayWizardPanel == true) {
			if (first.length() <= 0 || last.length() <= 0 || email.length() <= 0) {
				return "Error: Please fill in all fields";
			}
		}

		// Gender must be "M" or "F" ignoring case, e.g. "m" passes and "x" fails; after gender
		// passes, email is checked only when non-empty.
		if (gender != null && !gender.equals("")) {
			int compareTo = gender.compareToIgnoreCase("M");
			if (compareTo != 0) {
				int compareTo1 = gender.compareToIgnoreCase("F");
				if (compareTo1 != 0) {
					return "Error: Gender must be M or F";
				}
			}
			return (email.length() > 0) ? validateEmail(email) : null;
		}
		if (email != null && !email.equals("")) {
			return validateEmail(email);
		}
		return null;
	}

	/**
	 * A null email counts as valid; otherwise the shared isValidEmail helper decides.
	 */
	protected String validateEmail(String email) {
		String ret = null;
		if (email != null) {
			if (!com.cynetor.vncoredata.utils.Utils.Str.isValidEmail(email)) {
				ret = "Error: Please fill a valid email";
			}
		}
		return ret;
	}

	/**
	 * In beacon pay mode the hidden fields are taken from the loaded m_UserInfo, so the PUT
	 * carries the values already on file, or leaves them out when no profile was loaded.
	 */
	protected void doUpdateUser() {
		String first = m_First.getValue();
		String last = m_Last.getValue();
		String phone_number = "";
		String email = m_Email.getValue();
		String gender = "";
		String address_line_one = "";
		String address_line_two = "";
		String city = "";
		String state = "";
		String zip_code = "";

		if (m_BeaconPayWizardPanel == false) {
			phone_number = m_Phone.getValue();
		} else {
			phone_number = (m_UserInfo != null) ? m_UserInfo.getPhone() : "";
		}

		if (m_BeaconPayWizardPanel == false) {
			gender = m_Gender.getValue();
		} else {
			gender = (m_UserInfo != null) ? m_UserInfo.getGender() : "";
		}

		if (m_BeaconPayWizardPanel == false) {
			address_line_one = m_Street.getValue();
		} else {
			address_line_one = (m_UserInfo != null) ? m_UserInfo.getStreet() : "";
		}

		if (m_BeaconPayWizardPanel == false) {
			address_line_two = m_Street2.getValue();
		} else {
			address_line_two = (m_UserInfo != null) ? m_UserInfo.getStreet2() : "";
		}

		if (m_BeaconPayWizardPanel == false) {
			city = m_City.getValue();
		} else {
			city = (m_UserInfo != null) ? m_UserInfo.getCity() : "";
		}

		if (m_BeaconPayWizardPanel == false) {
			state = m_State.getValue();
		} else {
			state = (m_UserInfo != null) ? m_UserInfo.getState() : "";
		}

		if (m_BeaconPayWizardPanel == false) {
			zip_code = m_Zip.getValue();
		} else {
			zip_code = (m_UserInfo != null) ? m_UserInfo.getZip() : "";
		}

		// Any previous update is cancelled first so only the newest PUT's response reaches
		// didUpdateUser.
		cancelUserUpdateRequest();

		String data = generatePostData(first, last, email, phone_number,
				gender, address_line_one, address_line_two, city, state,
				zip_code);
		User user = User.getInstance();
		// With no User instance nothing is sent and the status stays "Updating...", though the
		// keyboard is still hidden.
		if (user != null) {
			m_UserUpdateRequest = new Http.JsonRequest(
					Request.Method.PUT, user.getUpdateUrl(),
					data, user.getUserAuthProvider(),
					new Response.Listener<Http.ObjectQueryResponse>() {
						@Override
						public void onResponse(
								Http.ObjectQueryResponse response) {
							didUpdateUser(response);
						}
					});
			Requests
					.getInstance()
					.getQueue()
					.add(m_UserUpdateRequest);
		}
		// Hidden whether or not a request was sent, so the keyboard does not cover the status
		// line.
		Utils.Keyboard.hide(m_ButtonDone);

	}

	/**
	 * Builds the PUT body. A field is added only when its lenght is above zero, so an emptied
	 * field is left out rather than sent blank; address parts are nested under "address".
	 */
	private String generatePostData(String first_name, String last_name,
			String email, String phone_number, String gender,
			String address_line_one, String address_line_two, String city,
			String state, String zip_code) {
		JSONObject postJsonData = new JSONObject();

		try {

			if (com.cynetor.vncoredata.utils.Utils.Str.lenght(first_name) > 0) {
				postJsonData.put("first_name", first_name);
			}
			if (com.cynetor.vncoredata.utils.Utils.Str.lenght(last_name) > 0) {
				postJsonData.put("last_name", last_name);
			}
			if (com.cynetor.vncoredata.utils.Utils.Str.lenght(email) > 0) {
				postJsonData.put("email", email);
			}
			if (com.cynetor.vncoredata.utils.Utils.Str.lenght(phone_number) > 0) {
				postJsonData.put("phone_number", phone_number);
			}
			if (com.cynetor.vncoredata.utils.Utils.Str.lenght(gender) > 0) {
				postJsonData.put("gender", gender);
			}

			// Example: street "" and zip "12345" give an address object holding only zip_code.
			JSONObject addressJsonData = new JSONObject();

			if (com.cynetor.vncoredata.utils.Utils.Str
					.lenght(address_line_one) > 0) {
				addressJsonData.put("street", address_line_one);
			}
			if (com.cynetor.vncoredata.utils.Utils.Str
					.lenght(address_line_two) > 0) {
				addressJsonData.put("street2", address_line_two);
			}
			if (com.cynetor.vncoredata.utils.Utils.Str.lenght(city) > 0) {
				addressJsonData.put("city", city);
			}
			if (com.cynetor.vncoredata.utils.Utils.Str.lenght(state) > 0) {
				addressJsonData.put("state", state);
			}
			if (com.cynetor.vncoredata.utils.Utils.Str.lenght(zip_code) > 0) {
				addressJsonData.put("zip_code", zip_code);
			}
			// The "address" key is omitted entirely when every address part is empty.
			if (addressJsonData.length() > 0) {
				postJsonData.put("address", addressJsonData);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJsonData.toString();
	}

	/**
	 * Any status other than 200 shows a connection error and leaves the panel open so the user can
	 * retry.
	 */
	protected void didUpdateUser(Http.ObjectQueryResponse response) {
		m_UserUpdateRequest = null;
		if (response.getResponseCode() == 200) {

			Analytics.getInstance().send(Analytics.Categories.PROFILE,
					Analytics.Actions.PROFILE_UPDATED);

			// Stores the email from the form, not from the response, as the user email in
			// Settings.
			Settings.getInstance().setUserEmail(m_Email.getValue());

			boolean status = isAllFieldsFilledOut();

			Settings.getInstance().setMyInfoFilled(status);

			setStatus("User Profile updated sucessfully", 0xFFBFBFBF);

			// The response object becomes the new cached profile, so the next activate shows it
			// without a GET.
			User.ProfileInfo profileInfo = User.ProfileInfo.create(response.getObject());

			User.getInstance().setProfileInfo(profileInfo);

			// Closes the same way as back: through the listener, or by popping the panel.
			if (m_Listener != null) {
				m_Listener.onComplete(this);
			} else {
				popContentPanel();
			}
		} else {
			setStatus(
					"Sorry, unable to update your profile. Please check your connection.",
					0xFFFF0000);
		}
	}

	protected void cancelUserUpdateRequest() {
		if (m_UserUpdateRequest != null) {
			m_UserUpdateRequest.cancel();
			m_UserUpdateRequest = null;
		}
	}

	/**
	 * Street 2 is optional in the full form; the reduced form requires only first name, last name
	 * and email, so the zip placeholder is never checked there.
	 */
	private boolean isAllFieldsFilledOut() {
		boolean status = true;
		String first = m_First.getValue();
		String last = m_Last.getValue();
		String phone = "";
		String email = m_Email.getValue();
		String gender = "";
		String street = "";
		String city = "";
		String state = "";
		String zip = "123456789";

		if (m_BeaconPayWizardPanel == false) {
			phone = m_Phone.getValue();
			gender = m_Gender.getValue();
			street = m_Street.getValue();
			city = m_City.getValue();
			state = m_State.getValue();
			zip = m_Zip.getValue();

			// Example: every field filled except phone gives false; leaving only street2 empty
			// still gives true.
			if (first.equals("") || last.equals("") || phone.equals("")
					|| email.equals("") || gender.equals("")
					|| street.equals("") || city.equals("") || state.equals("")
					|| zip.equals("")) {
				status = false;
			}
		} else {
			if (first.equals("") || last.equals("") || email.equals("")) {
				status = false;
			}
		}
		return status;
	}

	public final static int SELECT_PICTURE = 1;

}
