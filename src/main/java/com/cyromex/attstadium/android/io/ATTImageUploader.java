/*
 * Uploads bitmaps to Amazon S3 as PNG files through a shared singleton that starts one AsyncTask
 * per request. Each task writes the bitmap to a new temp file in the cache directory, builds an
 * object key from the bucket path, a folder and a unique name, and queues the file on a lazily
 * built TransferUtility. The credentials and bucket for that TransferUtility come from S3 settings
 * stored as JSON in SharedPreferences. The combined task also creates or updates a photo record
 * through the CME API. On the main thread, onPostExecute passes either the image URL or an error
 * message to the caller's callback.
 */
package com.cyromex.attstadium.android.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.cyromex.attstadium.android.io.cme.AttCMSApi;
import com.cyromex.attstadium.android.io.cme.Callback;
import com.cyromex.attstadium.android.io.cme.models.Photo;
import com.cyromex.attstadium.android.io.cme.models.S3Settings;
import com.cyromex.attstadium.android.io.cme.models.UserPhotoObject;
import com.google.gson.Gson;
import com.dorvofen.core.exceptions.PwException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ATTImageUploader {

    private static ATTImageUploader mInstance;
    /**
     * Built once on first use and then shared by every task. Credentials, endpoint and context are
     * fixed by that first call, so settings stored later are not picked up.
     */
    private static TransferUtility mTransferManager;
    private static String BUCKET_PATH_STAGE = "cowboys/stage";
    private static String BUCKET_PATH_PROD = "cowboys/prod";
    private static String PROFILE_PICTURE_FOLDER = "/profiles/profilePictures/";
    private static String FANZONE_PICTURE_FOLDER = "/photos/";


    /**
     * Picks the S3 folder and decides whether an existing profile photo record is looked up and
     * updated.
     */
    public enum PictureType {
        ProfilePicture,
        FanZonePicture
    }

    /**
     * Uploads a picture to Amazon S3 and registers it with the CMS.
     */
    public void uploadImageToAmazonS3AndCMS(final Bitmap image, final PictureType pictureType, Callback<String> callback, Context context, String cropType) {

        // All setters run before execute so that doInBackground and onPostExecute see the picture
        // type, crop type, context and callback.
        S3AndCMSUploadTask asyncTask = new S3AndCMSUploadTask();
        asyncTask.setPictureType(pictureType);
        asyncTask.setCallback(callback);
        asyncTask.setCropType(cropType);
        asyncTask.setContext(context);
        asyncTask.execute(image);
    }

    /**
     * Uploads a profile picture to Amazon S3.
     */
    public void uploadProfileImageToAmazonS3(final Bitmap image, Callback<String> callback, Context context) {

        // Uploads only the file to S3 and creates no CMS record.
        S3ProfileImageUploadTask asyncTask = new S3ProfileImageUploadTask();
        asyncTask.setCallback(callback);
        asyncTask.setContext(context);
        asyncTask.execute(image);
    }

    public static ATTImageUploader getInstance(){
        if(mInstance == null){
            mInstance = new ATTImageUploader();
        }
        return mInstance;
    }

    /**
     * Exactly one of the two fields decides the outcome: a non-null error message sends the
     * callback to failure, and otherwise the image URL is passed to success.
     */
    private class S3TaskResult {

        private String mErrorMessage;
        private String mImageURL;

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
        }

        public String getImageURL() {
            return mImageURL;
        }

        public void setImageURL(String mImageURL) {
            this.mImageURL = mImageURL;
        }

    }

    /**
     * Shared base for both upload tasks. It holds the callback and context, converts a bitmap to a
     * file with matching metadata, and reports the result on the main thread.
     */
    private abstract class S3PutObjectTask extends AsyncTask<Bitmap, Void, S3TaskResult> {

        public Callback<String> mCallback;
        protected Context mContext;

        public void setCallback(Callback<String> callback){
            mCallback = callback;
        }

        public void setContext(Context context) {
            mContext = context;
        }

        @Override
        protected void onPostExecute(S3TaskResult result) {

            // mCallback must have been set before execute; there is no null check here.
            if (result.getErrorMessage() != null) {
                mCallback.failure(result.getErrorMessage());
            } else {
                mCallback.success(result.getImageURL());
            }
        }

        protected File getFileFromBitmap(Bitmap image) throws IOException {

            // Uses a new file name in the cache directory for each call, so a queued transfer
            // still reading an earlier file is not overwritten.
            File f = File.createTempFile("imageToBeUploaded", null, mContext.getCacheDir());
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality argument of 0 for this format.
            image.compress(Bitmap.CompressFormat.PNG, 0 , bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }
            return f;
        }

        /**
         * The content length is read from the written file, so this must run after
         * getFileFromBitmap has finished writing.
         */
        protected ObjectMetadata getMetaDataFromFile(File f) {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("image/png");
            metadata.setContentLength(f.length());
            return metadata;
        }

        /**
         * Returns the "cowboys/prod" prefix, which becomes the start of every object key and image
         * URL.
         */
        protected String getBucketPath() {
            String bucketPath = BUCKET_PATH_PROD;
            return bucketPath;
        }

    }

    private class S3AndCMSUploadTask extends S3PutObjectTask {

        private PictureType mPictureType;
        private String mCropType;

        public void setCropType(String cropType) {
            mCropType = cropType;
        }

        public PictureType getPictureType() {
            return mPictureType;
        }

        public void setPictureType(PictureType pictureType) {
            mPictureType = pictureType;
        }

        @Override
        protected S3TaskResult doInBackground(Bitmap... bitmaps) {

            // Only the first bitmap passed to execute is uploaded; any others are ignored.
            final Bitmap image = bitmaps[0];
            final S3TaskResult result = new S3TaskResult();

            try {

                File f = getFileFromBitmap(image);

                // These values come from the current user session and profile. A non-numeric user
                // ID later makes Integer.valueOf throw NumberFormatException, which is caught
                // below and reported as a failure.
                String userID = AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession().getUserId();
                boolean isPublic = AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().isProfilePicPublic();
                String userName = AttStadiumApplication.getInstance().getUserManagementApi().getUser().getUsername();
                String userUniqueID = AttStadiumApplication.getInstance().getUserManagementApi().getUniqueID();
                String firstName = AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getFirstName();
                String lastName = AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getLastName();
                JSONObject photo = new JSONObject();

                String bucketPath = getBucketPath();
                String path;
                if (getPictureType() == PictureType.FanZonePicture) {
                    path = FANZONE_PICTURE_FOLDER;
                } else {
                    path = PROFILE_PICTURE_FOLDER;
                }

                // For a user unique ID "ab12", this gives "AB12" followed by a random upper-case
                // UUID, so repeat uploads by the same user get distinct names.
                final String uniqueID =  userUniqueID.toUpperCase(Locale.getDefault()) + (UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
                final String imageName = uniqueID + ".png";
                // For a fan-zone picture this is the image_store_url setting + "cowboys/prod" + "/photos/" + uniqueID
                // + ".png".
                final String imageURL = mContext.getString(R.string.image_store_url) + bucketPath + path + imageName;
                Photo photoItem = null;
                // Only profile pictures look for an existing CMS record. If the user search
                // returns at least one photo object, the first one is updated instead of a new
                // record being added.
                if (getPictureType() == PictureType.ProfilePicture) {
                    UserPhotoObject photos = AttCMSApi.getInstance(mContext).searchUser(userName, Integer.valueOf(userID));
                    if (photos != null && photos.getPhotoObjects().size() > 0) {
                        photoItem = photos.getPhotoObjects().get(0);
                    }
                }
                // A new record carries the full set of user and picture fields and starts
                // unapproved and unmoderated.
                if (photoItem == null) {

                    photo.put("userId", Integer.valueOf(userID));
                    photo.put("username", userName);
                    photo.put("isApproved", false);
                    photo.put("hasBeenModerated", false);
                    photo.put("imageUrl", imageURL);
                    photo.put("public", isPublic);
                    photo.put("cropType", mCropType);
                    photo.put("profilePic", getPictureType() == PictureType.ProfilePicture);
                    photo.put("firstName", firstName);
                    photo.put("lastName", lastName);
                }

                else {
                    // An update sends only the new URL, the names and reset moderation flags, so
                    // the replaced picture goes back through moderation.
                    photo.put("imageUrl", imageURL);
                    photo.put("isApproved", false);
                    photo.put("hasBeenModerated", false);
                    photo.put("firstName", firstName);
                    photo.put("lastName", lastName);
                }

                // The key matches the path part of imageURL, and PublicRead lets that URL be
                // fetched directly. upload only queues the transfer and returns an observer.
                TransferObserver observer = getTransferManager(mContext).upload(getStoredS3Settings().getBucket(), bucketPath + path + imageName, f, getMetaDataFromFile(f), CannedAccessControlList.PublicRead);
                // The URL is stored as soon as the transfer is queued. The callback therefore
                // receives it when doInBackground returns, without waiting for the listener to
                // report COMPLETED.
                result.setImageURL(imageURL);

                observer.setTransferListener(new TransferListener() {

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Compares the enum's name with "COMPLETED". The listener only writes the
                        // same URL again and logs progress and errors.
                        if (state.toString().equals("COMPLETED")) {
                            result.setImageURL(imageURL);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        Log.d("AWS", "onProgressChanged: " + bytesCurrent);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        Log.d("AWS", "onError: " + ex);
                    }
                });

                // The CMS call runs on the same background thread right after the upload is
                // queued, with the record already pointing at the final image URL.
                if (photoItem == null) {
                    AttCMEApi.getInstance(mContext).addPhoto(photo);
                }

                else {
                    AttCMEApi.getInstance(mContext).updatePhoto(photo, photoItem.getId());
                }
            } catch (AmazonServiceException e ) {
                // AmazonServiceException is a subclass of AmazonClientException, so it must be
                // caught first to stay reachable.
                e.printStackTrace();
                result.setErrorMessage(e.getMessage());
            } catch (AmazonClientException exception) {
                exception.printStackTrace();
                result.setErrorMessage(exception.getMessage());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                result.setErrorMessage(e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
                result.setErrorMessage(e.getMessage());
            } catch (PwException e) {
                e.printStackTrace();
                result.setErrorMessage(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                result.setErrorMessage(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                // toString is used because getMessage can be null for some exceptions, and a null
                // message would make onPostExecute report success.
                result.setErrorMessage(e.toString());
            }
            return result;
        }

    }

    private class S3ProfileImageUploadTask extends S3PutObjectTask {

        @Override
        protected S3TaskResult doInBackground(Bitmap... bitmaps) {

            final Bitmap image = bitmaps[0];
            final S3TaskResult result = new S3TaskResult();

            try {

                File f = getFileFromBitmap(image);

                String userUniqueID = AttStadiumApplication.getInstance().getUserManagementApi().getUniqueID();

                String bucketPath = getBucketPath();
                String path = PROFILE_PICTURE_FOLDER;
                String uniqueID =  userUniqueID.toUpperCase(Locale.getDefault()) + (UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
                final String imageName = uniqueID + ".png";
                final String imageURL = mContext.getString(R.string.image_store_url) + bucketPath + path + imageName;

                // Same key layout as the combined task, but always in the profile picture folder.
                TransferObserver observer = getTransferManager(mContext).upload(getStoredS3Settings().getBucket(), bucketPath + path + imageName, f, getMetaDataFromFile(f), CannedAccessControlList.PublicRead);
                result.setImageURL(imageURL);

                observer.setTransferListener(new TransferListener() {

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        Log.d("AWS", "onStateChanged: " + state);
                        if (state.toString().equals("COMPLETED")) {
                            Log.d("AWS", "done uploading photo: " + imageURL);
                            result.setImageURL(imageURL);
                            Log.d("AWS", "onStateChanged: " + " your result: " + result.getImageURL());
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        Log.d("AWS", "onProgressChanged: " + bytesCurrent);
                        Log.d("AWS", "uploading photo: " + imageURL);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        Log.d("AWS", "onError: " + ex);
                    }
                });

            } catch (AmazonServiceException e ) {
                e.printStackTrace();
                result.setErrorMessage(e.getMessage());
            } catch (AmazonClientException exception) {
                exception.printStackTrace();
                result.setErrorMessage(exception.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                result.setErrorMessage(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                result.setErrorMessage(e.toString());
            }
            return result;
        }

    }

    /**
     * Creates the client on first call with a pool of 5 connections and a 30000 ms (30 s) socket
     * timeout, pointed at the s3_endpoint_url resource. Every later call returns that same
     * instance.
     */
    private static TransferUtility getTransferManager(Context context) {
        if (mTransferManager == null) {

            // getStoredS3Settings is read twice here, parsing the stored JSON each time. If
            // nothing is stored, the keys come from an empty S3Settings.
            BasicAWSCredentials credential = new BasicAWSCredentials(getStoredS3Settings().getAccessKey(), getStoredS3Settings().getSecretKey());
            ClientConfiguration s3Config = new ClientConfiguration();
            s3Config.setMaxConnections(5);
            s3Config.setSocketTimeout(30000);
            AmazonS3 s3Client = new AmazonS3Client(credential, s3Config);
            s3Client.setEndpoint(context.getString(R.string.s3_endpoint_url));
            mTransferManager = new TransferUtility(s3Client, context);
        }

        return mTransferManager;
    }

    /**
     * Never returns null. A missing preference key, a null stored value or JSON that parses to
     * null all produce a new empty S3Settings.
     */
    public static S3Settings getStoredS3Settings() {

        String configJson;
        SharedPreferences config = getPreferences();
        S3Settings settings = null;
        final String key = "s3_setting_preferences";

        if (config.contains(key)) {
            configJson = config.getString(key, null);
            if (configJson != null) {
                Gson gson = new Gson();
                settings = gson.fromJson(configJson, S3Settings.class);
            }
        }

        if (settings == null) {
            settings = new S3Settings();
        }
        return settings;
    }

    private static SharedPreferences getPreferences() {

        // Uses the application instance rather than a caller's context, so it works from static
        // code and background threads.
        SharedPreferences settings = AttStadiumApplication.getInstance().getSharedPreferences("AttStadiumApplicationConfig", Context.MODE_PRIVATE);

        return settings;

    }
}
