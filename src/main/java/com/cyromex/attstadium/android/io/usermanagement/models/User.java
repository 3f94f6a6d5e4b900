/*
 * User account model that Gson maps to and from JSON through the DATA_*_KEY names, and that
 * Android can pass between components as a Parcelable. Profile details sit in two nested
 * Parcelable holders, PublicData and PrivateData, and each one writes and reads its own fields. A
 * Parcel is read by position, so every writeToParcel must match its Parcel constructor in the
 * order and type of its fields. The no-argument constructor creates empty holders, while the
 * three-argument one leaves them null until the chainable setters fill them.
 */
package com.cyromex.attstadium.android.io.usermanagement.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {

	/**
	 * These constants double as Gson field names. DATA_EMAIL_KEY is used by both User and
	 * PublicData, so "email" can appear at the top level and inside "publicData".
	 */
	public static final String DATA_USERNAME_KEY = "username";
	public static final String DATA_EMAIL_KEY = "email";
	public static final String DATA_PASSWORD_KEY = "password";
	public static final String DATA_PROFILE_IMAGE_URL_KEY = "profileImage";
	public static final String DATA_PHONE_NUMBER_KEY = "phoneNumber";
	public static final String DATA_FIRST_NAME_KEY = "firstName";
	public static final String DATA_LAST_NAME_KEY = "lastName";
	public static final String DATA_DOB_KEY = "dateOfBirth";
	public static final String DATA_GENDER_KEY = "gender";
	public static final String DATA_PUBLIC_DATA_KEY = "publicData";
	public static final String DATA_PRIVATE_DATA_KEY = "privateData";
	public static final String DATA_IS_PROFILE_PIC_PUBLIC_KEY = "isProfileImagePublic";
	public static final String DATA_APP_ID_KEY = "appId";
	public static final String DATA_ID_KEY = "id";
	public static final String DATA_AUTH_TYPE_KEY = "authType";
	
	@SerializedName(DATA_USERNAME_KEY)
	private String mUsername;

	@SerializedName(DATA_EMAIL_KEY)
	private String mEmail;

	@SerializedName(DATA_PASSWORD_KEY)
	private String mPassword;

	@SerializedName(DATA_PUBLIC_DATA_KEY)
	private PublicData mPublicData;

	@SerializedName(DATA_PRIVATE_DATA_KEY)
	private PrivateData mPrivateData;
	
	/**
	 * Primitive int, so it reads 0 when the JSON has no "id" or the User came from the
	 * three-argument constructor.
	 */
	@SerializedName(DATA_ID_KEY)
	private int mUserId;
	
	@SerializedName(DATA_APP_ID_KEY)
	private String mAppId;
	
	@SerializedName(DATA_AUTH_TYPE_KEY)
	private String mAuthType;
	
	/**
	 * Gson calls this constructor when it is present and then overwrites only the keys found in
	 * the JSON, so a response without "publicData" still yields an empty PublicData rather than
	 * null.
	 */
	public User() {
		mUsername = null;
		mEmail = null;
		mPassword = null;
		
		mPublicData = new PublicData();
		mPrivateData = new PrivateData();
	}
	
	/**
	 * mPublicData and mPrivateData stay null here, so getPublicData and getPrivateData return null
	 * until one of the setters below is called.
	 */
	public User (String username, String email, String password) {
		mUsername = username;
		mEmail = email;
		mPassword = password;
	}
	
	/**
	 * Replaces any existing PublicData with a new one and returns this for chaining, e.g. new
	 * User(u, e, p).setPublicData(...).setPrivateData(...).
	 */
	public User setPublicData(String imageUrl, String lastName, String firstName, String email, boolean isProfileImagePublic) {
		setPublicData(new PublicData(imageUrl, lastName, firstName, email, isProfileImagePublic));
		return this;
	}
	
	/**
	 * Arguments go in the order date of birth, gender, phone number, the same order the
	 * PrivateData constructor takes.
	 */
	public User setPrivateData(String dateOfBirth, String gender, String phoneNumber) {
		setPrivateData(new PrivateData(dateOfBirth, gender, phoneNumber));
		return this;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		this.mAppId = appId;
	}

	public String getAuthType() {
		return mAuthType;
	}

	public void setAuthType(String authType) {
		this.mAuthType = authType;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public PublicData getPublicData() {
		return mPublicData;
	}

	public void setPublicData(PublicData publicData) {
		this.mPublicData = publicData;
	}

	public PrivateData getPrivateData() {
		return mPrivateData;
	}

	public void setPrivateData(PrivateData privateData) {
		this.mPrivateData = privateData;
	}

	/**
	 * The label reads CreateUser, and mUserId is not included in the output.
	 */
	@Override
	public String toString() {
		return "CreateUser [mAppId=" + mAppId
		+ ", mAuthType=" + mAuthType + ", mUsername=" + mUsername
		+ ", mEmail=" + mEmail + ", mPassword=" + mPassword
		+ ", mPublicData=" + mPublicData + ", mPrivateData=" + mPrivateData
		+ "]";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is an int id, five strings, then private before public, and the Parcel constructor
	 * below reads in exactly this order. Reordering one side alone shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mUserId);
		dest.writeString(mAppId);
		dest.writeString(mAuthType);
		dest.writeString(mUsername);
		dest.writeString(mEmail);
		dest.writeString(mPassword);
		// writeParcelable accepts a null holder and readParcelable then returns null, so a User
		// built with the three-argument constructor round-trips with null holders.
		dest.writeParcelable(mPrivateData, flags);
		dest.writeParcelable(mPublicData, flags);
	}
	
	/**
	 * Android finds this field by its exact name, CREATOR, in order to rebuild a User from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Creator<User>() {
		
		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
		
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}
	};
	
	private User (Parcel in) {
		mUserId = in.readInt();
		mAppId = in.readString();
		mAuthType = in.readString();
		mUsername = in.readString();
		mEmail = in.readString();
		mPassword = in.readString();
		// The nested class's loader is passed so the framework can resolve the class name that
		// writeParcelable stored.
		mPrivateData = in.readParcelable(PrivateData.class.getClassLoader());
		mPublicData = in.readParcelable(PublicData.class.getClassLoader());
	}
	
	/**
	 * Date of birth, gender and phone number are kept as strings exactly as received, with no
	 * format checks.
	 */
	public static class PrivateData implements Parcelable {

		@SerializedName(DATA_DOB_KEY)
		private String mDateOfBirth;

		@SerializedName(DATA_GENDER_KEY)
		private String mGender;

		@SerializedName(DATA_PHONE_NUMBER_KEY)
		private String mPhoneNumber;
		
		public PrivateData() {
			mDateOfBirth = null;
			mGender = null;
			mPhoneNumber = null;
		}

		public String getDateOfBirth() {
			return mDateOfBirth;
		}

		public void setDateOfBirth(String dateOfBirth) {
			this.mDateOfBirth = dateOfBirth;
		}

		public String getGender() {
			return mGender;
		}

		public void setGender(String gender) {
			this.mGender = gender;
		}

		public String getPhoneNumber() {
			return mPhoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.mPhoneNumber = phoneNumber;
		}

		public PrivateData (String dateOfBirth, String gender, String phoneNumber) {
			mDateOfBirth = dateOfBirth;
			mGender = gender;
			mPhoneNumber = phoneNumber;
		}

		@Override
		public String toString() {
			return "PrivateData [mDateOfBirth=" + mDateOfBirth + ", mGender="
			+ mGender + ", mPhoneNumber=" + mPhoneNumber + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Three strings, in the order the Parcel constructor at the end of this class reads them.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mDateOfBirth);
			dest.writeString(mGender);
			dest.writeString(mPhoneNumber);
		}
		
		public static final Creator<PrivateData> CREATOR = new Creator<PrivateData>() {
			
			@Override
			public PrivateData[] newArray(int size) {
				return new PrivateData[size];
			}
			
			@Override
			public PrivateData createFromParcel(Parcel source) {
				return new PrivateData(source);
			}
		};
		
		private PrivateData (Parcel in) {
			mDateOfBirth = in.readString();
			mGender = in.readString();
			mPhoneNumber = in.readString();
		}
	}

	public static class PublicData implements Parcelable {

		@SerializedName(DATA_PROFILE_IMAGE_URL_KEY)
		private String mProfileImageUrl;
		
		/**
		 * Filled only by Gson from an "imageUrl" key. No constructor, setter or parcel read sets
		 * it, and it is not written to a Parcel.
		 */
		@SerializedName("imageUrl")
		private String mImageUrl;

		@SerializedName(DATA_LAST_NAME_KEY)
		private String mLastName;

		@SerializedName(DATA_FIRST_NAME_KEY)
		private String mFirstName;

		@SerializedName(DATA_EMAIL_KEY)
		private String mEmail;

		@SerializedName(DATA_IS_PROFILE_PIC_PUBLIC_KEY)
		private boolean mIsProfilePicPublic;

		public String getProfileImageUrl() {
			// Falls back to imageUrl only when profileImage is null. For example, profileImage
			// null with imageUrl "a" returns "a", and when both are set it returns profileImage.
			return mProfileImageUrl == null && mImageUrl != null ? mImageUrl : mProfileImageUrl;
		}

		/**
		 * Despite the parameter's name, this assigns only mProfileImageUrl and leaves the imageUrl
		 * fallback field unchanged.
		 */
		public void setProfileImageUrl(String mImageUrl) {
			this.mProfileImageUrl = mImageUrl;
		}

		public String getLastName() {
			return mLastName;
		}

		public void setLastName(String mLastName) {
			this.mLastName = mLastName;
		}

		public String getFirstName() {
			return mFirstName;
		}

		public void setFirstName(String mFirstName) {
			this.mFirstName = mFirstName;
		}

		public String getEmail() {
			return mEmail;
		}

		public void setEmail(String mEmail) {
			this.mEmail = mEmail;
		}

		public boolean isProfilePicPublic() {
			return mIsProfilePicPublic;
		}

		public void setIsProfilePicPublic(boolean isProfilePicPublic) {
			this.mIsProfilePicPublic = isProfilePicPublic;
		}

		public PublicData() {
			mProfileImageUrl = null;
			mLastName = null;
			mFirstName = null;
			mEmail = null;
			mIsProfilePicPublic = false;
		}
		
		public PublicData(String imageUrl, String lastName, String firstName, String email, boolean isProfileImagePublic) {
			mProfileImageUrl = imageUrl;
			mLastName = lastName;
			mFirstName = firstName;
			mEmail = email;
			mIsProfilePicPublic = isProfileImagePublic;
		}

		@Override
		public String toString() {
			// The value printed as mImageUrl is mProfileImageUrl, and the imageUrl fallback field
			// is not printed.
			return "PublicData [mImageUrl=" + mProfileImageUrl + ", mLastName="
			+ mLastName + ", mFirstName=" + mFirstName + ", mEmail="
			+ mEmail + ", mIsProfileImagePublic=" + mIsProfilePicPublic + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// mImageUrl is not written, so after a round trip through a Parcel the
			// getProfileImageUrl fallback to imageUrl returns null.
			dest.writeString(mProfileImageUrl);
			dest.writeString(mLastName);
			dest.writeString(mFirstName);
			dest.writeString(mEmail);
			// The boolean is stored as one byte, 1 or 0, and the reader treats any non-zero byte
			// as true.
			dest.writeByte((byte)(mIsProfilePicPublic ? 1 : 0));
		}
		
		public static final Creator<PublicData> CREATOR = new Creator<PublicData>() {
			
			@Override
			public PublicData[] newArray(int size) {
				return new PublicData[size];
			}
			
			@Override
			public PublicData createFromParcel(Parcel source) {
				return new PublicData(source);
			}
		};

		private PublicData(Parcel in) {
			mProfileImageUrl = in.readString();
			mLastName = in.readString();
			mFirstName = in.readString();
			mEmail = in.readString();
			mIsProfilePicPublic = in.readByte() != 0;
		}
	}

}
