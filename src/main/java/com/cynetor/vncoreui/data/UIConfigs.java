/*
 * Fetches a venue UI configuration as JSON, caches the raw text in Storage and keeps one active
 * UIConfig, chosen from either a single config object or a sorted list of candidates. A singleton
 * made by initInstance registers listeners in activate. Location, venue, websocket and user events
 * then call updateConfig or loadConfig, or resend analytics. loadConfig builds the URL and queues
 * a Volley request. The parsed UIConfigResponse, or null on error, reaches didLoadConfig, which
 * applies the result, stores the parameters and sets status 3 on success or 4 otherwise.
 */
package com.cynetor.vncoreui.data;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.MessageDispatcher;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.venues.Venues;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIConfigs extends DataActivity
{
	private static class UIConfigResponse
	{
		private static class Request extends OAuthJsonRequest<UIConfigResponse>
		{
			/**
			 * Parameters the request was built for: they are copied into the response so
			 * didLoadConfig knows what produced it, and loadConfig compares m_MapId to avoid
			 * queuing a second request for the same map.
			 */
			private String m_MapId;
			private String m_SpecialMode;
			
			public Request(String url, Response.Listener<UIConfigResponse> success, String mapId, String specialMode)
			{
				super(Method.GET, url, null, User.getInstance().getUserAuthProvider(), success, null);
				m_MapId = mapId;
				m_SpecialMode = specialMode;
			}
			
			@Override
			public void deliverError(VolleyError error)
			{
				// Errors are turned into a null response so didLoadConfig still runs, clears
				// m_Request and ends in status 4, since a null response leaves both config and
				// configs null.
				deliverResponse(null);
			}

			@Override
			protected Response<UIConfigResponse> parseNetworkResponse(NetworkResponse response)
			{
				// The body may be a single JSON object or an array of configs, so both parses are
				// tried; a ParseError is returned only when both fail, carrying the last parse
				// message.
				try
				{
					String responseString = parseResponseString(response);
					
					JSONObject jsonObj = null;
					JSONArray jsonArr = null;
					String exception = null;
					try
					{
						jsonObj = new JSONObject(responseString);
					}
					catch (JSONException e)
					{
						exception = e.getMessage();
					}
					try
					{
						jsonArr = new JSONArray(responseString);
					}
					catch (JSONException e)
					{
						exception = e.getMessage();
					}
					if (jsonObj == null && jsonArr == null)
						throw new JSONException(exception);
					
					// The raw text is cached before the HTTP status is checked;
					// loadConfigFromStorage later reparses this same string on startup.
					Storage.getInstance().setData(Storage.DataType.UI_CONFIG, responseString);
					
					UIConfig.List configs = (jsonArr != null) ? new UIConfig.List(jsonArr) : null;
					UIConfig config = (jsonObj != null) ? UIConfig.createUIConfig(jsonObj) : null;
					
					return Response.success(new UIConfigResponse(configs, config, response, this),
							HttpHeaderParser.parseCacheHeaders(response));
				}
				catch (UnsupportedEncodingException e)
				{
					return Response.error(new ParseError(e));
				}
				catch (JSONException je)
				{
					return Response.error(new ParseError(je));
				}
			}
		}
		
		private UIConfig.List configs;
		private UIConfig m_Config;
		private String m_MapId;
		private String m_SpecialMode;
		private int m_ResponseCode;

		public UIConfig.List getConfigs() { return configs; }
		public UIConfig getConfig()
		{
			return m_Config;
		}
		
		public String getMapId()
		{
			return m_MapId;
		}
		
		public String getSpecialMode()
		{
			return m_SpecialMode;
		}

		public int getResponseCode() { return m_ResponseCode; }
		
		/**
		 * The map id and special mode come from the request, and the HTTP status feeds the success
		 * test in didLoadConfig.
		 */
		private UIConfigResponse(UIConfig.List configs, UIConfig config, NetworkResponse response, Request request)
		{
			this.configs = configs;
			this.m_Config = config;
			this.m_MapId = request.m_MapId;
			this.m_SpecialMode = request.m_SpecialMode;
			this.m_ResponseCode = response.statusCode;
		}
	}

	// members
	protected static UIConfigs g_Instance = null;

	////////////////////////////////////////////////////////////////////////////
	// section for logic methods

	// constructor
	public UIConfigs(Application application)
	{
		super(application);
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	////////////////////////////////////////////////////////////////////////////
	// section for singleton implementation

	// initialization instance of singleton
	public static UIConfigs initInstance(Application application)
	{
		try {
			// Any failure (unknown class name, no constructor taking Application, or a class that
			// is not a UIConfigs) is caught, and a plain UIConfigs is created instead.
			String clsName = CoreUIModule.getInstance().getCoreUIService().uiConfigClassName;
			Class<?> cls = Class.forName(clsName);

			g_Instance = (UIConfigs) cls.getConstructor(Application.class).newInstance(application);
		} catch (Exception ex) {
			g_Instance = new UIConfigs(application);
		}

		return g_Instance;
	}

	// clearing instance of singleton
	public static void clearInstance()
	{
		g_Instance = null;
	}

	// getting instance
	public static UIConfigs getInstance()
	{
		return g_Instance;
	}

	////////////////////////////////////////////////////////////////////////////
	// section for properties access
	public UIConfig getConfig()
	{
		return m_Config;
	}
	
	/**
	 * A null or empty name gives null; otherwise the first candidate whose descriptor name equals
	 * it is returned, in the sorted order set by applyConfig.
	 */
	protected UIConfig getConfig(String name)
	{
		if (Utils.Str.lenght(name) == 0)
			return null;
		if (configs != null)
			for (UIConfig config : configs)
				{			
					String configName = config.getDescriptor().getName();
					if (name.equals(configName))
						return config;
				}
		return null;
	}
	
	/**
	 * Names with no matching candidate are skipped, and a null array yields an empty list; result
	 * order follows the given names.
	 */
	public UIConfig.List getConfigs(String[] configNames)
	{
		UIConfig.List configs = new UIConfig.List();
		if (configNames != null)
			for (String name : configNames)
			{
				UIConfig config = getConfig(name);
				if (config != null)
					configs.add(config);
			}
		return configs;
	}
	
	public String getSelectedEntry() {
		return selectedEntry;
	}

	public void setSelectedEntry(String selectedEntry) {
		this.selectedEntry = selectedEntry;
		// The choice is persisted first, then updateConfig reselects; with no cached candidates
		// this starts a network load instead.
		Settings.getInstance().setUIConfigSelectedEntry(this.selectedEntry);
		updateConfig();
	}

	public List<ConfigConditionHandler> getConditionHandlers() {
		return conditionHandlers;
	}

	public void addConditionHandler(ConfigConditionHandler handler) {
		conditionHandlers.add(handler);
	}

	public void removeConditionHandler(ConfigConditionHandler handler) {
		conditionHandlers.remove(handler);
	}

	////////////////////////////////////////////////////////////////////////////
	// section for classes
	public static class Listener extends DataActivity.Listener
	{
		public void onConfigsUpdated() {}
	}

	////////////////////////////////////////////////////////////////////////////
	// section for base methods
	@Override
	protected Class<UIConfigs.Listener> getListenerClass()
	{
		return Listener.class;
	}

	@Override
	public void activate()
	{
		super.activate();
		// Each source is subscribed only if its singleton exists at activation; deactivate removes
		// the same four listeners.
		if (Meridian.getInstance() != null)
		{
			Meridian.getInstance().addListener(m_MeridianListener);
		}
		if (WebSocketActivity.getInstance() != null)
		{
			WebSocketActivity.getInstance().addListener(m_GameListener);
		}
		if (User.getInstance() != null) {
			User.getInstance().addListener(m_UserListener);
		}
		if (Venues.getInstance() != null) {
			Venues.getInstance().addListener(venuesListener);
		}
		
		// Restores the user's chosen entry so getDetectedConfig can prefer it by name.
		selectedEntry = Settings.getInstance().getUIConfigSelectedEntry();
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		if (Meridian.getInstance() != null)
		{			
			Meridian.getInstance().removeListener(m_MeridianListener);
		}
		if (WebSocketActivity.getInstance() != null)
		{
			WebSocketActivity.getInstance().removeListener(m_GameListener);
		}
		if (User.getInstance() != null) {
			User.getInstance().removeListener(m_UserListener);
		}
		if (Venues.getInstance() != null) {
			Venues.getInstance().removeListener(venuesListener);
		}
	}

	@Override
	public void initFromStorage()
	{
		super.initFromStorage();

		// Falls back to the cached UI config only when base storage init did not succeed; success
		// now means a config was actually applied.
		if (!m_StorageSucceeded)
		{
			loadConfigFromStorage();
			m_StorageSucceeded = (m_Config != null);
		}
	}

	@Override
	public void initOnline(boolean hasConnection)
	{
		super.initOnline(hasConnection);
		
		if (hasConnection)
		{
			// Skips loading once status is 2 or higher, which loadConfig sets as soon as a request
			// is queued.
			if (getStatus() <= 1)
				loadConfig();
		}
	}

	@Override
	public void refresh()
	{
		super.refresh();
		
		loadConfig();
	}

	@Override
	public void clear()
	{
		super.clear();

		if (m_Request != null)
		{
			// Cancelling the pending Volley request keeps its response from being delivered and
			// re-applying a config after the clear.
			m_Request.cancel();
			m_Request = null;
		}

		m_Config = null;
		configs.clear();
		m_ConfigParam = null;
		m_SpecialModeParam = null;
	}
	
	@Override
	public void reload()
	{
		super.reload();
	}

	////////////////////////////////////////////////////////////////////////////
	// section additional handlers
	private void loadConfigFromStorage()
	{
		Object data = Storage.getInstance().getData(Storage.DataType.UI_CONFIG);
		// Nothing cached, or cached data that is not a string, leaves the current state untouched.
		if (data == null || !(data instanceof String))
			return;

		String responseString = (String) data;
		
		JSONObject jsonObj = null;
		JSONArray jsonArr = null;
		try
		{
			jsonObj = new JSONObject(responseString);
		}
		catch (JSONException e) { }
		try
		{
			jsonArr = new JSONArray(responseString);
		}
		catch (JSONException e) { }
		
		UIConfig config = (jsonObj != null) ? UIConfig.createUIConfig(jsonObj) : null;
		UIConfig.List configs = (jsonArr != null) ? new UIConfig.List(jsonArr) : null;
		applyConfig(config, configs);
	}

	public void clearFromStorage()
	{
		Storage.getInstance().setData(Storage.DataType.UI_CONFIG, null);
	}

	public void updateConfig()
	{
		// After a single-object response the candidate list is emptied, so this path always
		// refetches; with candidates it only reselects locally and notifies when a different
		// instance is chosen.
		if (configs == null || configs.size() == 0)
		{
			loadConfig();
		}
		else
		{
			UIConfig config = getDetectedConfig();
			if (config != null && m_Config != config)
			{
				m_Config = config;
				notifyListenersOnUiThread("onConfigsUpdated");
			}
		}
	}
	
	public void loadConfig()
	{
		// Without an environment or a config host, no request is made and the status stays as it
		// was.
		if (Environments.getInstance().getEnvironment() == null)
			return;

		String host = Environments.getInstance().getEnvironment().getUIConfigHost();
		if (host == null) return;

		String[] cfgParams = getConfigParams();
		String mapId = cfgParams[0];
		String specialMode = cfgParams[1];

		// Example: a request for "unknown" is in flight and the new map id is also "unknown", so
		// this returns; a different or null id cancels the old request. Special mode is not
		// compared.
		if (m_Request != null)
		{
			if (m_Request.m_MapId != null && mapId != null && m_Request.m_MapId.equals(mapId)){
				return;
			}else{
				m_Request.cancel();
			}
		}

		String platform = Environments.getInstance().getEnvironment().getUIConfigPlatform();
		if(TextUtils.isEmpty(platform))
			platform = "android";
		// The special mode becomes a query parameter only when it is non-empty.
		String param = (specialMode != null && !specialMode.equals("")) ? ("?special_mode=" + specialMode) : "";

		String uiConfigApiVersion = CoreUIModule.getInstance().getCoreUIService().uiConfigApiVersion;

		// Example: host "H/", version "v2", a non-dev environment, platform "android", map "m1"
		// and no mode give "H/v2/android/location/m1/ui_config.json"; dev environments drop the
		// platform segment.
		String url = String.format("%s%s/%slocation/%s/ui_config.json%s", host, uiConfigApiVersion,
				Environments.getInstance().getEnvironment().isDev() ? "" : String.format("%s/", platform),
				mapId, param);

		String testUrl = CoreUIModule.getInstance().getCoreUIService().uiConfigUrl;

		// A configured override replaces the whole URL, though mapId and specialMode still travel
		// with the request.
		if(testUrl != null){
			url = testUrl;
		}

		m_Request = new UIConfigResponse.Request(url, new Response.Listener<UIConfigResponse>()
		{
			@Override
			public void onResponse(UIConfigResponse response)
			{
				didLoadConfig(response);
			}
		}, mapId, specialMode);
		Requests.getInstance().getQueue().add(m_Request);
		setStatus(2);
	}

	public String[] getConfigParams() {
		// Index 0 is the map id and index 1 the special mode, as loadConfig reads them.
		return  new String[] {getMapId(), getSpecialMode()};
	}

	private void didLoadConfig(UIConfigResponse response)
	{
		// Cleared first so a later loadConfig is not deduplicated against this finished request.
		m_Request = null;
		
		String mapId = null;
		String specialMode = null;
		UIConfig config = null;
		UIConfig.List configs = null;
		if (response != null)
		{
			mapId = response.getMapId();
			// The map id and mode are saved to Settings whenever a response arrives, even if its
			// status code is rejected below.
			Settings.getInstance().setUIConfig(mapId);
			
			specialMode = response.getSpecialMode();
			Settings.getInstance().setUIConfigSpecialModeValue(specialMode);

			int responseCode = response.getResponseCode();
			sendAnalytics(responseCode);

			// Only 200, 201, 202 and 304 count as success; any other code leaves config and
			// configs null.
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_CREATED
					|| responseCode == HttpURLConnection.HTTP_ACCEPTED
					|| responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
			{
				config = response.getConfig();
				configs = response.getConfigs();
			}
		}
		applyConfig(config, configs);
		// Success needs an active config and content in this response; a failed fetch keeps any
		// earlier m_Config but still ends in status 4.
		if (m_Config != null && (config != null || (configs != null && configs.size() > 0)))
		{
			m_ConfigParam = mapId;
			m_SpecialModeParam = specialMode;
			setStatus(3);
			notifyListenersOnUiThread("onConfigsUpdated");
			notifyListeners("onConfigsUpdated");
		}
		else
		{
			setStatus(4);
		}
	}
	
	private void applyConfig(UIConfig config, UIConfig.List configs)
	{
		// A single object wins and empties the candidate list; otherwise a non-empty list is
		// sorted in UIConfig's natural order and replaces the candidates. With neither, state is
		// kept and only analytics is refreshed.
		if (config != null)
		{
			this.configs.clear();
			m_Config = config;
		}
		else if (configs != null && configs.size() > 0)
		{
			Collections.sort(configs);
			
			this.configs = configs; 
			m_Config = getDetectedConfig();
		}

		populateAnalyticsConfigProperties(m_Config);
	}

	private UIConfig getDetectedConfig()
	{
		// Precedence: the user-selected entry by name, then the first candidate whose conditions
		// match, then the current m_Config, then the last candidate. Example: no selection, no
		// matches, no current config and three candidates gives the third.
		UIConfig config = null;
		
		String configName = selectedEntry;
		if (Utils.Str.lenght(configName) > 0)
		{
			config = getConfig(configName);
		}
		
		if (config == null)
		{
			for (UIConfig cfg : configs)
			{
				if (cfg.getDescriptor().matchesConditions())
				{
					config = cfg;
					break;
				}
			}
		}
		
		if (config == null)
		{
			if (m_Config != null)
				config = m_Config;
			else if (configs != null && configs.size() > 0)
				config = configs.get(configs.size() - 1);
			else
				config = null;
		}
		
		return config;
	}
	
	private String getMapId()
	{
		String mapId = null;
		
		// An explicit configName overrides the map id from the message dispatcher; a non-string or
		// empty answer becomes "unknown".
		if (!TextUtils.isEmpty(configName))
		{
			mapId = configName;
		}
		else
		{
			Object obj = MessageDispatcher.getInstance().notifyModuleForEvent("get_meridian_map_id_identifier", null);
			if (obj != null && obj instanceof String)
				mapId = (String) obj;
				
			if (Utils.Str.lenght(mapId) == 0)
				mapId = "unknown";
		}
		
		return mapId;
	}
	
	private String getSpecialMode()
	{
		Settings settings = Settings.getInstance();
		// A stored special-mode value wins whenever it is non-null, even if empty, in which case
		// loadConfig adds no query parameter.
		return settings.UIConfigSpecialModeValue() != null ? settings.UIConfigSpecialModeValue() : settings.getUIConfigDefaultMode();
	}
	
	private void sendAnalytics(int responseCode)
	{
		// Without an Analytics instance nothing is sent or kept.
		if (Analytics.getInstance() != null)
		{
			if (Analytics.getInstance().haveUserId())
			{
				// Sent now, so the pending code is reset to -1 and m_UserListener will not resend
				// it.
				m_ResponseCode = -1;
				Analytics.getInstance().send(Analytics.Categories.LIFECYCLE, Analytics.Actions.UI_CONFIG,
						new Analytics.Property[] {
								new Analytics.Property(Analytics.Properties.UI_CONFIG_RESPONSE_CODE, responseCode)});
			}
			else
			{
				// Held until the user status changes; m_UserListener then retries because the code
				// is positive.
				m_ResponseCode = responseCode;
			}
		}
	}

	private void populateAnalyticsConfigProperties(UIConfig config) {
		if (config != null && Analytics.getInstance() != null) {
			Analytics.getInstance().setConfigProperties(config.hasAccessibility());
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// section for member variables
	public String m_ConfigParam;
	public String m_SpecialModeParam;
	private UIConfig m_Config;
	private UIConfigResponse.Request m_Request;
	private int m_ResponseCode = -1;
	private UIConfig.List configs = new UIConfig.List();
	private String configName;
	private String selectedEntry;

	private List<ConfigConditionHandler> conditionHandlers = new ArrayList<>();

	public interface ConfigConditionHandler {
		boolean matchCondition(String name, Object value);
	}

	
	////////////////////////////////////////////////////////////////////////////
	// section for listeners implementation
	private Meridian.Listener m_MeridianListener = new Meridian.Listener()
	{
		@Override
		public void onLocationChanged()
		{
			if (needLoad())
				updateConfig();
		}
		
		private boolean needLoad()
		{
			// A reload is needed until a load has succeeded, or when the current map id differs
			// from the one that produced the active config.
			if (m_ConfigParam != null)
			{
				String mapId = getMapId();
				if (Utils.Str.equals(mapId, m_ConfigParam))
					return false;
			}
			return true;
		}
	};

	private Venues.Listener venuesListener = new Venues.Listener() {
		@Override
		public void onInsideVenueChanged() {
			updateConfig();
		}
	};

	protected WebSocketActivity.Listener m_GameListener = new WebSocketActivity.Listener()
	{
		@Override
		public void onUIConfigUpdated()
		{
			// Server-signalled config changes refetch; the in-flight deduplication in loadConfig
			// still applies.
			loadConfig();
		}
	};
	
	private User.Listener m_UserListener = new User.Listener()
	{
		@Override
		public void onStatusChanged()
		{
			super.onStatusChanged();
			
			if (m_ResponseCode > 0)
				sendAnalytics(m_ResponseCode);
		}
	};

	public static String getConfigContentString(String key, String defaultValue){
		// Returns defaultValue when there is no instance or no active config; otherwise the lookup
		// is delegated to the active config.
		String result = defaultValue;
		if(getInstance()!=null && getInstance().getConfig()!=null){
			result = getInstance().getConfig().getContentString(key, defaultValue);
		}
		return result;
	}

	String getMocConfigUrl(){
		String uiConfigHost = "203.0.113.10";
		String coreuiName = "sample_venue";
		int uiConfigVersion = 15;
		boolean dev = true;

		// Builds a fixed path from local constants; with dev true the platform segment is left
		// out, giving a path ending in "v15/ui_config_unknown.json".
		return "http://"+uiConfigHost+"/ExampleConfigs/configs/" + coreuiName + "/ui_configs/v" + uiConfigVersion+ (dev ? "" : "/android") + "/ui_config_unknown.json";
	}
}
