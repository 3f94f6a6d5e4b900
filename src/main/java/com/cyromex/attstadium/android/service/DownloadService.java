/*
 * Fetches the AR app config through PwCMEModule, downloads the two target database files that
 * config names, fetches the AR content list, and broadcasts a result code together with that list.
 * AttCMECache holds the config JSON and the content JSON under separate keys, so starts inside the
 * TTL window skip the network for them. The three stages are independent: when one fails, the
 * failure is logged and the next stage still runs. The result code reports only the database
 * download, and RESULT_OK means both files were stored.
 */
package com.cyromex.attstadium.android.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyromex.attstadium.android.io.cme.AttCMECache;
import com.cyromex.attstadium.android.io.cme.models.ARContent;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.cme.PwCMEModule;
import com.dorvofen.core.PwLog;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the AR app config, the Vuforia target database files and the
 * AR content list, then broadcasts the result.
 */
public class DownloadService extends IntentService {

    /**
     * Serves as the log tag and is also passed to IntentService as the name of its worker thread.
     */
    public static final String TAG = DownloadService.class.getSimpleName();

    // The appConfig stage and production environment IDs
    private static final String CME_CONTAINER_ID_STAGE = "53adae0f050c25ea18000043";
    private static final String CME_CONTAINER_ID_PROD = "53adae39050c25ea18000044";
    /**
     * The production IDs are in effect; switching environments means pointing this alias and
     * CME_AR_CONTENT_STRUCTURE_ID at the _STAGE constants.
     */
    private static final String CME_CONTAINER_ID = CME_CONTAINER_ID_PROD;

    // The ar_content stage and production environment IDs
    private static final int CME_AR_CONTENT_STRUCTURE_ID_STAGE = 7274;
    private static final int CME_AR_CONTENT_STRUCTURE_ID_PROD = 7276;
    private static final int CME_AR_CONTENT_STRUCTURE_ID = CME_AR_CONTENT_STRUCTURE_ID_PROD;

    /**
     * Value in milliseconds (10 * 60 * 1000 = 600,000), passed as the TTL to both getCachedResult
     * calls.
     */
    private static final long CACHE_TTL = 10 * 60 * 1000; // 10 minutes
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the cap for the OkHttp response cache under
     * getCacheDir()/ar.
     */
    private static final int RESPONSE_CACHE_MAX_SIZE = 5 * 1024 * 1024; // 5MB
    
    /**
     * Action of the result broadcast; receivers filter on it, then read the RESULT int and the
     * EXTRA_CONTENT_LIST parcelable list.
     */
    public static final String NOTIFICATION = "com.cyromex.attstadium.android.service";
    public static final String RESULT = "result";
    public static final String EXTRA_CONTENT_LIST = "contentList";

    /**
     * Shared between onHandleIntent and downloadTargetDatabaseFiles; only the latter ever sets
     * RESULT_OK.
     */
    private int result = Activity.RESULT_CANCELED;
    public boolean downloadInProgress = false;
    
    public DownloadService() {
        super(TAG);
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset on every intent, so an OK from an earlier run cannot carry into this run's
        // broadcast.
        result = Activity.RESULT_CANCELED;
        AppConfig appConfig = null;
        AttCMECache cmeCache = new AttCMECache(this);
        // Try to get config info
        try {
            
            // Config cache key is "ar_" followed by the container ID.
            final String cacheKey = "ar_" + CME_CONTAINER_ID;
            
            String cachedConfigResult = cmeCache.getCachedResult(cacheKey, CACHE_TTL);
            // A null result means no usable cached entry, so the config is fetched and then
            // cached.
            if (cachedConfigResult == null) {
            
                JSONObject config = PwCMEModule.getContent(this, CME_CONTAINER_ID, null);
                // Only the data.config sub-object is kept; if either key is missing, the call
                // chain throws, the catch below logs it, appConfig stays null and the database
                // download is skipped.
                cachedConfigResult = config.optJSONObject("data").optJSONObject("config").toString();
                if (cachedConfigResult != null) {
                    cmeCache.cacheResult(cacheKey, cachedConfigResult);
                }
            }
            Gson gson = new Gson();
            appConfig = gson.fromJson(cachedConfigResult, AppConfig.class);
            
        } catch (Exception e) {
            Log.e(TAG, "Error fetching config", e);
        }

        // Try to get new databases
        if (appConfig != null) {
            try {
                // A null URL in the config makes downloadTargetDatabaseFiles do nothing and leaves
                // the result as RESULT_CANCELED.
                downloadTargetDatabaseFiles(appConfig.getDatURL(), appConfig.getXmlURL());
                
            } catch (DownloadServiceException e) {
                e.printStackTrace();
                Log.e(TAG, "Error fetching config", e);
            }
        }

        // Try to get AR Content List
        ArrayList<ARContent> arContentList = null;
        try {
            Gson gson = new Gson();

            // The structure ID is appended as decimal text (for example ...7276), which keeps this
            // key distinct from the config key.
            final String cacheKey = "ar_" + CME_CONTAINER_ID + CME_AR_CONTENT_STRUCTURE_ID;

            String cachedContentsResult = cmeCache.getCachedResult(cacheKey, CACHE_TTL);
            if (cachedContentsResult == null) {
                JSONArray contents = PwCMEModule.getContents(this, 
                        CME_CONTAINER_ID,
                        CME_AR_CONTENT_STRUCTURE_ID, 
                        null, 
                        100,
                        0).getContents(); 
                cachedContentsResult = contents.toString();
                if (cachedContentsResult != null) {
                    cmeCache.cacheResult(cacheKey, cachedContentsResult);
                }
            }

            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ARContent elements; Gson creates an ArrayList for a List type, which the ArrayList
            // assignment relies on.
            TypeToken<List<ARContent>> token = new TypeToken<List<ARContent>>() {};
            arContentList = gson.fromJson(cachedContentsResult, token.getType());
            PwLog.d(TAG, "arContent size = "
                    + (arContentList != null ? arContentList.size() : 0) + " : "
                    + arContentList.toString());
        } catch (Exception e) {
            PwLog.e(TAG, "Error fetching config", e);
        }
        // The list is null when fetching or parsing failed before it was assigned.
        broadcastResult(result, arContentList);
    }

    /**
     * Downloads the .dat file first, then the .xml file; if the .dat download throws, the .xml
     * download never starts and the result stays RESULT_CANCELED.
     */
    private void downloadTargetDatabaseFiles(String urlDatabase, String urlDatabaseConfig) throws DownloadServiceException {
        if (urlDatabase != null && urlDatabaseConfig != null) {
            downloadAndStoreFile(urlDatabase, TargetDbConfig.getStorageDir(this), TargetDbConfig.FILENAME_DAT);
            downloadAndStoreFile(urlDatabaseConfig, TargetDbConfig.getStorageDir(this), TargetDbConfig.FILENAME_XML);
            result = Activity.RESULT_OK;
        }
    }

    private void downloadAndStoreFile(String urlPath, File cacheDir, String filename) throws DownloadServiceException {
        
        InputStream is = null;
        FileOutputStream os = null;
        
        File targetDbFile = new File(cacheDir, filename);
        // The temporary name is the target name plus ".tmp", in the same directory, so the rename
        // stays within one directory.
        File tmpDbFile = new File(cacheDir, filename + ".tmp");
        HttpResponseCache responseCache = null;
        // The download is written to a temporary file first. The old file is only replaced once
        // the download has completed, so a failed download keeps the previous file.

        try {
            os = new FileOutputStream(tmpDbFile.getPath());

            OkHttpClient client = new OkHttpClient();
            File httpCacheDirectory = new File(this.getCacheDir(), "ar");
            // A fresh response cache is opened for each file and closed in the finally block.
            responseCache = new HttpResponseCache(httpCacheDirectory, RESPONSE_CACHE_MAX_SIZE);
            client.setResponseCache(responseCache);

            URL url = new URL(urlPath);
            HttpURLConnection connection = client.open(url);
            is = connection.getInputStream();

            byte data[] = new byte[1024];
            int count;
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
            // stops only at the end.
            while ((count = is.read(data)) > 0) {
                os.write(data, 0, count);
            }
            // Closing here flushes every byte to the temp file before the rename; the second close
            // in finally then has no effect.
            os.close();
            // The old file is deleted first because File.renameTo can fail when the destination
            // already exists.
            if (targetDbFile.exists()) targetDbFile.delete();
            if (!tmpDbFile.renameTo(targetDbFile)) {
                throw new IOException("Could not rename " + tmpDbFile.getPath());
            }
        } catch (Exception ex) {
            // Every failure, including the rename failure, is wrapped in one checked type; the
            // temp file stays behind and the existing target is not touched.
            throw new DownloadServiceException(ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (responseCache != null) {
                try {
                    responseCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void broadcastResult(int resultCode, ArrayList<ARContent> contentList) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, resultCode);
        // A null contentList is still put into the intent, so receivers must handle a missing
        // list.
        intent.putParcelableArrayListExtra(EXTRA_CONTENT_LIST, contentList);
        sendBroadcast(intent);
    }

    /**
     * File names and storage location of the Vuforia target database files
     */
    public static class TargetDbConfig {
        public static final String FILENAME = "vuforia_target_db";
        public static final String FILENAME_DAT = FILENAME + ".dat";
        public static final String FILENAME_XML = FILENAME + ".xml";

        public static File getStorageDir(Context context) {
            // getExternalFilesDir returns null when shared storage is unavailable, and File(null,
            // name) then resolves the name relative to the process directory.
            return context.getExternalFilesDir(null);
        }

        /**
         * Gives the path of the .xml file; its .dat partner is stored in the same directory under
         * the same base name.
         */
        public static String getDatasetPath(Context context) {
            File datasetFile = new File(getStorageDir(context), FILENAME_XML);
            return datasetFile.getPath();
        }
    }
}
