/*
 * Holds one tweet decoded from JSON, with Gson filling each field from the key in its
 * @SerializedName, and lets it move between Android components as a Parcelable. The Parcel
 * constructor reads the fields back in exactly the order writeToParcel writes them. User,
 * UserMention and, for a retweet, another Tweet are nested through their own parcel methods.
 * getCreationDate turns the raw created_at text into a Date, compareTo orders tweets by that date,
 * and getTweetURL builds a web link from an app string resource.
 */
package com.cyromex.attstadium.android.io.api.twitter.models;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public class Tweet implements Parcelable, Comparable<Tweet> {

    /**
     * Key for the URL map inside the Bundle that writeToParcel writes and the Parcel constructor
     * reads; both sides must use the same key.
     */
    private static final String PARCEL_URLS_KEY = "urls";

    @SerializedName("lang")
    private String mLang;

    @SerializedName("favorited")
    private boolean mFavorited;

    @SerializedName("truncated")
    private boolean mTruncated;

    @SerializedName("text")
    private String mText;

    /**
     * Raw timestamp text kept as received; getCreationDate parses it again on each call.
     */
    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("hashtags")
    private List<String> mHashtags;

    @SerializedName("retweeted")
    private boolean mRetweeted;

    @SerializedName("user_mentions")
    private List<UserMention> mUserMentions;

    @SerializedName("source")
    private String mSource;

    @SerializedName("user")
    private User mUser;

    /**
     * Parcelled whole, as a Serializable inside a Bundle, rather than entry by entry.
     */
    @SerializedName("urls")
    private HashMap<String, String> mURLs;

    @SerializedName("retweet_count")
    private int mRetweetCount;

    @SerializedName("id")
    private long mId;

    @SerializedName("favorite_count")
    private int mFavoriteCount;

    @SerializedName("in_reply_to_user_id")
    private long mInReplyToUserId;

    /**
     * Nested Tweet for a retweet, parcelled recursively through CREATOR; writeParcelable and
     * readParcelable both carry null, so a plain tweet can leave this unset.
     */
    @SerializedName("retweeted_status")
    private Tweet mRetweetedStatus;
    
    /**
     * Each read must match the type and position of the matching write in writeToParcel. Adding or
     * moving a field means changing both methods in the same order, or every later value is read
     * from the wrong bytes. A boolean comes back from one byte, where any nonzero value is true.
     */
    public Tweet(Parcel in) {
        setLang(in.readString());
        setFavorited(in.readByte() == 0 ? false : true);
        setTruncated(in.readByte() == 0 ? false : true);
        setText(in.readString());
        setCreatedAt(in.readString());

        // readList fills the list it is given, so an empty list is created first and then stored.
        List<String> hashTags = new ArrayList<String>();
        in.readList(hashTags, String.class.getClassLoader());
        setHashtags(hashTags);

        setRetweeted(in.readByte() == 0 ? false : true);

        List<UserMention> userMentions = new ArrayList<Tweet.UserMention>();
        in.readList(userMentions, UserMention.class.getClassLoader());
        setUserMentions(userMentions);

        setSource(in.readString());
        setUser((User)in.readParcelable(User.class.getClassLoader()));

        // The map was stored as a Serializable, so the cast back to a string-to-string HashMap is
        // unchecked.
        @SuppressWarnings("unchecked")
        HashMap<String, String> urls = (HashMap<String, String>) in.readBundle().getSerializable(PARCEL_URLS_KEY);
        setURLs(urls);

        setRetweetCount(in.readInt());
        setId(in.readLong());
        setFavoriteCount(in.readInt());
        setInReplyToUserId(in.readLong());
        setRetweetedStatus((Tweet)in.readParcelable(Tweet.class.getClassLoader()));
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLang());
        // Booleans go out as one byte, 1 or 0, to match readByte in the constructor.
        dest.writeByte((byte)(isFavorited() ? 1 : 0));
        dest.writeByte((byte)(isTruncated() ? 1 : 0));
        dest.writeString(getText());
        dest.writeString(getCreatedAt());
        dest.writeList(getHashtags());
        dest.writeByte((byte)(isRetweeted() ? 1 : 0));
        dest.writeList(getUserMentions());
        dest.writeString(getSource());
        dest.writeParcelable(getUser(), flags);
        // The constructor reads a Bundle at this same point in the stream.
        Bundle urls = new Bundle();
        urls.putSerializable(PARCEL_URLS_KEY, getURLs());
        dest.writeBundle(urls);
        dest.writeInt(getRetweetCount());
        dest.writeLong(getId());
        dest.writeInt(getFavoriteCount());
        dest.writeLong(getInReplyToUserId());
        dest.writeParcelable(getRetweetedStatus(), flags);
    }

    /**
     * Factory Android uses to rebuild tweets and arrays of them; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Tweet> CREATOR
    = new Parcelable.Creator<Tweet>() {
        public Tweet createFromParcel(Parcel in) {
            return new Tweet(in);
        }

        public Tweet[] newArray(int size) {
            return new Tweet[size];
        }
    };

    public String getLang() {
        return mLang;
    }

    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    public boolean isFavorited() {
        return mFavorited;
    }

    public void setFavorited(boolean mFavorited) {
        this.mFavorited = mFavorited;
    }

    public boolean isTruncated() {
        return mTruncated;
    }

    public void setTruncated(boolean mTruncated) {
        this.mTruncated = mTruncated;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    /**
     * Parses created_at with the pattern "EEE MMM dd HH:mm:ss Z yyyy" in the English locale, so
     * weekday and month names must be English abbreviations and the zone a numeric offset. A new
     * formatter is built on each call. If the text does not match, the stack trace is printed and
     * null is returned, so callers must allow for a null Date.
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

    public List<String> getHashtags() {
        return mHashtags;
    }

    public void setHashtags(List<String> mHashtags) {
        this.mHashtags = mHashtags;
    }

    public boolean isRetweeted() {
        return mRetweeted;
    }

    public void setRetweeted(boolean mRetweeted) {
        this.mRetweeted = mRetweeted;
    }

    public List<UserMention> getUserMentions() {
        return mUserMentions;
    }

    public void setUserMentions(List<UserMention> mUserMentions) {
        this.mUserMentions = mUserMentions;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public HashMap<String, String> getURLs() {
        return mURLs;
    }

    public void setURLs(HashMap<String, String> mURLs) {
        this.mURLs = mURLs;
    }

    public int getRetweetCount() {
        return mRetweetCount;
    }

    public void setRetweetCount(int mRetweetCount) {
        this.mRetweetCount = mRetweetCount;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public int getFavoriteCount() {
        return mFavoriteCount;
    }

    public void setFavoriteCount(int mFavoriteCount) {
        this.mFavoriteCount = mFavoriteCount;
    }

    public long getInReplyToUserId() {
        return mInReplyToUserId;
    }

    public void setInReplyToUserId(long mInReplyToUserId) {
        this.mInReplyToUserId = mInReplyToUserId;
    }

    public Tweet getRetweetedStatus() {
        return mRetweetedStatus;
    }

    public void setRetweetedStatus(Tweet mRetweetedStatus) {
        this.mRetweetedStatus = mRetweetedStatus;
    }

    /**
     * Mention of a user inside a tweet, decoded from the screen_name, id and name keys and
     * parcelled in that same order by writeToParcel and its Parcel constructor.
     */
    public static class UserMention implements Parcelable {
        @SerializedName("screen_name")
        private String mScreenName;

        @SerializedName("id")
        private long mId;

        @SerializedName("name")
        private String mName;

        public UserMention(Parcel in) {
            setScreenName(in.readString());
            setId(in.readLong());
            setName(in.readString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getScreenName());
            dest.writeLong(getId());
            dest.writeString(getName());
        }

        public static final Parcelable.Creator<UserMention> CREATOR
        = new Parcelable.Creator<UserMention>() {
            public UserMention createFromParcel(Parcel in) {
                return new UserMention(in);
            }

            public UserMention[] newArray(int size) {
                return new UserMention[size];
            }
        };

        public String getScreenName() {
            return mScreenName;
        }
        public void setScreenName(String mScreenName) {
            this.mScreenName = mScreenName;
        }
        public long getId() {
            return mId;
        }
        public void setId(long mId) {
            this.mId = mId;
        }

        public String getName() {
            return mName;
        }

        public void setName(String mName) {
            this.mName = mName;
        }
    }

    /**
     * Shows the raw created_at string, not the parsed date.
     */
    @Override
    public String toString() {
        return "Tweet [id=" + getId() + " text=" + getText() + " user=" + getUser() + " creationDate=" + getCreatedAt() + "]";
    }

    /**
     * Appends "/%s/status/%s" to the twitter_web_url resource string and fills in the screen name
     * and id. For screen name "abc" and id 42, the result ends in "/abc/status/42". The author
     * User must be set, since its screen name is read without a check.
     */
    public String getTweetURL() {
        return String.format(AttStadiumApplication.getInstance().getString(R.string.twitter_web_url) + "/%s/status/%s", getUser().getScreenName(), getId());
    }

    /**
     * Orders tweets oldest first: a tweet dated earlier than another gives a negative result. When
     * another is null or its date does not parse, the result is 1, so this tweet sorts after it.
     */
    @Override
    public int compareTo(Tweet another) {
        return another != null && another.getCreationDate() != null ? getCreationDate().compareTo(another.getCreationDate()) : 1;
    }
}
