/*
 * Holds a Twitter user profile decoded from JSON, with Gson filling each field from the key in its
 * @SerializedName. It is a Parcelable so that a Tweet can carry its author between Android
 * components. writeToParcel and the Parcel constructor move every field in one fixed order that
 * differs from the field declarations, so the two lists must be kept aligned by hand. Colors, URLs
 * and timestamps stay as the raw strings received; only getCreationDate turns created_at into a
 * Date.
 */
package com.cyromex.attstadium.android.io.api.twitter.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public class User implements Parcelable {

	/**
	 * Raw timestamp text; getCreationDate parses it again on each call.
	 */
	@SerializedName("created_at")
	private String mCreatedAt;

	@SerializedName("description")
	private String mDescription;
	
	@SerializedName("geo_enabled")
	private boolean mGeoEnabled;
	
	@SerializedName("profile_background_tile")
	private boolean mProfileBackgroundTile;

	@SerializedName("time_zone")
	private String mTimeZone;

	@SerializedName("url")
	private String mURL;
	
	@SerializedName("lang")
	private String mLang;

	@SerializedName("verified")
	private boolean mVerified;

	@SerializedName("statuses_count")
	private int mStatusesCount;

	/**
	 * Stored as the integer received; nothing in this class converts it to another unit.
	 */
	@SerializedName("utc_offset")
	private int mUTCOffset;

	/**
	 * The profile color fields are kept as the strings received and are not parsed into color
	 * values here.
	 */
	@SerializedName("profile_sidebar_fill_color")
	private String mProfileSidebarFillColor;

	@SerializedName("profile_text_color")
	private String mProfileTextColor;

	@SerializedName("followers_count")
	private int mFollowersCount;

	@SerializedName("location")
	private String mLocation;

	@SerializedName("profile_background_color")
	private String mProfileBackgroundColor;

	@SerializedName("listed_count")
	private int mListedCount;

	@SerializedName("friends_count")
	private int mFriendsCount;

	@SerializedName("name")
	private String mName;

	@SerializedName("profile_link_color")
	private String mProfileLinkColor;

	@SerializedName("protected")
	private boolean mProtected;
	
	@SerializedName("id")
	private long mId;

	@SerializedName("profile_image_url")
	private String mProfileImageURL;

	@SerializedName("screen_name")
	private String mScreenName;

	@SerializedName("favourites_count")
	private int mFavouritesCount;

    /**
     * Reads in the exact order writeToParcel writes: id first, then verified and sidebar color,
     * and so on through to protected last. Reading a field out of turn, or adding one to only one
     * side, shifts every later value and mixes ints, strings and bytes. Each boolean is one byte,
     * where any nonzero value means true.
     */
    public User(Parcel in) {
        setId(in.readLong());
        setVerified(in.readByte() == 0 ? false : true);
        setProfileSidebarFillColor(in.readString());
        setProfileTextColor(in.readString());
        setFollowersCount(in.readInt());
        setLocation(in.readString());
        setProfileBackgroundColor(in.readString());
        setListedCount(in.readInt());
        setUTCOffset(in.readInt());
        setStatusesCount(in.readInt());
        setDescription(in.readString());
        setFriendsCount(in.readInt());
        setProfileLinkColor(in.readString());
        setProfileImageURL(in.readString());
        setGeoEnabled(in.readByte() == 0 ? false : true);
        setScreenName(in.readString());
        setLang(in.readString());
        setProfileBackgroundTile(in.readByte() == 0 ? false : true);
        setFavouritesCount(in.readInt());
        setName(in.readString());
        setURL(in.readString());
        setCreatedAt(in.readString());
        setTimeZone(in.readString());
        setProtected(in.readByte() == 0 ? false : true);
    }

    /**
     * Factory Android uses to rebuild users, for example when Tweet reads its author with
     * readParcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR
            = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
    
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order does not follow the field declarations above, so a new field must go at the
     * same position here and in the Parcel constructor. Each boolean is written as a single byte,
     * 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeByte((byte)(isVerified() ? 1 : 0));
        dest.writeString(getProfileSidebarFillColor());
        dest.writeString(getProfileTextColor());
        dest.writeInt(getFollowersCount());
        dest.writeString(getLocation());
        dest.writeString(getProfileBackgroundColor());
        dest.writeInt(getListedCount());
        dest.writeInt(getUTCOffset());
        dest.writeInt(getStatusesCount());
        dest.writeString(getDescription());
        dest.writeInt(getFriendsCount());
        dest.writeString(getProfileLinkColor());
        dest.writeString(getProfileImageURL());
        dest.writeByte((byte)(isGeoEnabled() ? 1 : 0));
        dest.writeString(getScreenName());
        dest.writeString(getLang());
        dest.writeByte((byte)(isProfileBackgroundTile() ? 1 : 0));
        dest.writeInt(getFavouritesCount());
        dest.writeString(getName());
        dest.writeString(getURL());
        dest.writeString(getCreatedAt());
        dest.writeString(getTimeZone());
        dest.writeByte((byte)(isProtected() ? 1 : 0));
    }

    public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public boolean isVerified() {
		return mVerified;
	}

	public void setVerified(boolean mVerified) {
		this.mVerified = mVerified;
	}

	public String getProfileSidebarFillColor() {
		return mProfileSidebarFillColor;
	}

	public void setProfileSidebarFillColor(String mProfileSidebarFillColor) {
		this.mProfileSidebarFillColor = mProfileSidebarFillColor;
	}

	public String getProfileTextColor() {
		return mProfileTextColor;
	}

	public void setProfileTextColor(String mProfileTextColor) {
		this.mProfileTextColor = mProfileTextColor;
	}

	public int getFollowersCount() {
		return mFollowersCount;
	}

	public void setFollowersCount(int mFollowersCount) {
		this.mFollowersCount = mFollowersCount;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public String getProfileBackgroundColor() {
		return mProfileBackgroundColor;
	}

	public void setProfileBackgroundColor(String mProfileBackgroundColor) {
		this.mProfileBackgroundColor = mProfileBackgroundColor;
	}

	public int getListedCount() {
		return mListedCount;
	}

	public void setListedCount(int mListedCount) {
		this.mListedCount = mListedCount;
	}

	public int getUTCOffset() {
		return mUTCOffset;
	}

	public void setUTCOffset(int mUTCOffset) {
		this.mUTCOffset = mUTCOffset;
	}

	public int getStatusesCount() {
		return mStatusesCount;
	}

	public void setStatusesCount(int mStatusesCount) {
		this.mStatusesCount = mStatusesCount;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public int getFriendsCount() {
		return mFriendsCount;
	}

	public void setFriendsCount(int mFriendsCount) {
		this.mFriendsCount = mFriendsCount;
	}

	public String getProfileLinkColor() {
		return mProfileLinkColor;
	}

	public void setProfileLinkColor(String mProfileLinkColor) {
		this.mProfileLinkColor = mProfileLinkColor;
	}

	public String getProfileImageURL() {
		return mProfileImageURL;
	}

	public void setProfileImageURL(String mProfileImageURL) {
		this.mProfileImageURL = mProfileImageURL;
	}

	public boolean isGeoEnabled() {
		return mGeoEnabled;
	}

	public void setGeoEnabled(boolean mGeoEnabled) {
		this.mGeoEnabled = mGeoEnabled;
	}

	public String getScreenName() {
		return mScreenName;
	}

	public void setScreenName(String mScreenName) {
		this.mScreenName = mScreenName;
	}

	public String getLang() {
		return mLang;
	}

	public void setLang(String mLang) {
		this.mLang = mLang;
	}

	public boolean isProfileBackgroundTile() {
		return mProfileBackgroundTile;
	}

	public void setProfileBackgroundTile(boolean mProfileBackgroundTile) {
		this.mProfileBackgroundTile = mProfileBackgroundTile;
	}

	public int getFavouritesCount() {
		return mFavouritesCount;
	}

	public void setFavouritesCount(int mFavouritesCount) {
		this.mFavouritesCount = mFavouritesCount;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String mURL) {
		this.mURL = mURL;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public void setCreatedAt(String mCreatedAt) {
		this.mCreatedAt = mCreatedAt;
	}

	/**
	 * Uses the same pattern as Tweet, "EEE MMM dd HH:mm:ss Z yyyy", in the English locale,
	 * building a fresh formatter on each call. On a ParseException the stack trace is printed and
	 * null is returned, so callers must allow for a missing Date.
	 */
	@SuppressLint("SimpleDateFormat")
    public Date getCreationDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		Date date = null;
		try {
			date = format.parse(getCreatedAt());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String mTimeZone) {
		this.mTimeZone = mTimeZone;
	}

	public boolean isProtected() {
		return mProtected;
	}

	public void setProtected(boolean mProtected) {
		this.mProtected = mProtected;
	}

    /**
     * Debug text showing only the name, id, screen name and profile image URL.
     */
    @Override
    public String toString() {
        return "User [name=" + getName() + " id=" + getId() + " screenName=" + getScreenName() + " profileImageUrl=" + getProfileImageURL() + "]";
    }

}
