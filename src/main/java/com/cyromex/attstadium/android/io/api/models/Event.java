/*
 * Model of one event read from an event XML element by Simple XML, carrying a title, date string,
 * gameday flag, description, image, ticket and event URLs, four phase texts and a timeline of
 * Activity entries. Every element is optional, so absent fields stay null, the flag stays 0 and
 * the timeline stays an empty list. The accessors add small derivations: parsing the date,
 * defaulting a missing description, and appending size segments to image URLs. The Parcelable form
 * writes and reads the fields in one fixed order that both sides must keep.
 */
package com.cyromex.attstadium.android.io.api.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "event")
public class Event implements Parcelable {
	// -----------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------

	static final public int NON_GAMEDAY = 0;
	/**
	 * Values for mGamedayFlag; isGameday tests only against NON_GAMEDAY.
	 */
	static final public int COWBOYS_GAMEDAY = 1;
	static final public int COLLEGE_GAMEDAY = 2;
	static final public int OTHER_EVENT = 3;

	// -----------------------------------------------------------------
	// Static members
	// -----------------------------------------------------------------

	@SuppressLint("SimpleDateFormat")
	static private SimpleDateFormat sDateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd");

	static public final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	// -----------------------------------------------------------------
	// Members
	// -----------------------------------------------------------------

	@Element(name = "entry_id", required = false, data = true)
	private String mId;

	@Element(name = "title", required = false, data = true)
	private String mTitle;

	/**
	 * Stays 0, which is NON_GAMEDAY, when the element is absent.
	 */
	@Element(name = "game_day_flag", required = false, data = true)
	private int mGamedayFlag;

	@Element(name = "event_date", required = false, data = true)
	private String mEventDate;

	@Element(name = "event_description", required = false, data = true)
	private String mDescription;

	@Element(name = "event_image_url", required = false, data = true)
	private String mImageURL;

	@Element(name = "event_tickets_url", required = false, data = true)
	private String mTicketsURL;
	
	@Element(name = "event_url", required = false, data = true)
	private String mEventURL;

	@Element(name = "event_team_image", required = false, data = true)
	private String mEventTeamImageURL;
	
	@Element(name = "event_pre", required = false, data = true)
	private String mPreEvent;
	
	@Element(name = "event_during", required = false, data = true)
	private String mDuringEvent;
	
	@Element(name = "event_post", required = false, data = true)
	private String mPostEvent;
	
	@Element(name = "event_other", required = false, data = true)
	private String mOtherEvent;

	/**
	 * Initialized here so the getter does not start out null and readList in the Parcel
	 * constructor has a list to append into.
	 */
	@ElementList(name = "timeline", required = false)
	private ArrayList<Activity> mTimelineActivities = new ArrayList<Activity>();

	// -----------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------

	public Event() {
	}

	public Event(Parcel in) {
		mId = in.readString();
		mTitle = in.readString();
		mGamedayFlag = in.readInt();
		mEventDate = in.readString();
		mDescription = in.readString();
		mImageURL = in.readString();
		mTicketsURL = in.readString();
		mEventURL = in.readString();		
		mEventTeamImageURL = in.readString();
		// The timeline sits between the team image URL and the phase texts, matching the position
		// of writeList in writeToParcel; the class loader lets the Parcel rebuild each Activity
		// through its CREATOR.
		in.readList(mTimelineActivities, Activity.class.getClassLoader());
		mPreEvent = in.readString();
		mDuringEvent = in.readString();
		mPostEvent = in.readString();
		mOtherEvent = in.readString();
	}

	// -----------------------------------------------------------------
	// Accessors
	// -----------------------------------------------------------------

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isGameday() {
		// Any nonzero flag counts, so the values 1, 2 and 3 all return true.
		return mGamedayFlag != NON_GAMEDAY;
	}

	public int getGamedayFlag() {
		return mGamedayFlag;
	}

	public String getDateString() {
		return mEventDate;
	}

	/**
	 * Null when no date string is present or it does not match yyyy-MM-dd; a parsed value is
	 * midnight local time.
	 */
	public Date getDate() {
		Date result = null;
		try {
			if (mEventDate != null) {
				result = sDateFormatter.parse(mEventDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getDescription() {
		// Never null, because a missing description comes back as an empty string.
		return ((mDescription != null) ? mDescription : "");
	}

	public String getImageURL() {
		return mImageURL;
	}

	public String getTicketsURL() {
		return mTicketsURL;
	}

	public String getEventURL() {
		return mEventURL;
	}
	
	public String getTeamImageURL() {
		return mEventTeamImageURL;
	}

	public String getTeamImageURLWithDimensions(int width, int height) {
		// Appends width and height as path segments, so width 300 and height 200 give the stored
		// URL followed by /300/200; a missing URL gives an empty string, not null.
		return ((mEventTeamImageURL != null) ? mEventTeamImageURL
				.concat(String.format("/%d/%d", width, height)) : "");
	}

	public String getImageURLWithDimensions(int width, int height) {
		// Uses the same path-segment scheme as the team image variant, applied to mImageURL.
		return ((mImageURL != null) ? mImageURL.concat(String.format("/%d/%d",
				width, height)) : "");
	}

	public ArrayList<Activity> getTimelineActivities() {
		// Returns the live list, so changes made by the caller alter this event.
		return mTimelineActivities;
	}
	
	public String getPreEvent() {
		return mPreEvent;
	}
	
	public String getDuringEvent() {
		return mDuringEvent;
	}
	
	public String getPostEvent() {
		return mPostEvent;
	}
	
	public String getOtherEvent() {
		return mOtherEvent;
	}

	// -----------------------------------------------------------------
	// Overrides
	// -----------------------------------------------------------------

	@Override
	public String toString() {
		return "Event [mId=" + mId + ", mTitle=" + mTitle + ", mGamedayFlag="
				+ mGamedayFlag + ", mEventDate=" + mEventDate
				+ ", mDescription=" + mDescription + ", mImageURL=" + mImageURL
				+ ", mTicketsURL=" + mTicketsURL + ", mEventTeamImageURL="
				+ mEventTeamImageURL + ", mTimelineActivities="
				+ mTimelineActivities + ", mPreEvent=" + mPreEvent
				+ ", mDuringEvent=" + mDuringEvent + ", mPostEvent="
				+ mPostEvent + ", mOtherEvent=" + mOtherEvent + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mTitle);
		dest.writeInt(mGamedayFlag);
		dest.writeString(mEventDate);
		dest.writeString(mDescription);
		dest.writeString(mImageURL);
		dest.writeString(mTicketsURL);
		dest.writeString(mEventURL);		
		dest.writeString(mEventTeamImageURL);
		// writeList stores each Activity along with its type so that readList can recreate it;
		// every write here must stay in the same order as the reads in the Parcel constructor.
		dest.writeList(mTimelineActivities);
		dest.writeString(mPreEvent);
		dest.writeString(mDuringEvent);
		dest.writeString(mPostEvent);
		dest.writeString(mOtherEvent);
	}

}
