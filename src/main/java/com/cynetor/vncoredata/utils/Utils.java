package com.cynetor.vncoredata.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.cynetor.vncoredata.data.http.Http;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * <p>Compare</p>
     * <ol>
     * <li>Null-safe comparison helpers returning 1, -1 or 0.</li>
     * </ol>
     */
    public static class Compare {

        /**
         * <ol> 
         * <li>a "true" and b "false" returns 1</li> 
         * <li>a "false" and b "true" returns -1</li> 
         * <li>Equal values return 0</li> 
         * </ol> 
         * @param a 
         * @param b 
         * @return 1, -1 or 0 
         */ 
        public static int compare (boolean a, boolean b) { 
            return (b == a ? 0 : (a ? 1 : -1)); 
        } 
        
        public static int compare (int a, int b) {
            return (b == a ? 0 : (a > b ? 1 : -1));
        }

        public static int compare (String a, String b) {
            int i = 0;
            if (null != a && null != b) {
                i = a.compareTo(b);
            } else if (null == a) {
                i = (null != b ? -1 : 0);
            } else if (null == b) {
                i = 1;
            }

            return i;
        }

        public static int compare (ArrayList<String> a, ArrayList<String> b) {
            int i = 0;
            if (null != a && null != b) {
                Iterator<String> ai = a.iterator();
                Iterator<String> bi = b.iterator();
                while (0 == i && ai.hasNext() && bi.hasNext()) {
                    i = compare(ai.next(), bi.next());
                }

                if (0 == i) {
                    i = compare(ai.hasNext(), bi.hasNext());
                }
            } else if (null == a) {
                i = (null != b ? -1 : 0);
            } else if (null == b) {
                i = 1;
            }

            return i;
        }
    }
    
    /**
     * AES/CBC helpers. The key is the MD5 digest of the shared value
     * followed by a newline; the IV is prepended to the cipher text and
     * the result is Base64 encoded.
     *
     */
    public static class Crypto {
        
        private static final String m_Value = "YOUR_CRYPTO_KEY";
        
        public static byte[] decrypt(String value) {
          byte[] response = null;
          final String key = String.format("%s\n", m_Value);
          try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            byte[] byte_key    = digest.digest();
            Cipher cipher      = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] data        = Base64.decode(value, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(byte_key, "AES"), new IvParameterSpec(data,0,16));
            response           = cipher.doFinal(data, 16, data.length-16);
          } catch (Exception e) {
            e.printStackTrace();
          }
          return (response);
        }
    
        public static byte[] encrypt(String value){
          byte[] response = null;
          final String key = String.format("%s\n", m_Value);
          try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            byte[] byte_key = digest.digest();
            byte[] byte_iv        = new byte[cipher.getBlockSize()];
            new SecureRandom().nextBytes(byte_iv);
            byte[] input    = value.getBytes("UTF-8");
            byte[] output         = new byte[input.length+byte_iv.length*2];
            System.arraycopy(byte_iv, 0, output, 0, byte_iv.length);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(byte_key, "AES"), new IvParameterSpec(byte_iv));
            final int size        = cipher.doFinal(input, 0, input.length, output, byte_iv.length);
            response              = Base64.encode(output, 0, size+byte_iv.length, Base64.DEFAULT);
          } catch (Exception e) {
            e.printStackTrace();
          }
          return(response);
        }
      }

    /**
     * <h1>JSON</h1>
     * 
     * <p>Here is where we collect helper functions to work with our JSON information.</p>
     */
    public static class JSON {
    	
        /**
         * <p>Extract a string from the JSONObject...</p>
         * 
         * @param data
         * @param fieldName
         * @param defaultValue
         * @return
         */
        public static String optString(JSONObject data, String fieldName, String defaultValue) {
            return ((null == data || data.isNull(fieldName)) ? defaultValue : data.optString(fieldName, defaultValue));
        }

        public static String optStringTrimmed(JSONObject data, String fieldName, String defaultValue) {
            String s = (data.isNull(fieldName) ? defaultValue : data.optString(fieldName, defaultValue));

            return (null != s ? s.trim() : s);
        }

        public static float optFloat(JSONObject data, String fieldName, float defaultValue) {
            float fltValue = defaultValue;
        	try {
                fltValue = (float) data.optDouble(fieldName, (double) defaultValue);
            } catch (Exception e) {
                // No operation...
            }

            return fltValue;
        }
        
        public static double optDouble(JSONObject data, String fieldName, double defaultValue) {
			return data.optDouble(fieldName, defaultValue);
		}

        public static int optInt(JSONObject data, String fieldName, int defaultValue) {
			return data.optInt(fieldName, defaultValue);
		}
        
        public static long optLong(JSONObject data, String fieldName, long defaultValue) {
			return data.optLong(fieldName, defaultValue);
		}
        
        public static boolean optBoolean(JSONObject data, String fieldName, boolean defaultValue) {
			return data.optBoolean(fieldName, defaultValue);
		}
        
        /**
         * <p>Extract an ISO format date from the JSONObject...</p>
         * 
         * @param data
         * @param fieldName
         * @param defaultValue
         * @return
         */
        public static Date optIsoDate(JSONObject data, String fieldName, Date defaultValue) {
            Date date = null;
            String dateString = optString(data, fieldName, null);

            if (null != dateString) {
                try {
                    DateParse dateParse = new DateParse(dateString);
                    date = dateParse.getTime();
                } catch (Exception e) {
                    date = defaultValue;
                }
            } else {
                date = defaultValue;
            }

            return date;
        }
        
        /**
         * <p>Extract a Unix date from the JSONObject...</p>
         * 
         * @param data
         * @param fieldName
         * @param date
         * @return
         */
        public static Date optUnixDate(JSONObject data, String fieldName, Date date) {
            long dateTime = optLong(data, fieldName, 0);

            // NOTE: Convert the date value from seconds to milliseconds.
            
            return (0 < dateTime ? new Date(1000 * dateTime) : date);
        }
        
        /**
         * <p>Get the timezone from the JSONObject</p>
         * 
         * @param data
         * @param fieldName
         * @param defaultValue
         * @return
         */
        public static TimeZone optTimeZone(JSONObject data, String fieldName, TimeZone defaultValue) {
            TimeZone timeZone = defaultValue;
            String timeZoneString = optString(data, fieldName, null);
            
            if (null != timeZoneString) {
                try {
                    timeZone = TimeZone.getTimeZone(timeZoneString);
                } catch (Exception e) {
                    timeZone = defaultValue;
                }
            } else {
                timeZone = defaultValue;
            }
            
            return timeZone;
        }
        
        /**
         * <p>Check to see if the string is actually a hexadecimal value...</p>
         * 
         * @param str
         * @return
         */
        private static boolean isHexString(String str) {
            if (null != str) {
                final int len = str.length();
                for (int i = 0; i < len; ++i) {
                    if (0 > Character.digit(str.charAt(i), 0x10)) {
                        return false;
                    }
                }
            }
            return true;
        }
        
        public static int optHtmlColor(JSONObject data, String fieldName, int defaultValue) {
            int color = defaultValue;
            String colorString = optString(data, fieldName, null);
            if (isHexString(colorString)) { 
                if (Str.isNotEmpty(colorString)) {
                    colorString = new String("#").concat(colorString);
                } else {
                    colorString = new String("#");
                }
            }
            
            if (null != colorString) {
                try {
                    color = Color.parseColor(colorString);
                } catch (Exception e) {
                    color = defaultValue;
                }
            } else {
                color = defaultValue;
            }
            
            return color;
        }
        
        /**
         * <p>Extract a hex color from the JSONObject...</p>
         * 
         * @param data
         * @param fieldName
         * @param defaultValue
         * @return
         */
        public static int optHexColor (JSONObject data, String fieldName, int defaultValue) {
            int color = defaultValue;
            String colorString = optString(data, fieldName, null);
            
            if (null != colorString) {
                try {
                    color = Color.parseColor(new String("#").concat(colorString));
                } catch (Exception e) {
                    color = defaultValue;
                }
            } else {
                color = defaultValue;
            }
            
            return color;
        }
        
        /**
         * <p>Provide a function that can return the string equivalent of the JSON value...</p>
         * 
         * @param value
         * @return
         */
        public static String toString(Object value, String fallback) {
            if (null != value && value != JSONObject.NULL) {
                if (value instanceof String) {
                    String str = (String) value;
                    if (!str.toLowerCase().equals("null")) {
                        fallback = str;
                    }
                } else {
                    fallback = value.toString();
                }
            }
            
            return fallback;
        }
        
        public static String toString(Object value) {
            return toString(value, null);
        }

        /**
         * <p>Extract a String list from the JSONObject...</p>
         * 
         * @param data
         * @param fieldName
         * @param defaultValue
         * @return
         */
        public static ArrayList<String> optStringList(JSONObject data, String fieldName, ArrayList<String> defaultValue) {
            ArrayList<String> list = defaultValue;
            
            if (null != data && null != fieldName && !data.isNull(fieldName)) {
                JSONArray entries = null;
                
                try {
                    Object value = data.opt(fieldName);
                    if (null != value && value != JSONObject.NULL && value instanceof JSONArray) {
                        entries = (JSONArray) value;
                    }

                    if (null != entries) {
                        list = new ArrayList<String>();
                        
                        for (int index = 0; index < entries.length(); ++index) {
                            String entry = toString(entries.opt(index));
                            if (null != entry && 0 < entry.length()) {
                                list.add(entry);
                            }
                        }
                    }
                } catch (Exception e) {
                    // No operation...
                }
            }
           
            return list;
        }

        /**
         * @param data      The JSONObject from which to get the fields
         * 
         * @param fieldName The name of the list object
         * 
         * @return          A HashMap object representing a list of Strings
         */
        public static Map<String, Object> optMap(JSONObject data, String fieldName) {
            Map<String,Object> result = new HashMap<String,Object>();
            if (null != data) {
                try {
                    JSONObject itemsData = data.optJSONObject(fieldName);
                    if (itemsData != null){
                        JSONArray names = itemsData.names();
                        if (names != null) {
                            for (int i = 0; i < names.length(); i++) {
                                String name = (String) names.get(i);
                                Object dataItem = itemsData.get(name);
                                result.put(name, dataItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * @param data  The JSONObject
         * 
         * @return      The map representing the JSONObject
         */
        public static Map<String,Object> convertToMap(boolean recursive, String prefix, JSONObject data) {
            HashMap<String,Object> result = new HashMap<String,Object>();
            String key;
            Object value;
            HashMap jsonData;
            
            if (null != data) {
                try {
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        key = keys.next();
                        value = data.get(key);
                        if (!TextUtils.isEmpty(prefix)) {
                            key = prefix + "." + key;
                        }
                        
                        if (recursive) {
                            if (value instanceof JSONObject) {
                                jsonData = getNonJsonValue(result, key, value);
                                if (null != jsonData) {
                                    result.putAll(jsonData);
                                }
                            } else if (value instanceof JSONArray) {

                            }
                        }

                        result.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            return result;
        }

        private static HashMap getNonJsonValue(HashMap currentResult, String key, Object value) {

            if (currentResult == null) {
                currentResult = new HashMap();
            }

            if (value instanceof JSONObject){
                JSONObject jsonValue = (JSONObject) value;
                try {
                    Iterator<String> keys = jsonValue.keys();
                    while (keys.hasNext()){
                        String eachKey = keys.next();
                        Object eachValue = jsonValue.get(eachKey);
                        currentResult = getNonJsonValue(currentResult, key + "." + eachKey, eachValue);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                currentResult.put(key, value);
            }

            return currentResult;
        }

        /**
         * @param prefix    An prefix without point
         * @param data      The JSONObject to convert to map
         * @return          The Map with the object
         */
        public static Map<String,Object> convertToMap(String prefix, JSONObject data) {
            return convertToMap(false, prefix, data);
        }

        /**
         * @param data      The JSONObject from which to get the fields
         * 
         * @param fieldName The name of the list object
         * 
         * @return          A Set object representing a list of Strings
         */
        public static Set<String> optSet(JSONObject data, String fieldName, Set<String> defaultSet) {
            Set<String> result = defaultSet;
            try {
                JSONArray names = data.optJSONArray(fieldName);
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        String name = (String) names.get(i);
                        result.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * @param data    The JSONObject from which to get the fields
         * @return        A List object representing a list of Strings
         */
        public static List<String> optList(JSONArray data) {
            List<String> resultList = new ArrayList<String>();
            try {
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        String name = (String) data.get(i);
                        resultList.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }

        public static List<Map<String,Object>> convertToList(JSONArray data){
            return convertToList(false, null, data);
        }

        public static List<Map<String,Object>> convertToList(boolean recursively, String preffix, JSONArray data) {
            List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    try {
                        Object each = data.get(i);
                        if (each instanceof JSONObject) {
                           resultList.add(convertToMap(recursively, preffix, (JSONObject) each));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return resultList;
        }

        /**
         * @param data    The array of the Strings separated by @separator
         * @return A List of strings
         */
        public static List<String> optList(String data, String separator) {
            List<String> resultList = new ArrayList<String>();
            try {
                if (data != null) {
                    String[] dataArr = data.split(separator);
                    for (int i = 0; i < dataArr.length; i++) {
                        String current = dataArr[i];
                        resultList.add(current);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }

        /**
         *
         * @param data      The JSONArray from which to get the fields
         *  @param fallBack value used in place of null entries
         * @return          A List object representing a list of JSONObject
         */
        public static List<JSONObject> optList(JSONArray data, JSONObject fallBack) {
            List<JSONObject> resultList = new ArrayList<JSONObject>();
            try {

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if ( null == object ){
                        object = fallBack;
                    }
                    resultList.add(object);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }

        /**
         * <p>Extract a URL from the JSONObject</p>
         * <p>
         *   NOTE: we ensure that the URL string ends with a slash if it is provided.
         * </p>
         * @param data
         * @param fieldName
         * @param defaultValue
         * @return
         */
        public static String optUrl(JSONObject data, String fieldName, String defaultValue) {
            String url = optString(data, fieldName, defaultValue);

            if (null != url && !url.endsWith("/")) {
                url += "/";
            }

            return url;
        }

        /**
         * <p>Load a file from our resource folder...</p>
         * 
         * @param ctx
         * @param resId
         * @return
         */
        public static Object loadFromResource(Context ctx, int resId) {
            Object contentData = null;
            try {
				InputStream inputStream = ctx.getResources().openRawResource(resId);
				contentData = Stream.convertToJSON(inputStream);
				inputStream.close();
            } catch (Exception e) {
                // No operation...
            }
            return contentData;
        }
        
        /**
         * <p>Load a file from our asset folder...</p>
         * 
         * @param ctx
         * @param fileName
         * @return
         */
        public static Object loadFromAssets(Context ctx, String fileName) {
            Object contentData = null;
            try {
            	AssetManager assetmanager = ctx.getAssets();
            	InputStream inputStream = assetmanager.open(fileName);
            	contentData = Stream.convertToJSON(inputStream);
            	inputStream.close();
            } catch (Exception e) {
                // No operation...
            }
            return contentData;
        }
        
        /**
         * <p>Get the error message from JSON...</p>
         * 
         * @param errorJson
         * @return
         */
        public static String getErrorMessage(JSONObject errorJson) {
            return (null != errorJson ? errorJson.optString("error_message", null) : null);
        }
        
        /**
         * <p>Determine the error category for the JSON error buffer...</p>
         * 
         * @param errorJson
         * @return
         */
        public static String getErrorCategory(JSONObject errorJson) {
            String[] errorCategories = getErrorCategories(errorJson);
            return (null != errorCategories && 0 < errorCategories.length ? errorCategories[0] : null);
        }
        
        /**
         * <p>Determine the error categories for the JSON error buffer...</p>
         * 
         * @param errorJson
         * @return
         */
        public static String[] getErrorCategories(JSONObject errorJson) {
            String[] errorCategories = null;
            
            if (null != errorJson) {
                ArrayList<String> errorCategoryList = JSON.optStringList(errorJson, "error_categories", null);

                if (null != errorCategoryList) {
                    errorCategories = errorCategoryList.toArray(new String[0]);
                }
            }
            
            return errorCategories;
        }

        
        /**
         * <p>Check to see if a double might not be JSON friendly...</p>
         * 
         * @param doubleValue
         * @return
         */
        public static boolean isNotJsonFriendly(double doubleValue) {
            return Double.isNaN(doubleValue) || Double.isInfinite(doubleValue);
        }

        /**
         * <p>Check to see if a float might not be JSON friendly...</p>
         * 
         * @param floatValue
         * @return
         */
        public static boolean isNotJsonFriendly(float floatValue) {
            return Float.isNaN(floatValue) || Float.isInfinite(floatValue);
        }

        /**
         * <p>Get a parsed errors response...</p>
         * 
         * @param errorResponse
         * @return
         */
        private static JSONObject getErrorsFromResponse(JSONObject errorResponse) {
            return (null != errorResponse ? errorResponse.optJSONObject("errors") : null);
        }

        /**
         * <p>Merge a JSONObject into another</p>
         * 
         * @param jsonObject1
         * @param jsonObject2
         * @return
         */
        public static JSONObject merge(JSONObject jsonObject1, JSONObject jsonObject2) {
            JSONObject ret;

            if (null == jsonObject1) {
                ret = shallowCopy(jsonObject2);
            } else {
                ret = shallowCopy(jsonObject1);

                if (null != jsonObject2) {

                    Iterator<?> iterator;

                    try {
                        iterator = jsonObject2.keys();


                        while( iterator.hasNext() ) {
                            final String key = (String) iterator.next();
                            Object o = jsonObject2.opt(key);
                            final Boolean alreadyExists = ret.has(key);
                            final Object value1 = ret.opt(key);
                            if (alreadyExists && value1.getClass().equals(o.getClass())) {
                                if (value1 instanceof JSONObject) {
                                    o = merge((JSONObject)value1,(JSONObject)o);
                                }
                            }
                            ret.put(key, o );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }

            return ret;
        }


        /**
         * Get the value for a key in a path
         *
         * @param source           object that is a JSONObject or
         *                         map and that will be used as base
         * @param keyPath          path with the chain of keys separate
         *                         with dots e.g: user.name.normalized
         * @return The value found, or null
         */
        public static Object getValueFrom(final Object source, final String keyPath) {
            Object o = null;
            if (source != null && !Str.isEmpty(keyPath)) {
                final String current;
                if (keyPath.contains(".")) {
                    current = keyPath.substring(0, keyPath.indexOf("."));
                } else {
                    current = keyPath;
                }
                final String remainder;
                if (keyPath.contains(".")) {
                    int beginCut = keyPath.indexOf(".") + ".".length();
                    remainder = keyPath.substring(beginCut, keyPath.length());
                } else {
                    remainder = null;
                }
                if (source instanceof JSONObject) {
                    final JSONObject jsonSource = (JSONObject) source;
                    o = jsonSource.opt(current);
                } else if (source instanceof Map) {
                    final Map mapSource = (Map) source;
                    o = mapSource.get(current);
                }
                if (Str.isNotEmpty(remainder)) {
                    o = getValueFrom(o, remainder);
                }
            }
            return o;
        }

        private static JSONObject shallowCopy(JSONObject original) {
            JSONObject copy = null;
            if (null != original) {
                copy = new JSONObject();
                Iterator<?> iterator = original.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = original.opt(key);
                    try {
                        copy.put(key,value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return copy;
        }


    }
    
    /**
     * <p>Geometry</p>
     * 
     * <ol>
     *     <li>Implemented scale operations to work on width/height pairs.</li>
     * </ol>
     */
    public static class Geometry {
        
        /**
         * <p>Scale the input size to fit the bounding size...</p>
         * 
         * @param sizeIn
         * @param sizeBound
         * @return 
         */
        public static Size scaleToFit (Size sizeIn, Size sizeBound) {
            return scaleToFit (sizeIn.getWidth(), sizeIn.getHeight(), sizeBound.getWidth(), sizeBound.getHeight());
        }
        
        /**
         * @param inputWidth 
         * @param inputHeight 
         * @param boundWidth 
         * @param boundHeight 
         * @return 
         */
        public static Size scaleToFit (int inputWidth, int inputHeight, int boundWidth, int boundHeight) {
            double dW = 0.0;
            double dH = 0.0;
            int fitWidth = boundWidth;
            int fitHeight = boundHeight;

            //
            // NOTE: Determine the bounding box proportionality values.
            //
            
            if (0 < boundWidth) {
                dW = (double) inputWidth / (double) boundWidth;
            }

            if (0 < boundHeight) {
                dH = (double) inputHeight / (double) boundHeight;
            }
            
            if (dW < dH) {
                
                // NOTE: The image will be scaled down to match the height of the bounding box.
                
                if (0 < inputHeight) {
                    fitWidth = (int) Math.ceil((double) (inputWidth * boundHeight) / (double) inputHeight);
                } else {
                    fitWidth = boundWidth;
                }
                
            } else if (dH < dW) {
                
                // NOTE: The image will be scaled to match the width of the bounding box.
                
                if (0 < inputWidth) {
                    fitHeight = (int)Math.ceil((double) (inputHeight * boundWidth) / (double) inputWidth);
                } else {
                    fitHeight = boundHeight;
                }
                
            }
            
            return (new Size(fitWidth, fitHeight));
        }
        
        /**
         * <p>Scale to fit the bounding box.</p>
         * 
         * <p>
         *   Only shrink the width/height to match the bounding box if needed.
         * </p>
         * 
         * @param sizeIn
         * @param sizeBound
         * @return
         */
        public static Size shrinkToFit (Size sizeIn, Size sizeBound) {
            return shrinkToFit (sizeIn.getWidth() , sizeIn.getHeight(), sizeBound.getWidth(), sizeBound.getHeight());
        }
        
        /**
         * <p>Shrink to fit...</p>
         * 
         * @param inputWidth
         * @param inputHeight
         * @param boundWidth
         * @param boundHeight
         * @return
         */
        public static Size shrinkToFit (int inputWidth, int inputHeight, int boundWidth, int boundHeight) {
            return (boundWidth >= inputWidth && boundHeight >= inputHeight ? (new Size(inputWidth, inputHeight)) : scaleToFit(inputWidth, inputHeight, boundWidth, boundHeight));
        }
        
        /**
         * <p>Container for width/height pairs...</p>
         * 
         */
        public static class Size {
            
            public int m_Width;
            public int m_Height;
            
            // --------------------------------------------------------------
            // Constructors...
            // --------------------------------------------------------------
            
            public Size () {
                m_Width = 0;
                m_Height = 0;
            }
            
            public Size (int width, int height) {
                m_Width = width;
                m_Height = height;
            }
            
            public Size (Size size) {
                m_Width = size.getWidth();
                m_Height = size.getHeight();
            }
            
            // --------------------------------------------------------------
            // Attributes...
            // --------------------------------------------------------------
            
            public int getWidth() {
                return m_Width;
            }
            public void setWidth(int width) {
                m_Width = width;
            }
            public int getHeight() {
                return m_Height;
            }
            public void setHeight(int height) {
                m_Height = height;
            }
            
            
        }

        
    }
    
    /**
     * <h1>DateTime</h1>
     * 
     * <p>These methods handle date/time sorts of operations.</p>
     * 
     */
    @SuppressLint("SimpleDateFormat")
    public static class DateTime {
        
        public static final String DATE_FORMAT = "M.d.yy";
        public static final String DATE_FORMAT_2 = "yyyy-MM-dd";
        public static final String DATE_FORMAT_3 = "MM/dd/yy";
        public static final String TIME_FORMAT = "hh:mm a";
        
        public static boolean isSameDay(Date date1, Date date2){
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1);
            cal2.setTime(date2);

            return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
        }

        public static boolean isEqual(Date date1, Date date2){
            return (date1 != null && date2 != null && date1.equals(date2)) || (date1 == null && date2 == null);
        }

        public static int compare(Date date1, Date date2){
            return date1 != null ? date2 != null ? date1.compareTo(date2) : 1 : date2 != null ? -1 : 0;
        }

        public static boolean isFutureDate (Date date){
            Date today = new Date();
            int comparesValue = compare(date, today); 
            return date != null && comparesValue > 0;
        }

        public static Date parseDate(String inpDate, String formatStr) {
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            Date date = null;
            try {
                date = format.parse(inpDate);
            } catch (Exception e) {
                // No operation...
            }
            return date;
        }
        
        public static Date parseDate(String inpDate, String formatStr, String timeZone) {
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date date = null;
            try {
                date = format.parse(inpDate);
            } catch (Exception e) {
                // No operation...
            }
            return date;
        }
        
        public static Date midnightDate() {
            return midnightDate(new Date());
        }
        
        public static Date midnightDate(Date date) {
            GregorianCalendar dateCalendar = new GregorianCalendar();
            dateCalendar.setTime(date);
            GregorianCalendar midnightCalendar = new GregorianCalendar(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH));
            return midnightCalendar.getTime();
        }

        /**
         * <p>Parses a time string and returns the corresponding time value in milliseconds.</p>
         * 
         * <p>We assume that the string should only have hours and minutes values.</p>
         * 
         * @param value is a time string, like 12:34 PM
         * @return a value in milliseconds, or 0 if parse failed.
         */
        public static long getTimeFromString(String value) {
            long timeMillis = 0;
            if (null == value) {
                return timeMillis;
            }
            
            try {
                // NOTE: Expect either "HH:MM" or "HH:MM (PM|AM)" string.
                String[] values = value.split("\\:| ");
                if (values.length > 1 && values.length <= 3) {
                    int hour = Integer.parseInt(values[0]);
                    int min = Integer.parseInt(values[1]);
                    if (values.length == 3) {
                        String abbreviation = values[2];
                        Pattern pm = Pattern.compile(Pattern.quote(abbreviation), Pattern.CASE_INSENSITIVE);
                        Matcher m = pm.matcher("PM");
                        boolean ispm = m.find();
                        if (ispm && hour != 12) {
                            hour += 12;
                        } else if (!ispm && hour == 12) {
                            hour = 0;
                        }
                    }
                    
                    timeMillis = (60 * hour + min) * 60 * 1000;
                }
            } catch (Exception e) {
                // No ops...
            }
            
            return timeMillis;
        }
        
        /**
         * <p>To add an amount of milliseconds to input date</p>
         *
         * @param date input date
         * @param amount milliseconsd count
         * @return calculated Date with milliseconds added to input date
         */
        public static Date addMillisToDate(Date date, int amount) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.MILLISECOND, amount);
            return c.getTime();
        }

        public static String getWalkMins (long milliseconds) {
            int minutes = (int)Math.ceil(((double) milliseconds / 60000.0));
            return (minutes <= 60 && 0 != minutes ? String.format("%d", Math.max(minutes, 1)) : null);
        }
        
        /**
         * <p>Get the formatted date or date string...</p>
         * 
         * @param date
         * @param format
         * @return
         */
        public static String getFormatedDate(Date date, String format) {
            return getFormatedDate(date, format, null);
        }

        public static String getFormatedTime(Date date) {
            return getFormatedDate(date, TIME_FORMAT);
        }
        
        public static String getFormatedTime(Date date, String format) {
            return getFormatedDate(date, format);
        }
        
        public static String getFormatedDate(Date date, String format, String timezone) {
            String s = null;

            if (null != date && !Str.isEmpty(format)) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    if (null != timezone) {
                        sdf.setTimeZone(TimeZone.getTimeZone(timezone));
                    }
                    s = sdf.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    s = "";
                }
            }
            
            return s;
        }
        
        /**
         * Supported date format
         * @param date input date
         * @return formated date
         */
        public static String getFormatedDate(Date date) {
          return getFormatedDate(date, DATE_FORMAT);
        }

        public static Date getCurrentDateFromTime(String timeValue) {

            int hours = getHoursFromTime(timeValue);
            int minutes= getMinutesFromTime(timeValue);

            Calendar dateTime = Calendar.getInstance();
            if (hours >= 0 && hours <= 24) {
                dateTime.set(Calendar.HOUR_OF_DAY, hours);
            }
            if (minutes >= 0 && minutes <= 59) {
                dateTime.set(Calendar.MINUTE, minutes);
                dateTime.set(Calendar.SECOND, 0);
                dateTime.set(Calendar.MILLISECOND, 0);
            }

            return dateTime.getTime();

        }

        public static int getHoursFromTime(String timeValue) {
            String[] values = getTimeValues(timeValue);
            int hours = -1;
            if (null != values && values.length == 2) {
                try {
                    hours = Integer.parseInt(values[0]);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            return hours;
        }

        public static int getMinutesFromTime (String timeValue) {
            String[] values = getTimeValues(timeValue);
            int minutes = -1;
            if (null != values && values.length == 2) {
                try {
                    minutes = Integer.parseInt(values[1]);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            return minutes;
        }

        public static String [] getTimeValues(String timeValue) {
            return (Str.isEmpty(timeValue) ? null : timeValue.split(":"));
        }

    }
    
    /**
     * <h1>DateParse</h1>
     * 
     * <p>This handles the date/time parsing</p>
     * 
     */
    public static class DateParse {
        
        private String m_Value;
        private int m_Offset;
        private final int[] m_Fields = 
        {
            java.util.Calendar.YEAR, 
            java.util.Calendar.MONTH, 
            java.util.Calendar.DAY_OF_MONTH, 
            java.util.Calendar.HOUR_OF_DAY, 
            java.util.Calendar.MINUTE, 
            java.util.Calendar.SECOND
        };

        private Calendar m_Calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        
        /*
         * <p>Constructor</p>
         * 
         */
        public DateParse () {
            // No ops...
        }
        
        public DateParse (String value) {
            this();
            parse(value);
        }
        
        /**
         * <p>This is where the parsing magic happens...</p>
         * 
         * @param value
         * @return
         */
        public DateParse parse (String value) {
            m_Value = value;
            parseFields();
            parseTimeZone();
            
            return this;
        }
        
        private int next() {
            int value = -1;
            while (m_Offset < m_Value.length()) {
                int charValue = m_Value.charAt(m_Offset);
                if (charValue < '0' || charValue > '9') {
                    if (value >= 0) break;
                    m_Offset++;
                } else {
                    if (value < 0) {
                        value = charValue - '0';
                    } else {
                        value *= 10;
                        value += charValue - '0';
                    }
                    m_Offset++;
                }
            }
            return value;
        }
        
        private void parseFields(){
            m_Calendar.clear();
            m_Offset = 0;
            for (int index = 0; index < m_Fields.length; index++) {
                int field = next();
                if (field >= 0) {
                    int calendarField = m_Fields[index];
                    if (calendarField == Calendar.MONTH) {
                        field--;
                    }
                    m_Calendar.set(calendarField, field);
                }
            }
        }
        
        private void parseTimeZone(){
            boolean foundUT = false;
            if (m_Offset < m_Value.length() && m_Value.charAt(m_Offset) == '.') {
                do {
                    m_Offset++;
                } while (m_Offset < m_Value.length() && Character.isDigit(m_Value.charAt(m_Offset)));
            }
            boolean foundGMT = m_Offset < m_Value.length() && m_Value.charAt(m_Offset) == 'Z';
            if(foundGMT) {
                m_Offset++;
            }
            foundUT = m_Value.regionMatches(m_Offset, "UT", 0, 2);
            if(foundUT) {
                m_Offset += 2;
            }else{
                foundUT = m_Value.regionMatches(m_Offset, "GMT", 0, 3);
                if(foundUT) {
                    m_Offset += 3;
                }
            }
            
            if (m_Offset < m_Value.length()) {
                char sign = m_Value.charAt(m_Offset);
                if(sign == '+' || sign == '-'){
                    m_Offset++;
                    int hour = next();
                    int milliSecondOffset = hour * 60 * 60 * 1000;
                    if (m_Offset < m_Value.length() && m_Value.charAt(m_Offset) == ':') {
                        int minute = next();
                        if(minute >= 0){
                            milliSecondOffset += minute*60*1000;
                        }
                    }else if(hour >= 24){
                        // NOTE: Offsets written as "hhmm" without a colon.
                        milliSecondOffset = hour / 100 * 60 * 60 * 1000 + (hour % 100) * 60 * 1000;
                    }
                    
                    if(sign == '-'){
                        milliSecondOffset = -1 * milliSecondOffset;
                    }
                    m_Calendar.setTimeZone(new SimpleTimeZone(milliSecondOffset, ""));
                    return;
                }
            }
            if(foundUT) {
                m_Calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
        }
        
        /**
         * <p>Fetch the parsed date/time value...</p>
         * 
         * @return
         */
        public Date getTime() {
            return m_Calendar.getTime();
        }
        
    }
    
    /**
     * <h1>GameClock</h1>
     * 
     * <p>Here we implement methods that work with the game clock</p>
     * 
     */
    public static class GameClock {
        
        @SuppressLint("SimpleDateFormat")
        public static int parseTime (String clockTime) {
            int time = -1;
            SimpleDateFormat df;
            Date date = null;
            try {
                df = new SimpleDateFormat("mm:ss");
                date = df.parse(clockTime);
                time = date.getMinutes()*60 + date.getSeconds();
            } catch (Exception e) {
                // No operation...
            }
            
            return time;
        }
        
        public static int calcGameTime (int quarter, int clockTime) {
            return ( 0 < quarter && 0 <= clockTime ? (((quarter - 1) * 15 * 60) + (15 * 60 - clockTime)) : -1);
        }
    
        /**
         * <p>Implicitly say we want to parse the clock time</p>
         * 
         * @param quarter
         * @param clockTime string in form "MM:SS"
         * @return
         */
        public static int calcGameTime (int quarter, String clockTime) {
            return calcGameTime(quarter, parseTime(clockTime));
        }
        
    }
    
    /**
     * <h1>Int</h1>
     * 
     * <p>Implement various integer conversion routines.</p>
     * 
     */
    public static class Int {
        
        /**
         * @param object Any type of object
         * @return int value if specified object is instance of Integer, otherwise zero int value
         */
        public static int valueOf(Object object) {
            return valueOf(object, 0);
        }
        
        /**
         * @param object Any type of object
         * @param defaultValue Second param allow to specify returning value if Integer cast was not succeeded
         * @return int value if specified object is instance of Integer, otherwise defaultValue param
         */
        public static int valueOf(Object object, int defaultValue) {
        	return (null != object && object instanceof Integer ? ((Integer) object).intValue() : defaultValue);
        }
        
    }

    /**
     * <h1>Str</h1>
     * 
     * <p>Here we implement string based utilities</p>
     * 
     */
    public static class Str {
        
        public static boolean equals(String str1, String str2) {
            return (null != str1 && null != str2 && str1.equals(str2)) || (null == str1 && null == str2);
        }
        
        public static boolean equalsIgnoringCase(String str1, String str2) {
            return (null != str1 && null != str2 && str1.equalsIgnoreCase(str2)) || (null == str1 && null == str2);
        }
        
        public static int lenght(CharSequence str) {
            return (null != str ? str.length() : 0);
        }

        /**
         * <p>Compare two strings</p>
         * <ol>
         * <li>If str1 sorts after str2 the result is positive</li>
         * <li>If str1 sorts before str2 the result is negative</li>
         * <li>If str1 equals str2 function returns 0</li>
         * <li>A null string sorts before any other string</li>
         * </ol>
         * @param str1
         * @param str2
         * @return
         */
        public static int compare(String str1, String str2) {
            return (null != str1 ? (null != str2 ? str1.compareTo(str2) : 1) : (null != str2 ? -1 : 0));
        }
        
        /**
         * <p>
         * Here we provide a function to format a supplied integer value to its 
         * ordinal string representation...
         * </p>
         *       
         * @param value
         * @return
         */
        public static String formatOrdinal(int value) {
            String s = "";
            if (0 < value) {
                switch (value % 100 >= 11 && value % 100 <= 13 ? 0 : value % 10) {
                case 1:
                    s = String.format("%dst", value);
                    break;
                case 2:
                    s = String.format("%dnd", value);
                    break;
                case 3:
                    s = String.format("%drd", value);
                    break;
                default:
                    s = String.format("%dth", value);
                    break;
                }
            }
            
            return s;
        }

        /**
         * <p>Format price</p>
         * 
         * @param price
         * @return
         */

        public static String formatPrice(float price) {
            return String.format("$%.2f", price);
        }

        /**
         * <p>Format price BigDecimal</p>
         *
         * @param price
         * @return
         */

        public static String formatPrice(BigDecimal price) {
            return NumberFormat.getCurrencyInstance().format(price);
        }

        public static String formatPriceInCents(int priceInCents) {
            return (0 <= priceInCents ? String.format("$%d.%02d", priceInCents / 100, priceInCents % 100) : String.format("-$%d.%02d", (-priceInCents) / 100, (-priceInCents) % 100));
        }
        
        /**
         * <p>Format date...</p>
         * 
         * @param date
         * @param format
         * @return
         */
        @SuppressLint("SimpleDateFormat")
        public static String formatDate(Date date, String format) {
            String s = "";
            try {
                DateFormat df = new SimpleDateFormat(format);
                s = df.format(date);
            } catch (Exception e) {
                // No operation...
            }
            
            return s;
        }
        
        public static String combinePath(String path, String file) {
            if (null != path && 0 < path.length()) {
                if (null != file && 0 < file.length()) {
                    if (path.charAt(path.length() - 1) == '/') {
                        if (file.charAt(0) == '/') {
                            path = path.concat(file.substring(1));
                        } else {
                            path = path.concat(file);
                        }
                    } else {
                        if (file.charAt(0) == '/') {
                            path = path.concat(file);
                        } else {
                            path = String.format("%s/%s", path, file);
                        }
                    }
                }
            } else {
                path = file;
            }
            
            return path;
        }

        /**
         * <p>
         *   Compare two version strings and detect whether the second string 
         *   describes a later version than the first string.
         * </p>
         * 
         * <dl>
         *   <dt>Version 2 newer than Version 1</dt>
         *   <dd>Returns 1</dd>
         *   <dt>Version 1 newer than Version 2</dt>
         *   <dd>Returns -1</dd>
         *   <dt>Versions match</dt>
         *   <dd>Returns 0 indicating all levels match.</dd>
         * </dl>
         * 
         * <p>
         *   An empty version counts as older than a non-empty one, and a level 
         *   that cannot be parsed counts as 0.
         * </p>
         * 
         * @param v1 string version
         * @param v2 string version
         * @return
         */
        public static int compareVersion(String v1, String v2) {
            if ((null == v1 || 0 == v1.length()) && (null == v2 || 0 == v2.length())) {
                return 0;
            } else if ((null == v1 || 0 == v1.length()) && null != v2 && 0 < v2.length()) {
                return 1;
            } else if (null != v1 && 0 < v1.length() && (null == v2 || 0 == v2.length())) {
                return -1;
            }
            String[] list1 = v1.split("\\.");
            String[] list2 = v2.split("\\.");
            for (int index = 0; index < list1.length || index < list2.length; ++index) {
                int ver1 = 0;
                int ver2 = 0;
                if (index < list1.length) {
                    try {
                       ver1 = Integer.valueOf(list1[index]);
                    } catch (Exception e) {
                       // No operation...
                    }
                }
                
                if (index < list2.length) { 
                    try {
                       ver2 = Integer.valueOf(list2[index]);
                    } catch (Exception e) {
                       // No operation...
                    }
                }
                
                if (ver1 != ver2) {
                    return (ver1 > ver2 ? -1 : 1);
                }
            }

            return 0;
        }
        
        /**
         * <p>We need to add a space after each string element that resides between 
         * two dot delimiters, like this...</p>
         * 
         * <p><code>"Some text here.And some more text here."</code></p>
         * 
         * <p>
         *   Should present like this...
         *   <ol>
         *     <li><code>Some text here. And some more text here.</code></li>
         *   </ol>
         * </p>
         * 
         * @param value
         * @return
         */
        public static String addSpacesAfterDots(String value) {
            String s = "";
            
            if (null != value && !value.isEmpty()) {
                StringBuilder result = new StringBuilder();
                String[] items = value.split("\\.", -1);
                if (null != items) {
                    for (int i = 0; i < items.length; ++i) {
                        String currentItem = items[i];
                        result.append(currentItem);
                        if (i < items.length - 1) {
                            result.append(i == items.length - 2 && items[i + 1].isEmpty() ? "." : ". ");
                        }
                    }
                }

                s = result.toString();
            }
            
            return s;
        }
        
        public static boolean isValidEmail(String email){
            boolean isValid = false;
            if(email == null) {
                return isValid;
            }

            String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

            Pattern pattern = Pattern.compile(emailPattern);
            Matcher matcher = pattern.matcher(email);
            isValid = matcher.matches();

            return isValid;
        }

        public static boolean isValidPhoneNumber(String phone) {
            return lenght(phone) != 0;
        }

        public static String removeCircumflexCapA (String value) {
            // Strips every 'Â' character from the value
            return value.replaceAll("Â", "");
        }
        
        /**
         * <p>Remove non-ascii characters from the string.</p>
         * 
         * @param stringToEscape
         * @return
         */
        public static String removeNonAsciiChars(String stringToEscape) {
            return (null != stringToEscape && !stringToEscape.isEmpty() ? stringToEscape.replaceAll("[^\\p{ASCII}]", "") : stringToEscape);
        }
        
        /**
         * <p>If string length less 1 or null it's empty</p>
         * 
         * @param charSequence input string
         * @return true if input string null or empty otherwise false
         */
        public static boolean isEmpty(CharSequence charSequence) {
            return Str.lenght(charSequence) <= 0;
        }
		
        
        /**
         * <p>Simply return the value if it is not null...</p>
         * 
         * @param value
         * @param fallback
         * @return
         */
        public static String getOptStringValue(String value, String fallback) {
            return (null != value ? value : fallback);
        }
        
        /**
         * <p>If string length greater 0 it's not empty</p>
         * 
         * @param charSequence input string
         * @return true if input string not empty otherwise false
         */
        public static boolean isNotEmpty(CharSequence charSequence) {
            return Str.lenght(charSequence) > 0;
        }

        /**
         * trim leading spaces
         */
        public static String trimStart(String str) {
            return (!isEmpty(str) && (str.charAt(0) == ' ') ? trimStart(str.substring(1)) : str);
        }

        /**
         * trim leading and trailing whitespace
         */
        public static String trim(String str) {
            return (!isEmpty(str) ? str.trim() : str);
        }
        
        /**
         * <p>Get a query string value that is just the boolean value to zero or one...</p> 
         * 
         * <p>
         *   NOTE: For query style purposes a boolean value is expressed 
         *   as a zero or one.
         * </p>
         * 
         * @param boolValue
         * @return
         */
        public static String getQueryStringValueFrom(boolean boolValue) {
            return (boolValue ? "1" : "0");
        }
        
    }
    
    /**
     * <h1>HTTP</h1>
     *
     * <p>Here we implement various utilities to work with our HTTP communications</p>
     *
     */
    public static class HTTP {

        // --------------------------------------------------------------
        // Validation methods...
        // --------------------------------------------------------------

        public static boolean isSucceededCode (Http.ObjectQueryResponse response) {
            return (null != response && 200 <= response.getResponseCode() && 299 >= response.getResponseCode());
        }

        // --------------------------------------------------------------
        // Method to provide the content of the response error...
        // --------------------------------------------------------------

        /**
         * <p>Here the strategy is to convert the ObjectQueryResponse to
         * a string value.</p>
         *
         * <p>
         *   For a response code of 400 or above we provide the response body, 
         *   or a generic message when the body is empty. Otherwise null.
         * </p>
         *
         * @param errorResponse
         * @return
         */
        public static String getResponseErrorString(Http.ObjectQueryResponse errorResponse) {
            String responseString = null;
            if (null != errorResponse && 400 <= errorResponse.getResponseCode()) {
                responseString = errorResponse.getString();
                if (Str.isEmpty(responseString)) {
                    responseString = String.format("Request failed with code: %d", errorResponse.getResponseCode());
                }
            }
            return responseString;
        }

        public static String getResponseErrorMessage(Http.ObjectQueryResponse response) {
            return getResponseErrorMessage(getResponseErrorString(response));
        }

        public static String[] getResponseErrorCategories(Http.ObjectQueryResponse response) {
            return getResponseErrorCategories(getResponseErrorString(response));
        }

        public static String getResponseErrorMessage(String serverErrorResponseString){
            String errorMessage = null;

            if (!Utils.Str.isEmpty(serverErrorResponseString)){
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(serverErrorResponseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return errorMessage;
                }
                errorMessage =  Utils.JSON.getErrorMessage(responseJson);
            }

            return errorMessage;
        }

        public static String[] getResponseErrorCategories(String serverErrorResponseString){
            String categories[] = null;

            if (!Str.isEmpty(serverErrorResponseString)){
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(serverErrorResponseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return categories;
                }
                categories =  Utils.JSON.getErrorCategories(responseJson);
            }

            return categories;
        }

    }
    
    /**
     * <h1>Location</h1>
     * 
     * <p>Here we implement various location helper routines.</p>
     * 
     */
    public static class Location {
        
        /**
         * <p>Get the distance between two specified locations.</p>
         * 
         * <ul>
         * <li>Haversine formula</li>
         * <li>a = sin²(Δlat/2) + cos(lat1).cos(lat2).sin²(Δlong/2)</li>
         * <li>c = 2.atan2(√a, √(1−a))</li>
         * <li>d = R.c</li>
         * </ul>
         * 
         * <ul>
         * <li>lat: latitude, in radians</li>
         * <li>long: longitude, in radians</li>
         * <li>R is Earth’s radius (mean radius = 6,371km)</li>
         * </ul>
         * 
         * @param lat1
         * @param lng1
         * @param lat2
         * @param lng2
         * @return the distance in kilometers between the two locations
         */
        public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
            int r = 6371; // average radius of the earth in km
            double dLat = Math.toRadians(lat2 - lat1);  
            double dLon = Math.toRadians(lng2 - lng1);  
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *  Math.sin(dLon / 2) * Math.sin(dLon / 2);  
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));  
            double d = r * c;
            
            return d;
        }
        
        /**
         * <p>
         *   If the location is available then we need to ensure that the values 
         *   are JSON friendly.
         * </p>
         * 
         * @param location
         * @return
         */
        public static android.location.Location getJsonFriendlyLocation(android.location.Location location) {
            if (null != location) {
                if (JSON.isNotJsonFriendly(location.getAccuracy())) {
                    location.setAccuracy(0.0f);
                }
                
                if (JSON.isNotJsonFriendly(location.getBearing())) {
                    location.setBearing(0.0f);
                }

                if (JSON.isNotJsonFriendly(location.getSpeed())) {
                    location.setSpeed(0.0f);
                }

                if (JSON.isNotJsonFriendly(location.getAltitude())) {
                    location.setAltitude(0.0);
                }
                
                if (JSON.isNotJsonFriendly(location.getLatitude())) {
                    location.setLatitude(0.0);
                }

                if (JSON.isNotJsonFriendly(location.getLongitude())) {
                    location.setLongitude(0.0);
                }
            }
            
            return location;
        }
    }
    
    /**
     * <h1>DebugInfo</h1>
     * 
     * <p>Here we implement debugging helper routines.</p>
     * 
     */
    public static class DebugInfo {
        
        /**
         * <p>Log the native heap and runtime memory usage...</p>
         * 
         * @param tag
         */
        public static void logHeap(String tag) {
            Double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Double.valueOf(1048576.0);
            Double available = Double.valueOf(Debug.getNativeHeapSize()) / 1048576.0;
            Double free = Double.valueOf(Debug.getNativeHeapFreeSize()) / 1048576.0;
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            
            CyneTorLog.d(tag, "debug. =================================");
            CyneTorLog.d(tag, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
            
            long totalMemory = Runtime.getRuntime().totalMemory();
            CyneTorLog.d(tag, "debug.memory: allocated: " + df.format(Double.valueOf(totalMemory)) + "Bytes of "
                    + df.format(Double.valueOf(Runtime.getRuntime().maxMemory() / 1048576L)) + "MB ("
                    + df.format(Double.valueOf(Runtime.getRuntime().freeMemory() / 1048576L))
                    + "MB free without expanding Dalvik heap)");
        }
        
    }
    
    /**
     * <h1>Pdf</h1>
     * 
     * <p>Here we implement various utility methods to process PDF</p>
     * 
     */
    public static class Pdf {
        
        private static final String PDF_MIME_TYPE = "application/pdf";

        /**
         * <p>Check to see if the system has a PDF reader...</p>
         * 
         * @param context
         * @return
         */
        public static boolean isPDFSupported(Context context) {
            boolean isPDF = false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            java.io.File file = new java.io.File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf");
            intent.setDataAndType(Uri.fromFile(file), PDF_MIME_TYPE);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            isPDF = (list.size() > 0 ? true : false);
            
            return isPDF;
        }

        /**
         * <p>Download and open a PDF file with a browser/viewer...</p>
         * 
         * @param context
         * @param progressBar
         * @param url
         */
        public static void downloadAndOpenPDF(final Context context, final ProgressBar progressBar, final String url) {
            
            //Get filename
            final String filename = url.substring(url.lastIndexOf("/") + 1);
            //The place where the downloaded PDF file will be put
            final java.io.File tempFile = new java.io.File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
            
            if(tempFile.exists()) {
                //If we have downloaded the file before, just try to open it
                openPDF(context, Uri.fromFile(tempFile));
            } else {
                //If we have not downloaded the file
                if (null != progressBar)
                    progressBar.setVisibility(View.VISIBLE);
                
                final DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url));
                
                r.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);

                final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                
                final long[] enqueuedId = {-1};
                
                BroadcastReceiver onComplete = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                      if (downloadId != enqueuedId[0]) {
                          return;
                      }
                      
                      // Dispose of receiver
                      context.unregisterReceiver(this);
                      
                      // Dispose of progress...
                      if (null != progressBar)
                          progressBar.setVisibility(View.GONE);
                      
                      Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
                      
                      if (c.moveToFirst()) {
                         int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                         if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            openPDF(context, Uri.fromFile(tempFile));
                         }
                      }
                      
                      c.close();
                    }
                };
                
                context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                enqueuedId[0] = dm.enqueue(r);
            }
        }
        
        private static final void openPDF(Context context, Uri localUri) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(localUri, PDF_MIME_TYPE);
            context.startActivity(Intent.createChooser(intent, "Choose application"));
        }

    }
    
    /**
     * <h1>Stream</h1>
     * 
     * <p>Here we implement various stream helper routines.</p>
     * 
     */
    public static class Stream {
        
        /**
         * <p>
         * Convert an input stream source into a string...
         * </p>
         * 
         * @param is
         * @return
         */
        public static String convertToString(InputStream is) {
            String result = null;
            
            if (null != is) {
                final Writer writer = new StringWriter();
                try {
                    final char[] buffer = new char[1024];
                    final Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                    int n; 
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // No operation...
                } 

                result = writer.toString();
            }
            
            return result;
        }
        
        public static byte[] convertToByteArray(InputStream is) {
        	byte[] bytes = null;
            
            if (null != is) {
                final ByteArrayOutputStream writer = new ByteArrayOutputStream();
                try {
                    final byte[] buffer = new byte[1024];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                    	writer.write(buffer, 0, n);
                    }
                } catch (Throwable tx) {
                	// No operation...
                } 
                
                bytes = writer.toByteArray();
            }

            return bytes;
        }
        
        /**
         * <p>
         * Convert an input stream source into a JSON object...
         * </p>
         * 
         * @param is
         * @return
         * @throws JSONException
         */
        public static Object convertToJSON(InputStream is) throws JSONException {
            Object json = null;
            String data = convertToString(is);
            if (null != data && 0 < data.length()) {
                if (data.trim().startsWith("{")) {
                    json = new JSONObject(data);
                } else if (data.trim().startsWith("[")) {
                    json = new JSONArray(data);
                } else {
                    throw new JSONException("Unparsable JSON string: " + data);
                }
            } else {
                throw new JSONException("No JSON string");
            }

            return json;
        }
        
    }
    
    /**
     * <h1>Package</h1>
     * 
     * <p>Here we implement various package helper functions.</p>
     * 
     */
    public static class Package {
        
        /**
         * <p>Returns true if the application is built using a debug keystore.</p>
         * 
         * @param context the application's context
         * @return true if the application is built using a debug keystore
         */
        public static boolean isDebugBuild(Context context) {
            try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                for (int index = 0; index < packageInfo.signatures.length; ++index) {
                    final String signatureString = new String(packageInfo.signatures[index].toByteArray());
                    if (signatureString.contains("Android Debug")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // No operation...
            }

            return false;
        }
    }
    
    /**
     * <h1>Thread</h1>
     * 
     * <p>Implement threading helpers...</p>
     * 
     */
    public static class Thread {
        
        public static void runOnUiThread(Runnable runnable) {
            if (null != runnable) {
                new Handler(Looper.getMainLooper()).post (runnable);
            }
        }
        
        /**
         * <p>Run on the UI thread using the context of the view...</p>
         * 
         * @param view
         * @param runnable
         */
        public static void runOnUiThread(View view, Runnable runnable) {
            runOnUiThread ((null != view ? view.getContext() : null), runnable);
        }
        
        /**
         * <p>Determine if the context is an activity and then provide.</p>
         * 
         * @param context
         * @param runnable
         */
        public static void runOnUiThread(Context context, Runnable runnable) {
            Activity activity = null;
            
            try {
                activity = (null != context && context instanceof Activity ? (Activity) context : null); 
            } catch (Exception e) {
                // No operation...
            }

            if (null != activity) {
                runOnUiThread(activity, runnable);
            } else {
                runOnUiThread(runnable);
            }
        }
        
        public static void runOnUiThread(Activity activity, Runnable runnable) {
            if (null != activity && null != runnable) {
                activity.runOnUiThread(runnable);
            }
        }
        
        public static boolean isUiThread() {
            return Looper.getMainLooper().getThread() == java.lang.Thread.currentThread();
        }
        
    }
    
    /**
     * <h1>File</h1>
     * 
     * <p>Various file utilities...</p>
     * 
     */
    public static class File {
        
        /**
         * <h1>create</h1>
         * 
         * <p>Create a file given the context</p>
         * 
         * @param context
         * @param fileName
         * @param fileContent
         */
        public static void create(Context context, String fileName, String fileContent) {
            java.io.File dir = context.getExternalFilesDir(null);

            java.io.File f = new java.io.File(dir, fileName);

            BufferedWriter buf = null;

            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                buf = new BufferedWriter(new FileWriter(f, false));
                buf.append(fileContent);
                buf.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != buf) {
                    try {
                        buf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }
    
    /**
     * <h1>PermissionsConstants</h1>
     * 
     * <p>
     *   Code up various constants values that are used to perform permissions 
     *   based operations for our widgets.
     * </p>
     * 
     */
    public static class PermissionsConstants {
        
        // --------------------------------------------------------------
        // Permissions related
        // --------------------------------------------------------------

        public static final int CALL_PHONE_REQUEST = 1;
        public static final int WRITE_EXTERNAL_STORAGE = 2;
        public static final int ACCESS_FINE_LOCATION = 3;
        public static final int CAMERA_PERMISSION_REQUEST_CODE = 4;
        public static final int CAMERA_PERMISSION_QR_CODE = 5;
        public static final int CALENDAR_WRITE_PERMISSION_REQUEST = 6;
        
    }
    
    /**
     * <h1>WordUtils</h1>
     * 
     * <p>Word based string helpers.</p>
     * 
     */
    public static class WordUtils {
        
        /**
         * <p>Convert the first character of the string to title case.</p>
         * 
         * @param s
         * @return
         */
        public static String capitalize(String s) {
            if (s.isEmpty()) return s;

            char[] buffer = s.toCharArray();
            boolean capitalizeNext = true;
            for (int i = 0; i < buffer.length; ++i) {
                final char ch = buffer[i];
                if (capitalizeNext) {
                    buffer[i] = Character.toTitleCase(ch);
                    capitalizeNext = false;
                }
            }

            return new String(buffer);
        }
        
    }
     
}
