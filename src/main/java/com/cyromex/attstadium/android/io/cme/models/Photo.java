/*
 * Models one user photo as parsed by Gson. It holds a content id, the owner's id and username,
 * moderation state, an image URL, visibility, a profile-picture flag and a crop type. The public
 * key constants repeat the JSON keys used in the annotations, so a key changed in one place must
 * change in the other. The firstName and lastName constants have no matching field, so Gson drops
 * those keys when parsing.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

public class Photo {

    // JSON keys of a photo object
    public static final String PHOTO_CONTENT_ID_KEY = "id";

    public static final String PHOTO_USER_ID_KEY = "userId";

    public static final String PHOTO_USER_NAME_KEY = "username";

    public static final String PHOTO_USER_FIRST_NAME_KEY = "firstName";

    public static final String PHOTO_USER_LAST_NAME_KEY = "lastName";

    /**
     * isApproved and hasBeenModerated are independent flags, so any combination can arrive, and
     * both are false when their keys are absent.
     */
    public static final String PHOTO_IS_APPROVED_KEY = "isApproved";

    public static final String PHOTO_HAS_BEEN_MODERATED_KEY = "hasBeenModerated";

    public static final String PHOTO_IMAGE_URL_KEY = "imageUrl";

    public static final String PHOTO_IS_PUBLIC_KEY = "public";

    public static final String PHOTO_PROFILE_PIC_KEY = "profilePic";

    public static final String PHOTO_CROP_TYPE_KEY = "cropType";

    /**
     * id is a string while userId is an int, so a non-numeric userId in the JSON makes Gson fail
     * the whole parse, and a missing one leaves 0.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("userId")
    private int mUserID;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("isApproved")
    private boolean mIsApproved;

    @SerializedName("hasBeenModerated")
    private boolean mHasBeenModerated;

    @SerializedName("imageUrl")
    private String mImageURL;

    @SerializedName("public")
    private boolean mIsPublic;

    @SerializedName("profilePic")
    private boolean mIsProfilePic;

    @SerializedName("cropType")
    private String mCropType;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getUserID() {
        return mUserID;
    }

    public void setUserID(int user_id) {
        this.mUserID = user_id;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public boolean isApproved() {
        return mIsApproved;
    }

    public void setApproved(boolean is_approved) {
        this.mIsApproved = is_approved;
    }

    public boolean isHasBeenModerated() {
        return mHasBeenModerated;
    }

    public void setHasBeenModerated(boolean has_been_moderated) {
        this.mHasBeenModerated = has_been_moderated;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String image_url) {
        this.mImageURL = image_url;
    }

    public boolean isPublic() {
        return mIsPublic;
    }

    public void setPublic(boolean is_public) {
        this.mIsPublic = is_public;
    }

    public boolean isProfilePic() {
        return mIsProfilePic;
    }

    public void setProfilePic(boolean is_profile_pic) {
        this.mIsProfilePic = is_profile_pic;
    }

    public String getCropType() {
        return mCropType;
    }

    public void setCropType(String cropType) {
        this.mCropType = cropType;
    }
}
