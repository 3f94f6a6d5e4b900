/*
 * Tracks where the app stands relative to the next scheduled game event as an integer status code,
 * and records event attendance with the server. getStatus derives the code from the next event's
 * date in Events, the current time and the live Game phase. When the code differs from the stored
 * one, setEventStatus saves it with its text name in Settings and calls notifyStatusChange. When
 * the derived code is a stadium status and the saved attended event differs, setAttended posts to
 * the user's attend URL, and doResponse stores the event UUID on HTTP 200. One instance is held
 * statically and is set by initInstance.
 */
package com.cynetor.vngamecenter.data.events;

import android.app.Application;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vnshared.data.events.Events;

import java.util.Date;
import java.util.Timer;

public class EventActivity extends DataActivity
{
	/**
	 * The last status code saved: loaded from Settings in activate, reset to Unset by clear, and
	 * compared against in getStatus to detect a change.
	 */
	private int m_EventStatus;
	private Timer m_TestTimer;
	
	protected static EventActivity g_Instance = null;
	
	/**
	 * The attend request in flight, or null; a non-null value stops setAttended from queuing
	 * another.
	 */
	protected Http.StatusRequest m_AttendRequest = null;

	public EventActivity(Application context)
	{
		super(context);
	}
	
	public void activate()
	{
		super.activate();

		m_EventStatus = Settings.getInstance().getEventStatus();
	}
	
	public void deactivate()
	{
		super.deactivate();
	}
	
	public void initFromStorage()
	{
		super.initFromStorage();
	}
	
	public void initOnline(boolean online)
	{
		super.initOnline(online);
	}
	
	/**
	 * Re-derives the status after the base refresh, which may save and announce a change.
	 */
	public void refresh()
	{
		super.refresh();
		getStatus();
	}
	
	public void clear()
	{
		super.clear();
		
		m_EventStatus = Status.Unset;
		
		// Cancelling stops doResponse from ever running for this request, so the field has to be
		// cleared here instead.
		if (null != m_AttendRequest)
		{
			m_AttendRequest.cancel();
			m_AttendRequest = null;
		}
	}
	
	public void reload()
	{
		super.reload();
	}

	/**
	 * The field is assigned before getStatusText, which calls getStatus; that nested call then
	 * sees no change and does not call back into setEventStatus.
	 */
	public void setEventStatus(int status)
	{
		if (m_EventStatus != status)
		{
			m_EventStatus = status;

			String statusText = getStatusText();
			Settings.getInstance().setEventStatus(m_EventStatus, statusText);
			
			notifyStatusChange();
		}
	}

	@Override
	public int getStatus()
	{
		// This stays the result when there is no next event or it is not today.
		int status = Status.BeforeEventUnknown;
		
		Events events = Events.getInstance();
		Events.GameEvent event = (null != events) ? events.getNextEvent() : null;
		if (null != event)
		{
			// Compare date only/midnight to today's date
			Date utcDate = event.getEventDateUTC();
			Date utcMidnightDate = Utils.DateTime.midnightDate(utcDate);
			Date todayDate = Utils.DateTime.midnightDate();
			
			// Is the event today? Yes if values match
			if (Utils.DateTime.compare(utcMidnightDate, todayDate) == 0)
			{
				status = Status.PreEventUnknown;
				Date nowDate = new Date();
				
				// Milliseconds until the event starts; for an event at 19:00 with now 18:30 this
				// gives 1,800,000 and the status stays PreEventUnknown, while at or after 19:00 it
				// is zero or negative.
				long checkLong = utcDate.getTime()-nowDate.getTime(); 

				// Has event started?
				if (checkLong <= 0)
				{
					status = Status.EventUnknown;
					
					// Once the event has started without a game summary, the status stays
					// EventUnknown; with a summary, HalfTime gives IntermissionUnknown, Final or
					// FinalOvertime gives PostEventUnknown, and any other phase keeps
					// EventUnknown.
					Game game = Game.getInstance();
					Game.GameSummary summary = (null != game) ? game.getSummary() : null;
					if (null != summary)
					{
						Game.Phase phase = game.getPhase();
						
						if (phase != Game.Phase.Final && phase != Game.Phase.FinalOvertime)
						{
							if (phase == Game.Phase.HalfTime)
							{
								status = Status.IntermissionUnknown;
							}
						}
						else
						{
							status = Status.PostEventUnknown;
						}
					}
				}
			}
		}

		// If status has changed, set it
		if (m_EventStatus != status)
		{
			setEventStatus(status);
		}

		// If the status is event stadium or pre-event stadium, the user must be at the event. Set it
		if ((status == Status.EventStadium) || (status == Status.PreEventStadium))
		{
			if (null != Settings.getInstance())
			{
				String eventUUID = event.getEventUUID();
				if (needToSetAttended(eventUUID))
				{
					setAttended();
				}
			}
		}

		return status;
	}
	
	/**
	 * Returns true when no attended event is saved or the saved UUID differs, and false when it
	 * matches; any exception while reading Settings also yields false, so no attend request is
	 * made.
	 */
	private boolean needToSetAttended(String eventUUID)
	{
		try
		{
			String attendedEvGuid = Settings.getInstance().getAttendedEvent();
			if (null != attendedEvGuid)
			{
				boolean needToUpdate = (null == attendedEvGuid) || !attendedEvGuid.equals(eventUUID);
				return needToUpdate;
			}
			return true;
		}
		catch(Exception e) { }

		return false;
	}
	
	/**
	 * Queues an attend request only when none is pending, User exists and an attend URL is set; it
	 * posts an empty body with the user-level auth provider.
	 */
	protected void setAttended()
	{
		if ((null == m_AttendRequest) && (null != User.getInstance()))
		{
			User user = User.getInstance();
			String attendUrl = User.getInstance().getAttendUrl();
			if (null != attendUrl)
			{
				String postData = "";
			
				Requests.getInstance().getQueue().add(m_AttendRequest = new Http.StatusRequest(attendUrl, postData, user.getUserAuthProvider(), new Response.Listener<Integer>() 
				{
					@Override
					public void onResponse(Integer response) 
					{
						doResponse(response);
					}
				}));
			}
		}
	}
	
	/**
	 * Only HTTP 200 saves the attended event, taken from the next event in Events at response
	 * time, with any exception swallowed. The pending field is cleared for every status, so a
	 * later getStatus can try again after a failure.
	 */
	public void doResponse(int responseStatus)
	{
		if (responseStatus == 200)
		{
			try
			{
				Events events = Events.getInstance();
				Events.GameEvent event = events.getNextEvent();
				Settings.getInstance().setAttendedEvent(event.getEventUUID());
			}
			catch(Exception e) { }
		}
		
		m_AttendRequest = null;
	}
	
	/**
	 * Maps the code from getStatus to its constant name, so Unset or any unlisted code gives
	 * "Unknown"; calling it runs getStatus, which can save a status change.
	 */
	public String getStatusText()
	{
		String statusText = "Unknown";
		int status = getStatus();
		
		switch (status)
		{
			case Status.BeforeEventParking:
				statusText = "BeforeEventParking";
				break;
				
			case Status.BeforeEventStadium:
				statusText = "BeforeEventStadium";
				break;
				
			case Status.BeforeEventUnknown:
				statusText = "BeforeEventUnknown";
				break;
				
			case Status.EventParking:
				statusText = "EventParking";
				break;
				
			case Status.EventStadium:
				statusText = "EventStadium";
				break;
				
			case Status.EventUnknown:
				statusText = "EventUnknown";
				break;
				
			case Status.IntermissionParking:
				statusText = "IntermissionParking";
				break;
				
			case Status.IntermissionStadium:
				statusText = "IntermissionStadium";
				break;
				
			case Status.IntermissionUnknown:
				statusText = "IntermissionUnknown";
				break;
				
			case Status.PostEventParking:
				statusText = "PostEventParking";
				break;
				
			case Status.PostEventStadium:
				statusText = "PostEventStadium";
				break;
				
			case Status.PostEventUnknown:
				statusText = "PostEventUnknown";
				break;
				
			case Status.PreEventParking:
				statusText = "PreEventParking";
				break;
				
			case Status.PreEventStadium:
				statusText = "PreEventStadium";
				break;
				
			case Status.PreEventUnknown:
				statusText = "PreEventUnknown";
				break;
		}
		
		return statusText;
	}
	

	/**
	 * Replaces any existing instance; getInstance returns null until this is called and again
	 * after clearInstance.
	 */
	static public EventActivity initInstance(Application context)
	{
		g_Instance = new EventActivity(context);
		return g_Instance;
	}
	
	static public void clearInstance()
	{
		g_Instance = null;
	}
	
	static public EventActivity getInstance()
	{
		return g_Instance;
	}
	
	/**
	 * Status codes saved in Settings and compared in getStatus; no constant uses the value 1.
	 */
	static public class Status
	{
		public static final int Unset = 0;
		public static final int BeforeEventUnknown = 2;
		public static final int BeforeEventParking = 3;
		public static final int BeforeEventStadium = 4;
		public static final int PreEventUnknown = 5;
		public static final int PreEventParking = 6;
		public static final int PreEventStadium = 7;
		public static final int EventUnknown = 8;
		public static final int EventParking = 9;
		public static final int EventStadium = 10;
		public static final int IntermissionUnknown = 11;
		public static final int IntermissionParking = 12;
		public static final int IntermissionStadium = 13;
		public static final int PostEventUnknown = 14;
		public static final int PostEventParking = 15;
		public static final int PostEventStadium = 16;
	}
}
