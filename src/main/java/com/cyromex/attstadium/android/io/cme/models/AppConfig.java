/*
 * Holds the app's remote configuration as parsed by Gson. It covers a gameday override, two data
 * file URLs, a geofence centre and radius, and welcome, exit and prompt messages for gameday,
 * non-gameday and college cases. It also holds an upload switch and legal page URLs. Field
 * initializers supply defaults for keys the JSON omits. The three text fields carry no
 * @SerializedName and are written through setters. getGeoFenceLocation turns the stored
 * coordinates into a Location.
 */
package com.cyromex.attstadium.android.io.cme.models;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @SerializedName("id")
    private String mId;

    /**
     * These defaults apply when a key is absent, because Gson builds the object through the
     * implicit no-argument constructor, which runs the initializers; an explicit JSON null still
     * overwrites a string default with null.
     */
    @SerializedName("forceGameday")
    private boolean mForceGameday = false;

    @SerializedName("forceGamedayEventId")
    private String mForceGamedayEventId = "";

    @SerializedName("datUrl")
    private String mDatURL = "";

    @SerializedName("xmlUrl")
    private String mXmlURL = "";

    /**
     * The geofence centre is in degrees and stored as float; getGeoFenceLocation widens both
     * values to double.
     */
    @SerializedName("latitude")
    private float mGeoFenceLatitude = 32.7479F;

    @SerializedName("longitude")
    private float mGeoFenceLongitude = -97.0927F;

    @SerializedName("radius")
    private float mGeoFenceRadius = 500.0F;

    @SerializedName("welcomeMessageGameday")
    private String mWelcomeMessageGameday = "Welcome to AT&T Stadium! Crown Royal reminds you to drink responsibly.";

    @SerializedName("welcomeMessageNonGameday")
    private String mWelcomeMessageNonGameday = "Welcome to AT&T Stadium! Crown Royal reminds you to drink responsibly.";

    @SerializedName("exitMessageGameday")
    private String mExitMessageGameday = "Thanks for visiting AT&T Stadium! It can wait. Don't text and drive.";

    @SerializedName("exitMessageNonGameday")
    private String mExitMessageNonGameday = "Thanks for visiting AT&T Stadium! It can wait. Don't text and drive.";

    @SerializedName("pollMessage")
    private String mPollMessage = "A new quiz/poll is available!";

    @SerializedName("cheerMessage")
    private String mCheerMessage = "It's time to cheer!";

    @SerializedName("postAPicMessage")
    private String mPostAPicMessage = "Send in your photos now!";

    @SerializedName("collegePollMessage")
    private String mCollegePollMessage = "A new quiz/poll is available!";

    @SerializedName("collegeCheerMessage")
    private String mCollegeCheerMessage = "It's time to cheer!";

    @SerializedName("collegePostAPicMessage")
    private String mCollegePostAPicMessage = "Send in your photos now!";

    @SerializedName("disableUploads")
    private boolean mDisableUploads = false;

    /**
     * The field and its accessors end in Urll, while the JSON key is termsAndConditionsUrl.
     */
    @SerializedName("termsAndConditionsUrl")
    private String mTermsAndConditionsUrll = "http://www.venue-feed.example/legal/terms-and-conditions";

    @SerializedName("privacyPolicyUrl")
    private String mPrivacyPolicyUrl = "http://www.venue-feed.example/legal/privacy-policy";

    @SerializedName("mediaConsentFormUrl")
    private String mMediaConsentFormUrl = "http://www.venue-feed.example/legal/media-consent";

    private String mTermsText = "";
    private String mPrivacyText = "";
    private String mMediaText = "";

    /**
     * App Config Id
     */
    public String getId() {
        return mId;
    }

    /**
     * Force Gameday Mode
     */
    public boolean isForceGameday() {
        return mForceGameday;
    }

    /**
     * Force Gameday EventId
     */
    public String getForceGamedayEventId() {
        return mForceGamedayEventId;
    }

    public String getDatURL() {
        return mDatURL;
    }

    public String getXmlURL() {
        return mXmlURL;
    }

    public float getGeoFenceLatitude() {
        return mGeoFenceLatitude;
    }

    public float getGeoFenceLongitude() {
        return mGeoFenceLongitude;
    }

    public Location getGeoFenceLocation() {
        // A new Location with an empty provider name is built on each call, so changes a caller
        // makes to it never reach this config; only latitude and longitude are set, and every
        // other field keeps the Location default.
        Location location = new Location("");
        location.setLongitude(mGeoFenceLongitude);
        location.setLatitude(mGeoFenceLatitude);
        return location;
    }

    public float getGeoFenceRadius() {
        return mGeoFenceRadius;
    }

    public String getWelcomeMessageGameday() {
        return mWelcomeMessageGameday;
    }

    public String getWelcomeMessageNonGameday() {
        return mWelcomeMessageNonGameday;
    }

    public String getExitMessageGameday() {
        return mExitMessageGameday;
    }

    public String getExitMessageNonGameday() {
        return mExitMessageNonGameday;
    }

    public String getPollMessage() {
        return mPollMessage;
    }

    public String getCheerMessage() {
        return mCheerMessage;
    }

    public String getPostAPicMessage() {
        return mPostAPicMessage;
    }

    public String getCollegePollMessage() {
        return mCollegePollMessage;
    }

    public void setCollegePollMessage(String mCollegePollMessage) {
        this.mCollegePollMessage = mCollegePollMessage;
    }

    public String getCollegeCheerMessage() {
        return mCollegeCheerMessage;
    }

    public void setCollegeCheerMessage(String mCollegeCheerMessage) {
        this.mCollegeCheerMessage = mCollegeCheerMessage;
    }

    public String getCollegePostAPicMessage() {
        return mCollegePostAPicMessage;
    }

    public void setCollegePostAPicMessage(String mCollegePostAPicMessage) {
        this.mCollegePostAPicMessage = mCollegePostAPicMessage;
    }

    public boolean getDisableUploads() {
        return mDisableUploads;
    }

    public String getTermsAndConditionsUrll() {
        return mTermsAndConditionsUrll;
    }

    /**
     * This is the only setter for the gameday override; mForceGameday itself changes only through
     * parsing.
     */
    public void setForceGamedayEventId(String eventId) {
        mForceGamedayEventId = eventId;
    }

    public void setTermsAndConditionsUrll(String mTermsAndConditionsUrll) {
        this.mTermsAndConditionsUrll = mTermsAndConditionsUrll;
    }

    public String getPrivacyPolicyUrl() {
        return mPrivacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String mPrivacyPolicyUrl) {
        this.mPrivacyPolicyUrl = mPrivacyPolicyUrl;
    }

    public String getMediaConsentFormUrl() {
        return mMediaConsentFormUrl;
    }

    public void setMediaConsentFormUrl(String mMediaConsentFormUrl) {
        this.mMediaConsentFormUrl = mMediaConsentFormUrl;
    }

    @Override
    public String toString() {
        // Lists every field, the three text fields included.
        return "AppConfig [" +
                "mId=" + mId +
                ", mForceGameday=" + mForceGameday +
                ", mForceGamedayEventId=" + mForceGamedayEventId +
                ", mDatURL=" + mDatURL +
                ", mXmlURL=" + mXmlURL +
                ", mGeoFenceLatitude=" + mGeoFenceLatitude +
                ", mGeoFenceLongitude=" + mGeoFenceLongitude +
                ", mGeoFenceRadius=" + mGeoFenceRadius +
                ", mWelcomeMessageGameday=" + mWelcomeMessageGameday +
                ", mWelcomeMessageNonGameday=" + mWelcomeMessageNonGameday +
                ", mExitMessageGameday=" + mExitMessageGameday +
                ", mExitMessageNonGameday=" + mExitMessageNonGameday +
                ", mPollMessage=" + mPollMessage +
                ", mCheerMessage=" + mCheerMessage +
                ", mPostAPicMessage=" + mPostAPicMessage +
                ", mCollegePollMessage=" + mCollegePollMessage +
                ", mCollegeCheerMessage=" + mCollegeCheerMessage +
                ", mCollegePostAPicMessage=" + mCollegePostAPicMessage +
                ", mDisableUploads=" + mDisableUploads +
                ", mTermsAndConditionsUrll=" + mTermsAndConditionsUrll +
                ", mPrivacyPolicyUrl=" + mPrivacyPolicyUrl +
                ", mMediaConsentFormUrl=" + mMediaConsentFormUrl +
                ", mTermsText=" + mTermsText +
                ", mPrivacyText=" + mPrivacyText +
                ", mMediaText=" + mMediaText +
                "]";
    }

    public String getTermsText() {
        return mTermsText;
    }

    public void setTermsText(String termsText) {
        mTermsText = termsText;
    }

    public String getPrivacyText() {
        return mPrivacyText;
    }

    public void setPrivacyText(String privacyText) {
        mPrivacyText = privacyText;
    }

    public String getMediaText() {
        return mMediaText;
    }

    public void setMediaText(String mediaText) {
        mMediaText = mediaText;
    }
}
