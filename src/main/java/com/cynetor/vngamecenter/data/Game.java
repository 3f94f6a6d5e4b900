/*
 * Holds the live state of one football game and turns the game host's JSON into model objects such
 * as plays, drives, rosters, updates and score summaries. makeUrl joins the environment's game
 * host with a resource name. loadData and refreshData queue Volley requests for those names. Their
 * responses, and every web socket message, go to acknowledgeData, which picks a Loadable from
 * m_LoadMap by the first key of the JSON; the Loadable stores the parsed object and notifies
 * listeners on the UI thread by method name. initLoadable must fill m_LoadMap before loadAll or
 * ensureData can request anything, and start calls it first for that reason.
 */
package com.cynetor.vngamecenter.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.events.EnvironmentLoaded;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vnshared.data.events.Events;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game is a DataActivity kept as a process-wide instance by initInstance. The nested static types
 * parse the JSON, and the instance part fetches data and routes it. The lint suppression covers
 * the String.format calls without a locale that build resource paths and quarter labels.
 */
@SuppressLint("DefaultLocale")
public class Game extends DataActivity {
	
	/**
	 * Positions map to these groups through getType. Any position missing from that table falls
	 * into SpecialTeams.
	 */
	public enum PlayerType { Offence, Defence, SpecialTeams }
	
	/**
	 * Each phase has a numeric wire code and a display label. Non-play phases use negative codes
	 * and quarters use their quarter number, so OT is 5 and DOT is 6. Unknown has code 0 and a
	 * null label, so its toString returns null.
	 */
	public enum Phase {
		Unknown(null, 0),
		Pregame("Pregame", -2),
		HalfTime("Halftime", -3),
		Final("Final", -4),
		FinalOvertime("Final Overtime", -5),
		Q1("1st Quarter", 1),
		Q2("2nd Quarter", 2),
		Q3("3rd Quarter", 3),
		Q4("4th Quarter", 4),
		OT("Overtime", 5),
		DOT("Double Overtime", 6);

		private String stringValue;
		private int intValue;
		private Phase(String stringValue, int intValue) { this.stringValue = stringValue; this.intValue = intValue; }
		
		/**
		 * Scans all constants in a linear search. A code with no constant, such as 7 or -1,
		 * returns Unknown, and so does 0.
		 */
		public static Phase forValue(int code) {
			for (Phase type : Phase.values()) {
				if (type.toInt() == code) {
					return type;
				}				
			}
			return Phase.Unknown;
		}

		public int toInt() { return intValue; }

		@Override
		public String toString() { return (stringValue); }
	}

	/**
	 * Roster status is sent as a single character, matched exactly by forValue. Unknown holds the
	 * char 0 and a null label.
	 */
	public enum PlayerStatus {
		Unknown(null, (char)0),
		Substitute("Substitute", 'P'),
		ActiveNotPlaying("Active No Playing", 'X'),
		Injured("Injured", 'I'),
		Inactive("Inactive", 'N'),
		InjuredReserve("Injured Reserve", 'R'),
		Started("Started", 'S');

		private String stringValue;
		private char chValue;
		private PlayerStatus(String string, char value) { stringValue = string; chValue = value; }
		
		/**
		 * The match is case-sensitive, so 's' maps to Unknown rather than Started.
		 */
		public static PlayerStatus forValue(char code) {
			for (PlayerStatus value : PlayerStatus.values()) {
				if (value.toChar() == code) {
					return value;
				}				
			}
			return PlayerStatus.Unknown;
		}

		public char toChar() { return chValue; }

		@Override
		public String toString() { return (stringValue); }
	}
	
	/**
	 * Raw game and play clock strings. loadData skips the name "clock", so this object is only
	 * built from data routed through acknowledgeData.
	 */
	public static class Clock {
		protected String m_GameClock = null;
		protected String m_PlayClock = null;
		
		public static String getName() { return("clock"); }
		public static String getUrl() {
			return(makeUrl(Clock.getName()));
		}
		
		/**
		 * Only the game clock is padded through formatClock; the play clock is returned as
		 * received.
		 */
		public String getGameClock() { return(formatClock(m_GameClock)); }
		public String getPlayClock() { return(m_PlayClock); }
		
		/**
		 * Exceptions are swallowed, so a failure keeps whichever fields were already assigned.
		 */
		public void load(JSONObject data) {
			try {
				m_GameClock = Utils.JSON.optString(data, "game_clock", null);
				m_PlayClock = Utils.JSON.optString(data, "play_clock", null);
			}
			catch (Exception e) {				
			}			
		}
		
		public Clock() {			
		}
		public Clock(JSONObject data) { load(data); }
	}
	
	/**
	 * List of play view entries fetched from the "play_views" resource.
	 */
	public static class Highlights extends ArrayList<Highlight> {
		private static final long serialVersionUID = 1L;
		
		public static String getName() { return("play_views"); }
		public static String getUrl() {
			return(makeUrl(Highlights.getName()));
		}
		
		/**
		 * A GET request signed with the app auth provider. It has no error listener, so failures
		 * reach the response listener as null.
		 */
		public static class Request extends OAuthJsonRequest<Highlights> {

			public Request(Response.Listener<Highlights> response) {
				super(Method.GET, Highlights.getUrl(), null, User.getInstance().getAppAuthProvider(), response, null);
			}

			@Override
			public void deliverError(VolleyError error) {
				// Failures, including parse errors from parseNetworkResponse, are passed to the
				// response listener as a null list, so every listener must handle null.
				deliverResponse(null);
			}
			
			@Override
			protected Response<Highlights> parseNetworkResponse(NetworkResponse response) {
		        // An encoding or JSON failure becomes a ParseError. Volley delivers it through
		        // deliverError, so the listener gets null.
		        try {
					Highlights tmp = new Highlights(parseResponseJsonObject(response));
					return Response.success(tmp, HttpHeaderParser.parseCacheHeaders(response));
		        }
		        catch (UnsupportedEncodingException e) {
		            return Response.error(new ParseError(e));
		        }
		        catch (JSONException je) {
		            return Response.error(new ParseError(je));
		        }
			}
			
		}
		
		public Highlights() {}
		public Highlights(JSONArray data) { load(data); }
		/**
		 * Object form. The entries are read from the array under "Plays".
		 */
		public Highlights(JSONObject data) { load(data.optJSONArray("Plays")); }
		
		/**
		 * The list is cleared first, so a reload replaces earlier entries. A null array leaves the
		 * list empty, and entries that are not objects are skipped.
		 */
		public void load(JSONArray data) {
			clear();
			
			int count = (data != null ? data.length() : 0);
			for (int index = 0; index < count; index++) {
				JSONObject item = data.optJSONObject(index);
				if (item != null) {
					add(new Highlight(item));
				}				
			}
		}
	}
	
	public static class Highlight {
		protected String m_Guid;
		protected int m_Views;
		protected int m_Quarter;
		protected String m_Time;
		protected boolean m_Highlight;
		
		/**
		 * Builds the same "play/<guid>" path as Play.getUrl, so a highlight's URL can be fetched
		 * with Play.Request.
		 */
		public String getUrl() { return(Game.makeUrl(String.format("play/%s", m_Guid))); }
		
		/**
		 * data must not be null. Missing numeric fields read as 0 and a missing highlight flag
		 * reads as false.
		 */
		public void load(JSONObject data) {
			m_Guid = Utils.JSON.optString(data, "guid", null);
			m_Views = data.optInt("views", 0);
			m_Quarter = data.optInt("quarter", 0);
			m_Time = Utils.JSON.optString(data, "time", null);
			m_Highlight = data.optBoolean("highlight", false);
		}
		
		public String getGuid() { return(m_Guid); }
		public int getViews() { return(m_Views); }
		public int getQuarter() { return(m_Quarter); }
		public String getTime() { return(m_Time); }
		public boolean getHighlight() { return(m_Highlight); }
		
		public Highlight() {
		}
		public Highlight(JSONObject data) { load(data); }
	}

	public static class Players extends ArrayList<Player> {
		private static final long serialVersionUID = 1L;
		
		public static String getUrl(boolean homeTeam) {
			// Chooses between the home and visiting roster resources. Both names also appear in
			// GameServerUpdateTypes.
			return(makeUrl(homeTeam ? "home_players" : "visiting_players"));
		}
		
		/**
		 * Clears the list first. A null array gives an empty list, and entries that are not
		 * objects are skipped.
		 */
		public void load(JSONArray data) {
			clear();
			
			int count = (data != null ? data.length() : 0);
			for (int index = 0; index < count; index++) {
				JSONObject player = data.optJSONObject(index);
				if (player != null) {
					add(new Player(player));
				}
			}
		}
		
		public Players() {}
		public Players(JSONArray data) { load(data); }
	}
	
	/**
	 * One roster entry. Players sort by m_NumberValue, a key derived from the jersey number string
	 * in load.
	 */
	public static class Player implements Comparable<Player>{
		protected String m_FirstName;
		protected String m_LastName;
		protected String m_Name;
		protected String m_Number;
		protected String m_Position;
		protected PlayerStatus m_Status;
		protected int m_NumberValue;	
		
		protected String m_ShortBio;
		protected String m_LongBio;
		protected String m_Key;
		protected String m_Jersey;
		protected String m_Height;
		protected String m_Weigth;
		protected String m_College;
		protected String m_esbId;
		protected String m_HeadShot;
		protected String m_BirthDate;
		protected String m_Experience;
		protected String m_PlayerLink;
		
		public String getFirstName() {
			return(m_FirstName);
		}
		public String getLastName() {
			return(m_LastName);
		}
		public String getName() {
			return(m_Name);
		}
		public String getNumber() {
			return(m_Number);
		}
		public String getPosition() {
			return(m_Position);
		}
		public PlayerStatus getStatus() {
			return(m_Status);
		}
		public String getKey() {
			return(m_Key);
		}
		public String getHeight() {
			return(m_Height);
		}
		public String getWeigth() {
			return(m_Weigth);
		}
		public String getHeadShot() {
			return(m_HeadShot);
		}
		public String getShortBio() {
			return(m_ShortBio);
		}
		public String getLongBio() {
			return(m_LongBio);
		}
		public String getJersey() {
			return(m_Jersey);
		}
		public String getCollege() {
			return(m_College);
		}
		public String getEsbId() {
			return(m_esbId);
		}
		public String getBirthDate() {
			return(m_BirthDate);
		}
		/**
		 * Returns the player's age in whole years, or 0 without a birth date.
		 */
		public int getAge() {
			int age = 0;
			
			String date = getBirthDate();
			// Dates of four characters or fewer are treated as missing, and the age stays 0.
			// Longer values are parsed as month/day/year.
			if (date != null && date.length() > 4) {
				Date born = Utils.DateTime.parseDate(date, "MM/dd/yyyy");
				// Today's fields are read out before the same calendar object is moved to the
				// birth date.
				GregorianCalendar today = new GregorianCalendar();
				int todayYear = today.get(GregorianCalendar.YEAR);
				int todayMonth = today.get(GregorianCalendar.MONTH);
				int todayDay = today.get(GregorianCalendar.DAY_OF_MONTH);
				
				today.setTime(born);
				int birthYear = today.get(GregorianCalendar.YEAR);
				int birthMonth = today.get(GregorianCalendar.MONTH);
				int birthDay = today.get(GregorianCalendar.DAY_OF_MONTH);

				// Starts from the year difference and then steps back one year if the birthday has
				// not come yet. For example, born 03/15/1990 and today 03/10/2024 gives 2024 -
				// 1990 = 34; the months match and 10 < 15, so the age is 33.
				age = todayYear - birthYear;

				// if month less than birth month then year not complete
				if (todayMonth < birthMonth) { age--; }
				// if month the same we must check day
				if (todayMonth == birthMonth) {
					if (todayDay < birthDay) { age--; }
				}
			}			
			return(age);
		}
		public String getExperience() {
			return(m_Experience);
		}
		public String getPlayerLink() {
			return(m_PlayerLink);
		} 
		
		/**
		 * A combined position such as "DE/LB" is split at the first slash and matches if either
		 * half maps to the type. An empty or null position counts only as SpecialTeams.
		 * Game.getInstance() must be set, because getType is an instance method.
		 */
		public boolean isPlayerType(PlayerType type) {
			boolean isType = true;
			
			if (m_Position != null && m_Position.length() > 0) {
				int seperator = m_Position.indexOf('/');
				if (seperator >= 0) {
					String pos1 = m_Position.substring(0, seperator);
					String pos2 = m_Position.substring(seperator + 1);
					isType = (Game.getInstance().getType(pos1) == type || Game.getInstance().getType(pos2) == type);
				}
				else {
					isType = (Game.getInstance().getType(m_Position) == type);	
				}				
			}
			else {
				isType = (type == PlayerType.SpecialTeams);
			}			
			return(isType);
		}
		
		public void load(JSONObject data) {
			// A null object leaves every field as it was.
			if (data == null) {
				return;
			}
			
			m_FirstName = Utils.JSON.optString(data, "first", null);
			m_LastName = Utils.JSON.optString(data, "last", null);
			m_Name = Utils.JSON.optString(data, "name", null);
			m_Number = Utils.JSON.optString(data, "number", null);
			m_Position = Utils.JSON.optString(data, "position", null);
			// Status defaults to Unknown and is replaced only by the first character of a
			// non-empty "status" value.
			m_Status = PlayerStatus.Unknown;
			String ch = Utils.JSON.optString(data, "status", null);
			if (ch != null && ch.length() > 0) {
				m_Status = PlayerStatus.forValue(ch.charAt(0));
			}

			m_Key = Utils.JSON.optString(data, "key", null);
			m_Height = Utils.JSON.optString(data, "height", null);
			m_Weigth = Utils.JSON.optString(data, "weight", null);
			m_HeadShot = Utils.JSON.optString(data, "headshot", null);
						
			// Sort key: the digits of the number are joined and multiplied by 10, then one is
			// added per non-digit character. "12" gives 120, "1A2" gives 121 (digits "12", plus
			// one letter), and "--" gives 2. Numbers with no digits therefore sort before all
			// numbered players.
			m_NumberValue = 0;
			if (m_Number != null && m_Number.length() > 0) {
				StringBuilder numeric = new StringBuilder();
				for (int ch1 = 0; ch1 < m_Number.length(); ch1++) {
					char ch2 = m_Number.charAt(ch1);
					if (ch2 >= '0' && ch2 <= '9') {
						numeric.append(ch2) ;
					}
					else {
						m_NumberValue++;
					}
				}
				if (numeric.length() > 0) {
					m_NumberValue += Integer.parseInt(numeric.toString()) * 10;	
				}
			}
			
			// m_LastName and m_FirstName are assigned again here from "lastName" and "firstName".
			// These later reads replace the values taken from "last" and "first" above.
			m_LastName = Utils.JSON.optString(data, "lastName", null);
			m_ShortBio = Utils.JSON.optString(data, "shortBio", null);
			m_LongBio = Utils.JSON.optString(data, "longBio", null);
			m_FirstName = Utils.JSON.optString(data, "firstName", null);
			m_Jersey = Utils.JSON.optString(data, "jersey", null);
			m_College = Utils.JSON.optString(data, "college", null);
			m_esbId = Utils.JSON.optString(data, "esbId", null);
			m_BirthDate = Utils.JSON.optString(data, "birthdate", null);
			m_Experience = Utils.JSON.optString(data, "experience", null);
			m_PlayerLink = Utils.JSON.optString(data, "playerLink", null);
		}
		
		@Override
		public int compareTo(Player other) {
			if (m_NumberValue < other.m_NumberValue) {
				return(-1);
			}
			else if (m_NumberValue > other.m_NumberValue) {
				return(1);
			}
			return(0);
		}
		
		public Player() {
		}
		public Player(JSONObject data) { load(data); }
	}

	/**
	 * Home and visiting player lists from the "roster" resource. load sorts both lists by number.
	 */
	public static class Roster {
		protected Players m_HomePlayers = null;
		protected Players m_VisitingPlayers = null;
		
		public static String getName() { return("roster"); }
		public static String getUrl() { return(makeUrl(getName())); }

		public Players getHomeTeam() { return(m_HomePlayers); }
		public Players getVisitingTeam() { return(m_VisitingPlayers); }
		
		/**
		 * With null data the first optJSONArray call throws, the exception is swallowed, and both
		 * teams stay null. Callers must check the getters for null.
		 */
		public void load(JSONObject data) {
			try {
				m_HomePlayers = new Players(data.optJSONArray("home_players"));
				m_VisitingPlayers = new Players(data.optJSONArray("visiting_players"));
				
				Collections.sort(m_HomePlayers);
				Collections.sort(m_VisitingPlayers);
			}
			catch (Exception e) {				
			}			
		}
		
		public Roster() {			
		}
		public Roster(JSONObject data) { load(data); }
	}

	/**
	 * One play. It is also used as the element of Plays, which serves both recent plays and
	 * highlights.
	 */
	public static class Play {
		protected String m_Guid;
		protected String m_Title;
		protected String m_Description;
		protected String m_RawDescription;
		protected String m_Image;
		protected String m_Down;
		protected String m_Yardline;
		protected Integer m_YardsGained;
		protected Events.VideoFeeds m_Videos;
		protected boolean m_MostRecent;
		protected long m_Time;
		protected String m_Clock;
		protected long m_Quarter;
		protected boolean m_HasPenalty;
		protected boolean m_HasInjury;
		protected boolean m_HasChallenge;
		protected boolean m_HasReview;
		
		public static String getUrl(String guid) {
			return(makeUrl(String.format("play/%s", guid)));
		}
		public String getUrl() {
			return(Play.getUrl(this.m_Guid));
		}
		
		/**
		 * Two nulls are equal and one null is unequal. Otherwise the GUIDs are compared ignoring
		 * case, which needs both GUIDs to be non-null.
		 */
		public static boolean isEqual(Play one, Play two) {
			boolean result = true;
			
			if (one == null) {
				result = (two == null);
			}
			else {
				if (two == null) {
					result = false;
				}
				else {
					result = (one.getGuid().compareToIgnoreCase(two.getGuid()) == 0);
				}
			}
			
			return(result);
		}
		
		public String getGuid() { return(m_Guid); }
		public String getTitle() { return(m_Title); }
		public String getRawDescription() { return(m_RawDescription); }
		public String getDescription() { return(m_Description); }
		public String getImage() { return(m_Image); }
		public String getDown() { return(m_Down); }
		public String getYardline() { return(m_Yardline); }
		public Events.VideoFeeds getVideos() { return(m_Videos); }
		public boolean getMostRecent() { return(m_MostRecent); }
		public Integer getYardsGained() { return m_YardsGained; }
		public long getTime() { return(m_Time); }
		public String getClock() { return(m_Clock); }
		public long getQuarter() { return(m_Quarter); }
		public boolean getHasPenalty() { return(m_HasPenalty); }
		public boolean getHasInjury() { return(m_HasInjury); }
		public boolean getHasChallenge() { return(m_HasChallenge); }
		public boolean getHasReview() { return(m_HasReview); }
		
		public void load(JSONObject data) {
			// Accepts either a bare play object or one wrapped under "Play", as a single-play
			// response returns.
			if (data.has("Play")) {
				data = data.optJSONObject("Play");
			}
			m_Guid = Utils.JSON.optString(data, "guid", null);
			m_Title = Utils.JSON.optString(data, "title", null);
			m_RawDescription = Utils.JSON.optString(data, "raw_description", null);
			m_Description = Utils.JSON.optString(data, "description", null);
			m_Image = Utils.JSON.optString(data, "image", null);
			m_Down = Utils.JSON.optString(data, "down", null);
			m_Yardline = Utils.JSON.optString(data, "yardline", null);
			// The video feeds are built before setMultiVideoFeed runs, because that method reads
			// and updates them.
			m_Videos = new Events.VideoFeeds(data.optJSONArray("video"));
			if (m_Videos.size() > 0) {
				setMultiVideoFeed();
			}
			m_MostRecent = data.optBoolean("most_recent", false);
			// Stays null when the key is absent or JSON null, so callers can tell "no yardage"
			// from a gain of 0.
			if (data.has("yards_gained") && !data.isNull("yards_gained")) {
				m_YardsGained = data.optInt("yards_gained", 0);
			} else {
				m_YardsGained = null;
			}
			m_Time = data.optLong("time", 0);
			m_Clock = Utils.JSON.optString(data, "clock", null);
			m_Quarter = data.optLong("quarter", 0);
			m_HasPenalty = data.optBoolean("has_penalty", false);
			m_HasInjury = data.optBoolean("has_injury", false);
			m_HasChallenge = data.optBoolean("challange", false);
			m_HasReview = data.optBoolean("review", false);
		}
		
		// Fills an empty "multi" feed with links to up to four of the other camera feeds
		private void setMultiVideoFeed() {
			// The count is shared across the whole inner loop, so at most four links are added.
			// For feeds [multi, a, b, c, d, e], the multi feed gets links to a, b, c and d.
			int maxVideos = 0;
			for (Events.VideoFeed videoFeed : m_Videos) {
				String videoName = videoFeed.getName();
				if (videoName != null && videoName.equalsIgnoreCase("multi")) {
					// A multi feed that already has links is left unchanged.
					if (videoFeed.getVideoLinks().size() == 0) {
						Events.VideoLinks multiVideoLinks = new Events.VideoLinks();

						for (Events.VideoFeed innerVideoFeed : m_Videos) {
							if (maxVideos < 4) {
								String innerVideoName = innerVideoFeed.getName();

								if (innerVideoName != null && !innerVideoName.equalsIgnoreCase("multi")) {
									Events.VideoLink multiVideoLink = new Events.VideoLink();
									// Each link carries only the GUID of the other feed. Feeds
									// with a null name are skipped.
									multiVideoLink.m_Guid = innerVideoFeed.getGuid();
									multiVideoLinks.add(multiVideoLink);
									maxVideos++;
								}
							}
						}
						videoFeed.m_VideoLinks = multiVideoLinks;
					}

					// Only the first feed named "multi", ignoring case, is handled.
					break;
				}
			}
		}
		
		/**
		 * Fetches one play from a URL given by the caller, usually Play.getUrl(guid). Errors reach
		 * the listener as null, as in the other requests here.
		 */
		public static class Request extends OAuthJsonRequest<Play> {

			public Request(String url, Response.Listener<Play> response) {
				super(Method.GET, url, null, User.getInstance().getAppAuthProvider(), response, null);
			}

			@Override
			public void deliverError(VolleyError error) {
				deliverResponse(null);
			}
			
			@Override
			protected Response<Play> parseNetworkResponse(NetworkResponse response) {
		        try {
					Play tmp = new Play(parseResponseJsonObject(response));
					return Response.success(tmp, HttpHeaderParser.parseCacheHeaders(response));
		        }
		        catch (UnsupportedEncodingException e) {
		            return Response.error(new ParseError(e));
		        }
		        catch (JSONException je) {
		            return Response.error(new ParseError(je));
		        }
			}
			
		}		
		
		public Play() {			
		}
		public Play(JSONObject data) { load(data); }	
	}
	
	/**
	 * The same list type serves the "recent_plays" and "highlights" resources, which use different
	 * names in makeUrl.
	 */
	public static class Plays extends ArrayList<Play> {
		private static final long serialVersionUID = 1L;
		
		public static String getRecentPlaysName() { return("recent_plays"); }
		public static String getRecentPlaysUrl() {
			return(makeUrl(Plays.getRecentPlaysName()));
		}
		public static String getHighlightsName() { return("highlights"); }
		public static String getHighlightsUrl() {
			return(makeUrl(Plays.getHighlightsName()));
		}
		
		public static class Request extends OAuthJsonRequest<Plays> {

			/**
			 * The URL is supplied by the caller, typically getRecentPlaysUrl or getHighlightsUrl.
			 */
			public Request(String url, Response.Listener<Plays> response) {
				super(Method.GET, url, null, User.getInstance().getAppAuthProvider(), response, null);
			}

			@Override
			public void deliverError(VolleyError error) {
				deliverResponse(null);
			}
			
			@Override
			protected Response<Plays> parseNetworkResponse(NetworkResponse response) {
		        try {
					Plays tmp = new Plays(parseResponseJsonObject(response));
					return Response.success(tmp, HttpHeaderParser.parseCacheHeaders(response));
		        }
		        catch (UnsupportedEncodingException e) {
		            return Response.error(new ParseError(e));
		        }
		        catch (JSONException je) {
		            return Response.error(new ParseError(je));
		        }
			}
			
		}
		
		public Plays() {}
		public Plays(JSONArray data) { load(data); }
		public Plays(JSONObject data) { load(data); }
		
		/**
		 * Clears first and loads only when "Plays" is present, so an object without that key
		 * yields an empty list.
		 */
		public void load(JSONObject data) {
			this.clear();
			if (data.has("Plays")) {
				load(data.optJSONArray("Plays"));
			}
		}
		/**
		 * The list is cleared again here, because this overload is also called directly by the
		 * JSONArray constructor.
		 */
		public void load(JSONArray data) {
			clear();
			
			int count = (data != null ? data.length() : 0);
			for (int index = 0; index < count; index++) {
				JSONObject play = data.optJSONObject(index);
				if (play != null) {
					add(new Play(play));
				}
			}			
		}		
	}

	public static class Drive {
		protected String m_Title;
		protected String m_Guid;
		protected int m_StartQuarter;
		protected int m_EndQuarter;
		protected int m_PlayCount;
		protected String m_TimeOfPosession;
		protected int m_Yards;
		protected boolean m_HomePosession;
		protected Plays m_Plays;
		
		public String getUrl() { return(makeUrl(String.format("drive/%s", m_Guid))); }
		
		public String getTitle() { return(m_Title); }
		public String getGuid() { return(m_Guid); }
		public int getStartQuarter() { return(m_StartQuarter); }
		public int getEndQuarter() { return(m_EndQuarter); }
		public int getPlayCount() { return(m_PlayCount); }
		public String getTimeOfPosession() { return(m_TimeOfPosession); }
		public int getYards() { return(m_Yards); }
		public boolean getHomePosession() { return(m_HomePosession); }
		public Plays getPlays() { return(m_Plays); }
		
		/**
		 * Accepts a bare drive or one wrapped under "Drive". Possession defaults to the home team
		 * when the key is missing. m_Plays stays null unless "plays" is present.
		 */
		public void load(JSONObject data) {
			if (data != null && data.has("Drive")) {
				data = data.optJSONObject("Drive");
			}
			if (data != null) {
				m_Title = Utils.JSON.optString(data, "title", null);
				m_Guid = Utils.JSON.optString(data, "guid", null);
				m_StartQuarter = data.optInt("start_quarter", 0);
				m_EndQuarter = data.optInt("end_quarter", 0);
				m_PlayCount = data.optInt("num_plays", 0);
				m_TimeOfPosession = Utils.JSON.optString(data, "time", null);
				m_Yards = data.optInt("yards", 0);
				m_HomePosession = data.optBoolean("home_possession", true);
				if (data.has("plays")) {
					m_Plays = new Plays(data.optJSONArray("plays"));
				}
			}
		}
		
		/**
		 * Quarter 5 shows as "OT" and 6 as "DOT", the same codes Phase uses. Any other value is
		 * formatted, so 3 gives "Q3-QUARTER" and 0 gives "Q0-QUARTER".
		 */
		public String getEndQuarterDisplayString() {
			String quarterValue;
			switch (getEndQuarter()) {
				case 5:
					quarterValue = "OT";
					break;
				case 6:
					quarterValue = "DOT";
					break;
				default:
					quarterValue = String.format("Q%d-QUARTER", getEndQuarter());
					break;
			}
			return quarterValue;
		}
		
		public Drive() {}
		public Drive(JSONObject data) { load(data); }
	}
	
	public static class Drives extends ArrayList<Drive> {
		private static final long serialVersionUID = 1L;

		public static String getName() { return("drives"); }
		public static String getUrl() {
			return(makeUrl(Drives.getName()));
		}
		
		public void load(JSONObject data) {
			// Reads the array under "drives". A null object gives an empty list.
			load(data == null ? null : data.optJSONArray(Drives.getName()));
		}
		/**
		 * Clears first. Entries that are not objects are skipped.
		 */
		public void load(JSONArray data) {
			clear();
			
			int count = (data != null ? data.length() : 0);
			for (int index = 0; index < count; index++) {
				JSONObject item = data.optJSONObject(index);
				if (item != null) {
					add(new Drive(item));
				}
			}			
		}
		
		public Drives() {}
		public Drives(JSONArray data) { load(data); }
		public Drives(JSONObject data) { load(data); }
	}
	
	/**
	 * One period with its plays. It is built only through the JSON constructor, because load is
	 * private.
	 */
	public static class Period {
		private String title;
		private String guid;
		private int playCount;
		private Plays plays;
		
		public static String getUrl(String guid) {
			return(makeUrl(String.format("period/%s", guid)));
		}
		
		public String getTitle() { return(title); }
		public String getGuid() { return(guid); }
		public int getPlayCount() { return(playCount); }
		public Plays getPlays() { return(plays); }
		
		/**
		 * Unwraps a "Period" wrapper when present. plays stays null unless "plays" is present.
		 */
		private void load(JSONObject data) {
			if (data != null) {
				if (data.has("Period")) {
					data = data.optJSONObject("Period");
				}
				title = Utils.JSON.optString(data, "title", null);
				guid = Utils.JSON.optString(data, "guid", null);
				playCount = data.optInt("num_plays", 0);
				if (data.has("plays")) {
					plays = new Plays(data.optJSONArray("plays"));
				}
			}
		}
		public Period(JSONObject data) { load(data); }
	}
	
	public static class Periods extends ArrayList<Period> {
		public static String getName() { return("periods"); }
		public static String getUrl() {
			return(makeUrl(Periods.getName()));
		}
		
		/**
		 * Reads the array under "periods". A null object gives an empty list.
		 */
		private void load(JSONObject data) {
			load(data == null ? null : data.optJSONArray(Periods.getName()));
		}
		private void load(JSONArray data) {
			clear();
			
			int count = (data != null ? data.length() : 0);
			for (int index = 0; index < count; index++) {
				JSONObject item = data.optJSONObject(index);
				if (item != null) {
					add(new Period(item));
				}
			}			
		}
		
		public Periods() {}
		public Periods(JSONArray data) { load(data); }
		public Periods(JSONObject data) { load(data); }
	}
	
	public static class Update {
		protected String m_Title;
		protected String m_Text;
		protected String m_PhotoUrl;
		protected String m_Time;
		
		/**
		 * Needs both updates to be non-null, so two nulls are unequal, unlike Play.isEqual. All
		 * four text fields must match.
		 */
		public static boolean isEqual(Update one, Update two) {
			return (one != null && two != null &&
					Utils.Str.equals(one.getTitle(), two.getTitle()) &&
					Utils.Str.equals(one.getText(), two.getText()) &&
					Utils.Str.equals(one.getPhotoUrl(), two.getPhotoUrl()) &&
					Utils.Str.equals(one.getTime(), two.getTime()) );		
		}
		
		public String getTitle() { return(m_Title); }
		public String getText() { return(m_Text); }
		public String getPhotoUrl() { return(m_PhotoUrl); }
		public String getTime() { return(m_Time); }
		
		public void load(JSONObject data) {
			m_Title = Utils.JSON.optString(data, "title", null);
			m_Text = Utils.JSON.optString(data, "text", null);
			// The photo URL is read with the trimmed variant, unlike the other fields.
			m_PhotoUrl = Utils.JSON.optStringTrimmed(data, "photo_url", null);
			m_Time = Utils.JSON.optString(data, "time", null);
		}
		
		/**
		 * This overloads rather than overrides Object.equals and compares only title and time.
		 * Updates.find calls it with an Update argument, so this version is chosen;
		 * ArrayList.indexOf or contains would use Object.equals instead.
		 */
		public boolean equals(Update other)  {
			return (other != null &&
					Utils.Str.equals(m_Title, other.m_Title) &&
					Utils.Str.equals(m_Time, other.m_Time) );
		}
		
		public Update() {}
		public Update(JSONObject data) { load(data); }
	}
	
	public static class Updates extends ArrayList<Update> {
		private static final long serialVersionUID = 1L;

		public static String getName() { return("updates"); }
		public static String getUrl() { return(makeUrl(getName())); }

		public Updates() {}
		public Updates(JSONArray data) { load(data); }
		
		public void load(JSONArray data) {
			clear();
			
			int count = (data != null ? data.length() : 0);
			for (int index = 0; index < count; index++) {
				JSONObject item = data.optJSONObject(index);
				if (item != null) {
					add(new Update(item));
				}
			}						
		}
		
		/**
		 * Returns the index of the first entry with the same title and time, or -1 when none
		 * matches.
		 */
		public int find(Update update) {
			for (int index = 0; index < this.size(); index++) {
				if (this.get(index).equals(update))  {
					return(index);
				}
			}
			return(-1);
		}
		
		/**
		 * Returns the index of the given update, which is the number of entries before it. For
		 * [u3, u2, u1] and u2 it returns 1. A null update returns the whole size, and an update
		 * not in the list returns -1.
		 */
		public int getCountSince(Update other) {
			return(other != null ? find(other) : size());
		}
	}
	
	/**
	 * Pads short clocks so they read as seconds. "5" becomes " :05" and "42" becomes " :42". Null
	 * and longer strings are returned unchanged.
	 */
	public static String formatClock(String clock) {
		String formatted = clock;
		
		if (formatted != null) {
			int len = formatted.length();
			if (len == 1) {
				formatted = " :0" + formatted;	
			}
			else if (len == 2) {
				formatted = " :" + formatted;
			}
		}
		
		return(formatted);
	}
	
	/**
	 * Per-team part of the second summary format. Possession comes from "show_icon", and timeouts
	 * default to -1 when missing.
	 */
	public static class GameTeamSummary2 {
		private String score;
		private boolean possession;
		private int timeouts;
		
		public GameTeamSummary2(JSONObject data) {
			if (data != null) {
				try {
					// org.json's optString returns an empty string for a missing key, which
					// hasData treats as no score.
					score = data.optString("score");
					possession = data.optBoolean("show_icon");
					timeouts = data.optInt("timeouts", -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public String getScore() {
			return score;
		}

		public boolean isPossession() {
			return possession;
		}

		public int getTimeouts() {
			return timeouts;
		}
	}

	public static class GameSummary2 {
		private String title = null;
		private String clock = null;
		private GameTeamSummary2 homeTeamSummary = null;
		private GameTeamSummary2 visitingTeamSummary = null;
		
		public GameSummary2(JSONObject data) {
			load(data);
		}

		/**
		 * getJSONObject throws when "home" or "visiting" is missing. The catch then keeps title
		 * and clock but leaves the team summaries null, so hasData returns false.
		 */
		private void load(JSONObject data) {
			if (data != null) {
				try {
					title = Utils.JSON.optString(data, "title", null);
					clock = Utils.JSON.optString(data, "clock", null);
					homeTeamSummary = new GameTeamSummary2(data.getJSONObject("home"));
					visitingTeamSummary = new GameTeamSummary2(data.getJSONObject("visiting"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public String getTitle() {
			return title;
		}

		public String getClock() {
			return clock;
		}

		public GameTeamSummary2 getHomeTeamSummary() {
			return homeTeamSummary;
		}

		public GameTeamSummary2 getVisitingTeamSummary() {
			return visitingTeamSummary;
		}
		
		/**
		 * True only when both teams are present with non-empty scores.
		 */
		public boolean hasData() {
			return (homeTeamSummary != null && visitingTeamSummary != null &&
					homeTeamSummary.getScore()!= null && visitingTeamSummary.getScore() != null &&
					homeTeamSummary.getScore().length() > 0 && visitingTeamSummary.getScore().length() > 0);
		}
		
		/**
		 * The resource name depends on the environment's game summary API version. With no
		 * environment or no version it returns null. initLoadable then stores that loader under a
		 * null key, which loadData skips.
		 */
		public static String getName() {
			String gsv = null;
			Environments.Environment env = null;
			
			if (Environments.getInstance() != null) {
				env = Environments.getInstance().getEnvironment();	
			}
			
			// prefix the name with the API version when one is configured
			gsv = (env != null ? env.getGameSummaryAPIVersion() : null);
			// An empty version gives "game_summary2", and a version "v2" gives "v2/game_summary2".
			return (gsv != null ? String.format("%sgame_summary2", 
						TextUtils.isEmpty(gsv) ? "" : gsv+"/") : null);
		}
	}

	/**
	 * Scores, timeouts, clock, down and possession from the "game_summary" resource.
	 */
	public static class GameSummary {
		protected String m_GameClock;
		protected int m_Quarter;
		protected Phase m_Phase;
		protected int m_HomeScore;
		protected int m_HomeTimeouts;
		protected int m_VisitingScore;
		protected int m_VisitingTimeouts;
		protected String m_Down;
		protected String m_YardLine;
		protected boolean m_HomePosession;
		
		public static String getName() { return("game_summary"); }
		public static String getUrl() {
			return(makeUrl(GameSummary.getName()));
		}
		
		public String getGameClock() { return(formatClock(m_GameClock)); }
		public int getQuarter() { return(m_Quarter); }
		public Phase getPhase() { return(m_Phase); }
		public int getHomeScore() { return(m_HomeScore); }
		public int getHomeTimeouts() { return(m_HomeTimeouts); }
		public int getVisitingScore() { return(m_VisitingScore); }
		public int getVisitingTimeouts() { return(m_VisitingTimeouts); }
		public String getDown() { return(m_Down); }
		public String getYardLine() { return(m_YardLine); }
		public boolean getHomePosession() { return(m_HomePosession); }
		
		/**
		 * Quarter defaults to -1, and scores and timeouts to -1 when a team object lacks them. If
		 * a team object is missing, its fields keep their previous values, which start as 0.
		 * Possession defaults to home.
		 */
		public void load(JSONObject data) {
			try {
				m_GameClock = Utils.JSON.optString(data, "clock", null);
				m_Quarter = data.optInt("quarter", -1);	
				// A missing phase reads as 0, which Phase.forValue maps to Unknown.
				m_Phase = Phase.forValue(data.optInt("phase", 0));
				
				JSONObject team = data.optJSONObject("home");
				if (team != null) {
					m_HomeScore = team.optInt("score", -1);
					m_HomeTimeouts = team.optInt("timeouts", -1);					
				}
				
				team = data.optJSONObject("visiting");
				if (team != null) {
					m_VisitingScore = team.optInt("score", -1);
					m_VisitingTimeouts = team.optInt("timeouts", -1);
				}

				m_Down = Utils.JSON.optString(data, "down", null);
				m_YardLine = Utils.JSON.optString(data, "yardline", null);
				m_HomePosession = data.optBoolean("home_posession", true);
			}
			catch (Exception e) {				
			}
		}
		
		public GameSummary() {}
		public GameSummary(JSONObject data) { load(data); }
	}
	
	/**
	 * Event id, type, both teams and the live video feeds from "game_info".
	 */
	public static class GameInfo {
		protected String eventUuid;
		protected String eventType;
		protected Events.Team homeTeam;
		protected Events.Team visitingTeam;
		protected Events.VideoFeeds liveVideo;

		public String getEventUuid() { return(eventUuid);}
		public String getEventType() { return(eventType);}
		public Events.Team getHomeTeam() { return(homeTeam); }
		public Events.Team getVisitingTeam() { return(visitingTeam); }
		public Events.VideoFeeds getLiveVideo() { return(liveVideo); }
		public String getRedzoneVideoUrl() {
			return getVideoUrl("redzone");
		}
		public String getLiveVideoUrl() {
			return getVideoUrl("live");
		}

		/**
		 * Returns the URL of the first feed whose name equals the requested one, ignoring case, or
		 * null. Each feed checked before the match must have a non-null name.
		 */
		public String getVideoUrl(String videoName) {
			String videoUrl = null;
			if (videoName != null && liveVideo != null && liveVideo.size() > 0) {
				for (int f = 0; f < liveVideo.size(); f++) {
					if (liveVideo.get(f).getName().compareToIgnoreCase(videoName) == 0) {
						videoUrl = liveVideo.get(f).getVideoUrl();
						break;
					}
				}
			}

			return videoUrl;
		}

		public static String getName() { return("game_info"); }
		public static String getUrl() {
			return(makeUrl(GameInfo.getName()));
		}
		
		/**
		 * Marks each team as home or visiting after parsing, so team objects carry their side.
		 * Exceptions are swallowed, which leaves later fields null.
		 */
		private void load(JSONObject data) {
			try {
				eventUuid = data.optString("event_guid");
				eventType = data.optString("type", "nfl");

				homeTeam = Events.Team.optTeam(data, "home");
				visitingTeam = Events.Team.optTeam(data, "visiting");

				if (homeTeam != null) {
					homeTeam.setHomeTeam(true);
				}
				if (visitingTeam != null) {
					visitingTeam.setHomeTeam(false);
				}

				liveVideo = new Events.VideoFeeds(data.optJSONArray("live_video"));
			}
			catch (Exception e) {				
			}
		}
		
		public GameInfo(JSONObject data) { load(data); }
	}
	
	/**
	 * Handler for one named resource or message type. It is an inner class, so its load methods
	 * can set Game's fields and notify its listeners. Only entries with m_AutoLoad set are fetched
	 * by loadAll.
	 */
	private abstract class Loadable {
		public boolean m_AutoLoad = false;
		// 0 = not loaded, 2 = loading, 3 = loaded, 4 = failed or unavailable
		public int m_Status = 0;
		
		public abstract void load(JSONObject data, Object param) throws JSONException;
		
		public Loadable(boolean autoLoad) { m_AutoLoad = autoLoad; } 
	}

	/**
	 * Names accepted in an update's "game_data" field. checkUpdate matches them with valueOf, so
	 * constant names must equal the strings sent.
	 */
	public enum GameServerUpdateTypes { recent_plays, highlights, home_players, visiting_players, roster, play_in_progress, stats }
	
	/**
	 * No-op callbacks for subclasses to override. This file invokes them by method-name strings
	 * through notifyListenersOnUiThread, so those strings must match these names.
	 */
	public static class Listener extends DataActivity.Listener {
		public void onGameChanged() {}
		public void onGameStatsChanged() {}
		public void onDrivesChanged() {}
		public void onPlayInProgress() {}
		public void onRecentPlaysChanged() {}
		public void onRosterChanged() {}
		public void onHighlightsChanged() {}
		public void onClockChanged() {}
	}

    @Override
    protected Class<Listener> getListenerClass() { return(Listener.class); }

	/**
	 * Set by initInstance and cleared by clearInstance. Player.isPlayerType reads it through
	 * getInstance.
	 */
	protected static Game g_Instance = null;
	
	protected GameInfo m_GameInfo = null;
	protected GameSummary m_Summary = null;
	protected GameSummary2 m_Summary2 = null;
	protected Clock m_Clock = null;
	protected Plays m_RecentPlays = null;
	protected JSONObject gameStats = null;

	/**
	 * Maps a resource or message name to its handler. The key is both the path passed to makeUrl
	 * and the first JSON key that acknowledgeData routes on.
	 */
	Map<String, Loadable> m_LoadMap = new HashMap<String, Loadable>();
	/**
	 * Built lazily on the first getType call.
	 */
	Map<String, PlayerType> m_PlayerTypes = null;
	
	/**
	 * Appends the path directly to the game host with no separator added, so the host must end
	 * with one if the paths do not start with it. Returns null when no environment or host is
	 * configured. Environments.getInstance() must be non-null.
	 */
	public static String makeUrl(String path) {
		String url = null;
		
		Environments.Environment env = Environments.getInstance().getEnvironment();
		if (env != null && env.getGameHost() != null && env.getGameHost().length() > 0) {
			String partial = path;
					
			if (partial != null && partial.equals(GameSummary2.getName())) {
				partial = String.format("%s", Game.GameSummary2.getName());	
			}
			
			url = env.getGameHost().concat(partial);
		}
		
		return(url);
	}
	
	public Game(Application context) {
		super(context);
	}

	/**
	 * Builds the loaders once the environment has loaded. Events arrive only while the instance is
	 * registered between onStart and onStop.
	 */
	@Subscribe
	public void onEvent(EnvironmentLoaded load) {
		initLoadable();
	}

	public GameInfo getGameInfo() {
		return m_GameInfo;
	}

	public GameSummary getSummary() {
		return(m_Summary);
	}
	
	public GameSummary2 getSummary2() {
		return(m_Summary2);
	}
	
	public Clock getClock() {
		return(m_Clock);
	}

	public Plays getRecentPlays() {
		return(m_RecentPlays);
	}
	
	public JSONObject getGameStats(){
		return gameStats;
	}
	
	public String getLiveVideoUrl() {
		return m_GameInfo != null ? m_GameInfo.getLiveVideoUrl() : null;
	}
	
	public String getRedzoneVideoUrl() {
		return m_GameInfo != null ? m_GameInfo.getRedzoneVideoUrl() : null;
	}

	public String getVideoUrl(String videoName) {
		return m_GameInfo != null ? m_GameInfo.getVideoUrl(videoName) : null;
	}

	public String getCurrentStateSummary() {
		String state = "";
		return state;
	}

	
	public Events.Team getHomeTeam() { return(m_GameInfo != null ? m_GameInfo.getHomeTeam() : null); }
	public Events.Team getVisitingTeam() { return(m_GameInfo != null ? m_GameInfo.getVisitingTeam() : null); }

	/**
	 * Reports Pregame until a game summary has arrived.
	 */
	public Phase getPhase() { return(m_Summary != null ? m_Summary.getPhase() : Phase.Pregame); }
	
	/**
	 * Web socket messages from here on are routed through acknowledgeData. deactivate removes the
	 * same listener object.
	 */
	public void activate() {
		super.activate();
		WebSocketActivity.getInstance().addListener(WebSocketListener);
	}
	
	public void deactivate() {
		super.deactivate();
		WebSocketActivity.getInstance().removeListener(WebSocketListener);
	}
	
	/**
	 * Registers for EventBus events. It must be paired with onStop, because EventBus refuses to
	 * register the same subscriber twice.
	 */
	public void onStart(Activity activity) {
		super.onStart(activity);
		EventBus.getDefault().register(this);
	}
	
	public void onStop(Activity activity) {
		super.onStop(activity);
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Re-requests every auto-loaded resource after the base refresh.
	 */
	public void refresh() {
		super.refresh();
		loadAll();
	}
	
	public void clear() {
		super.clear();
	}
	
	public void onLowMemory(Activity activity) {
		super.onLowMemory(activity);
	}

	public void initFromStorage() {
		super.initFromStorage();
	}
	
	/**
	 * Fetching starts only when online.
	 */
	public void initOnline(boolean online) {
		super.initOnline(online);
		if (online) {
			start();			
		}
	}
	
	public void start() {
		CyneTorLog.d(this, "Data start");
		
		// The environment is loaded before the game starts, and nothing registers the game for its event.
		initLoadable();
		loadAll();
		updateStatus();
	}
	
	/**
	 * m_Clock is left as is.
	 */
	public void ClearData() {
		CyneTorLog.d(this, "Clear data");
		m_GameInfo = null;
		m_Summary = null;
		m_Summary2 = null;
		m_RecentPlays = null;
		gameStats = null;
	}
	
	/**
	 * Replaces any earlier instance without deactivating it.
	 */
	public static Game initInstance(Application context) {
		g_Instance = new Game(context);
		return(g_Instance);
	}
	
	public static void clearInstance() {
		g_Instance = null;
	}
	
	// Accessor for the currently loaded game data.
	public static Game getInstance() { return(g_Instance); }
	
	private void initLoadable() {
		// Runs its body only once. If the environment could not use the game host API at that
		// time, the three summary loaders are never added later.
		if (m_LoadMap.isEmpty()) {
			// Not auto-loaded. It runs when a message whose first key is "reset" arrives, clearing
			// the data and refreshing every view.
			m_LoadMap.put("reset", new Loadable(false) {
				@Override
				public void load(JSONObject data, Object param) { 
						ClearData(); 
						notifyListenersOnUiThread("onGameChanged");
						notifyListenersOnUiThread("onDrivesChanged");
						notifyListenersOnUiThread("onRecentPlaysChanged");
						notifyListenersOnUiThread("onHighlightsChanged");
				}
			});
			// Handles "update" messages: checkUpdate may trigger a refresh, and the raw message is
			// passed on to listeners.
			m_LoadMap.put("update", new Loadable(false) {
				@Override
				public void load(JSONObject data, Object param) {
					checkUpdate(data); 
					notifyListenersOnUiThread("onUpdate", data);
				}
			});
			
			// Marked auto-load, but loadData skips the clock name, so it only updates from routed
			// messages.
			m_LoadMap.put(Clock.getName(), new Loadable(true) {
				@Override
				public void load(JSONObject data, Object param) {
					m_Clock = new Clock(data.optJSONObject(Clock.getName())); 
					notifyListenersOnUiThread("onClockChanged");
				}
			});
			
			if (Environments.getInstance() != null && Environments.getInstance().getEnvironment()!=null && Environments.getInstance().getEnvironment().canGameHostApi()) {
				m_LoadMap.put(GameSummary2.getName(), new Loadable(true) {
					@Override
					public void load(JSONObject data, Object param) { m_Summary2 = new GameSummary2(data.optJSONObject(GameSummary2.getName())); notifyListenersOnUiThread("onGameChanged");  }
				});
				m_LoadMap.put(GameSummary.getName(), new Loadable(true) {
					@Override
					public void load(JSONObject data, Object param) { m_Summary = new GameSummary(data.optJSONObject(GameSummary.getName())); notifyListenersOnUiThread("onGameChanged");  }
				});
				m_LoadMap.put(GameInfo.getName(), new Loadable(true) {
					@Override
					public void load(JSONObject data, Object param) { m_GameInfo = new GameInfo(data.optJSONObject(GameInfo.getName())); notifyListenersOnUiThread("onGameChanged");  }
				});
			}
			// The param carries a listener method name from refreshData, such as
			// "onPlayInProgress". Without one, onRecentPlaysChanged fires. acknowledgeData also
			// sends responses whose key is "Plays" here.
			m_LoadMap.put(Plays.getRecentPlaysName(), new Loadable(true) {
				@Override
				public void load(JSONObject data, Object param) { 
					m_RecentPlays = new Plays(data.optJSONArray("Plays")); 
					notifyListenersOnUiThread(param != null && param instanceof String ? (String)param : "onRecentPlaysChanged");  
				}
			});
		}
	}
	
	/**
	 * HashMap order is undefined, so the requests are queued in no fixed order.
	 */
	protected void loadAll() {
		for (Map.Entry<String, Loadable> item : m_LoadMap.entrySet()) {
			if (item.getValue().m_AutoLoad) {
				loadData(item.getKey(), item.getValue());
			}
		}		
	}
    
    /**
     * Loads the named resource even when it is not auto-loaded. An unknown id does nothing.
     */
    public void ensureData(String id) {
    	if (id != null) {
    		for (Map.Entry<String, Loadable> item : m_LoadMap.entrySet()) {
    			if (item != null && item.getKey()!=null){
        			if (item.getKey().equals(id)) {
        				loadData(item.getKey(), item.getValue());	
        			}    				
    			}
    		}
    	}
    }    

	/**
	 * For example, {"update":{"game_data":"play_in_progress"}} re-fetches recent plays and
	 * notifies onPlayInProgress. An unknown or null name makes valueOf throw, and the catch
	 * ignores it.
	 */
	protected void checkUpdate(JSONObject data) {
		JSONObject update = data.optJSONObject("update");
		if (update != null && update.has("game_data")) {
			String requestName = Utils.JSON.optString(update, "game_data", null);
			try {
				GameServerUpdateTypes nameType = GameServerUpdateTypes.valueOf(GameServerUpdateTypes.class, requestName);
				switch (nameType) {
					case recent_plays:
						refreshData(Plays.getRecentPlaysName());
						break;
					case play_in_progress:
						refreshData(Plays.getRecentPlaysName(), "onPlayInProgress");
						break;
					case highlights:
						notifyListenersOnUiThread("onHighlightsChanged");
						break;
					case roster:
						notifyListenersOnUiThread("onRosterChanged");
						break;
					case stats:
						notifyListenersOnUiThread("onGameStatsChanged");
						break;
					case home_players:
					case visiting_players:
					default:
						break;
				}
			}
			catch (Exception e) {
			// If it's not in the enum, that's fine but we shouldn't do anything				
			}
		}
	}

	public void loadData(String name, Loadable loader) {
		// The clock is never fetched, in any letter case, and its status stays unchanged.
		if (name != null && name.compareToIgnoreCase("clock") != 0) {
			String resource = makeUrl(name);
			if (resource != null && resource.length() != 0) {
				// Status 2 marks the entry as loading until didLoadData sets 3 or 4.
				loader.m_Status = 2;
				
				Http.JsonRequest request = new Http.JsonRequest(makeUrl(name), User.getInstance().getAppAuthProvider(),
						new Response.Listener<Http.ObjectQueryResponse> () {
							@Override
							public void onResponse(Http.ObjectQueryResponse response) {
								didLoadData(response);														
							}			    	
						});
				// The request name travels as client data, so didLoadData can find the loader
				// whose status to update.
				request.setClientData(name);
		    	Requests.getInstance().getQueue().add(request);
			} 
			else {
				// No game host is configured, so the entry is marked unavailable without a
				// request.
				loader.m_Status = 4;				
			}			
		}
	}
	
	/**
	 * A non-200 response or a missing body marks the entry 4. The data is routed by its first JSON
	 * key, while the status uses the request name.
	 */
	protected void didLoadData(Http.ObjectQueryResponse response) {
		JSONObject object = null;
		
		if (response.getResponseCode() == 200 /*HttpStatus.SC_OK*/) {
			object = response.getObject();
		}

		if (object != null) {
			acknowledgeData(object);
		}
		
		String key = (String)response.getRequest().getClientData();
		Loadable loader = m_LoadMap.get(key);
		if (loader != null) {
			loader.m_Status = (object != null ? 3 : 4);
			updateStatus();
		}
	}
	
	public void refreshData(String name) {
		refreshData(name, null);
	}

	/**
	 * The client data carries the caller's param rather than the name, so no loader status
	 * changes. The param reaches the loader's load method through acknowledgeData.
	 */
	public void refreshData(String name, Object object) {
		Http.JsonRequest request = new Http.JsonRequest(makeUrl(name), User.getInstance().getAppAuthProvider(),
				new Response.Listener<Http.ObjectQueryResponse> () {
					@Override
					public void onResponse(Http.ObjectQueryResponse response) {
						didRefreshData(response);														
					}			    	
				});
		request.setClientData(object);
		Requests.getInstance().getQueue().add(request);
	}
	
	/**
	 * A failed refresh is dropped without notifying anyone.
	 */
	protected void didRefreshData(Http.ObjectQueryResponse response) {
		JSONObject object = null;
		
		if (response.getResponseCode() == 200 /*HttpStatus.SC_OK*/) {
			object = response.getObject();
		}

		if (object != null) {
			acknowledgeData(object, response.getRequest().getClientData());
		}
	}
	
	protected void updateStatus() {
		int loading = 0;
		
		for (Loadable loadable : m_LoadMap.values()) {
			if (loadable.m_AutoLoad) {
				switch (loadable.m_Status) {
					case 2: {
						loading++;
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
	
	protected String acknowledgeData(JSONObject data) {
		return(acknowledgeData(data, null));
	}
	/**
	 * Routes by the first key the JSON iterator yields, and returns that key. The synchronized
	 * block keeps loads from web socket messages and request callbacks from overlapping.
	 * Exceptions in a loader are swallowed, so a bad message changes nothing after the point where
	 * it failed.
	 */
	protected String acknowledgeData(JSONObject data, Object object) {
		String result = null;
		
		synchronized (this) {
			try {
				Iterator<String> iter = data.keys();
				if (iter != null && iter.hasNext()) {
					result = iter.next();
				}

				if (result != null) {
					CyneTorLog.d(this, String.format("Got key: %s", result));

					Loadable loadable = m_LoadMap.get(result);
					// "Plays" responses are handled by the recent plays loader
					if (loadable == null && result.equalsIgnoreCase("Plays")) {
						loadable = m_LoadMap.get(Plays.getRecentPlaysName());
					}
					if (loadable != null) {
						loadable.load(data, object);
					}
				}
			}
			catch (Exception e) {
			}
		}
		
		return(result);
	}
	
	/**
	 * Lookup is exact and case-sensitive. An unlisted position such as "NT", or a null position,
	 * maps to SpecialTeams.
	 */
	public PlayerType getType(String position) {
		if (m_PlayerTypes == null) {
			m_PlayerTypes = new HashMap<String, Game.PlayerType>();

			m_PlayerTypes.put("C", PlayerType.Offence);
			m_PlayerTypes.put("G", PlayerType.Offence);
			m_PlayerTypes.put("T", PlayerType.Offence);
			m_PlayerTypes.put("QB", PlayerType.Offence);
			m_PlayerTypes.put("RB", PlayerType.Offence);
			m_PlayerTypes.put("FB", PlayerType.Offence);
			m_PlayerTypes.put("TE", PlayerType.Offence);
			m_PlayerTypes.put("WR", PlayerType.Offence);

			m_PlayerTypes.put("DT", PlayerType.Defence);
			m_PlayerTypes.put("DE", PlayerType.Defence);
			m_PlayerTypes.put("MLB", PlayerType.Defence);
			m_PlayerTypes.put("OLB", PlayerType.Defence);
			m_PlayerTypes.put("LB", PlayerType.Defence);
			m_PlayerTypes.put("CB", PlayerType.Defence);
			m_PlayerTypes.put("S", PlayerType.Defence);

			m_PlayerTypes.put("K", PlayerType.SpecialTeams);
			m_PlayerTypes.put("H", PlayerType.SpecialTeams);
			m_PlayerTypes.put("LS", PlayerType.SpecialTeams);
			m_PlayerTypes.put("P", PlayerType.SpecialTeams);
			m_PlayerTypes.put("KOS", PlayerType.SpecialTeams);
			m_PlayerTypes.put("PR", PlayerType.SpecialTeams);
			m_PlayerTypes.put("KR", PlayerType.SpecialTeams);
		}		
		return(m_PlayerTypes.containsKey(position) ? m_PlayerTypes.get(position) : PlayerType.SpecialTeams);
	}
	
	/**
	 * Each web socket message is handed to acknowledgeData. Exceptions are swallowed so one bad
	 * message does not reach the socket code.
	 */
	private WebSocketActivity.Listener WebSocketListener = new WebSocketActivity.Listener() {
		@Override
		public void onMessage(JSONObject data) {
			try {
				acknowledgeData(data);
			}
			catch (Exception e) {
			}
		}
	};
}
