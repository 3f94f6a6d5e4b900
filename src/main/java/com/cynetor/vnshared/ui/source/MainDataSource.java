/*
 * Answers named queries from UI widgets. Each query is first offered to the shared query manager,
 * and otherwise dispatched by name to handlers that read venue, seat, user, device and
 * configuration state and return keyed values through the callback. Widgets that connect to one of
 * four service categories are kept in a set, and stadium seat changes and device brightness
 * changes are pushed to them as events. Clearing the seat raises the same seat event directly. The
 * alert and timer handlers complete their callback later, from a button click or on the UI thread,
 * instead of before returning. The profile picture handler decodes the image file at reduced scale
 * and shows an alert instead when the file cannot be used.
 */
package com.cynetor.vnshared.ui.source;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cynetor.vncoredata.data.Device;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnlocationservice.venues.Venue;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnprofile.R;
import com.cynetor.vnprofile.data.entity.PaymentMethod;
import com.cynetor.vnshared.ui.MainActivity;
import com.cynetor.vnshared.ui.QueryManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainDataSource extends DataSource {
    /**
     * Widgets registered for the fan_engagement, loyalty, venue or brightness categories. Because
     * it is a HashSet, connecting the same widget twice keeps one entry and a single disconnect
     * removes it. notifyDependentWidgets iterates over it.
     */
    protected Set<Widget2> dependentWidgets = new HashSet<>();

    /**
     * Each instance registers its own Widget2 handler and its own stadium and device listeners, so
     * building a second MainDataSource adds a second set of hooks alongside the first.
     */
    public MainDataSource() {
        Widget2.addExternalServiceHandler(new Widget2.Widget2ExternalServiceHandler() {
            @Override
            public void connectToServiceOfCategory(Widget2 widget, String category) {
                // Only these four categories are tracked, and any other category is ignored on
                // both connect and disconnect. All four branches share one set, so the category a
                // widget connected under is not recorded.
                if ("fan_engagement".equals(category)) {
                    dependentWidgets.add(widget);
                } else if ("loyalty".equals(category)) {
                    dependentWidgets.add(widget);
                } else if ("venue".equals(category)) {
                    dependentWidgets.add(widget);
                } else if ("brightness".equals(category)) {
                    dependentWidgets.add(widget);
                }
            }

            @Override
            public void disconnectFromServiceOfCategory(Widget2 widget, String category) {
                if ("fan_engagement".equals(category)) {
                    dependentWidgets.remove(widget);
                } else if ("loyalty".equals(category)) {
                    dependentWidgets.remove(widget);
                } else if ("venue".equals(category)) {
                    dependentWidgets.remove(widget);
                } else if ("brightness".equals(category)) {
                    dependentWidgets.remove(widget);
                }
            }
        });
        // make sure the shared query manager is created.
        QueryManager.getInstance();

        // A stadium seat change is delivered as venue/seat_updated to every tracked widget,
        // whichever category it connected under.
        Stadium.getInstance().addListener(new Stadium.Listener() {
            @Override
            public void onSeatChanged() {
                notifyDependentWidgets("venue", "seat_updated");
            }
        });

        // A device brightness change is sent as brightness/status_changed to every tracked widget
        // in the same way.
        Device.getInstance().addListener(new Device.Listener() {
            @Override
            public void onBrightnessStatusChanged() {
                notifyDependentWidgets("brightness", "status_changed");
            }
        });
    }

    /**
     * The set is not split by category, so each widget receives every event and must check the
     * category itself.
     */
    private void notifyDependentWidgets(String category, String event) {
        for (Widget2 dependentWidget : dependentWidgets) {
            dependentWidget.handleEvent(category, event);
        }
    }

    @Override
    public void doQuery(Query query, QueryCallback callback) {
        // When the query, the callback or the query data is null, the method returns without ever
        // calling the callback. The data must be present even though most handlers read only
        // params.
        if (query == null || callback == null) return;
        JSONObject data = query.getData();
        if (data == null) return;
        JSONObject params = query.getParams();
        final String queryName = query.getName();
        final String queryKey = query.getKey();

        QueryManager sharedQueryManager = QueryManager.getInstance();
        // The shared manager gets the first claim on each query. When it returns true, no local
        // handler runs, so any name it handles overrides the same name below.
        boolean processedbyShared = sharedQueryManager.doQuery(this.context, query, callback);
        if (processedbyShared) return;

        // Not handled by the shared query manager, so dispatch by query name here.
        if ("venues".equals(queryName)) {
            queryVenue(params, queryKey, callback);
        }
        else if ("utils.alert".equals(queryName)) {
            processAlert(queryKey, data, params, callback);
        }
        else if ("utils.qr_code".equals(queryName)) {
            processQrCode(queryKey, params, callback);
        }
        else if ("utils.timer".equals(queryName)) {
            processTimer(queryKey, params, callback);
        }
        else if ("utils.eval".equals(queryName)) {
            processEval(queryKey, params, callback);
        }
        else if ("user.picture".equals(queryName)) {
            processUserPicture(queryKey, params, callback);
        }
        else if ("user.profile".equals(queryName)) {
            processUserInfo(queryKey, params, callback);
        }
        else if ("loyalty.info".equals(queryName)) {
            processLoyaltyInfo(queryKey, params, callback);
        }
        else if ("venue.user_seat".equals(queryName)) {
            querySeat(callback);
        }
        else if ("venue.clear_seat".equals(queryName)) {
            processClearSeat(callback);
        }
        else if ("venue.change".equals(queryName)) {
            processVenueChange(queryKey, params, callback);
        }
        else if ("venue.maps".equals(queryName)) {
            queryVenueMaps(queryKey, params, callback);
        }
        else if ("_utils.apply_meta_data".equals(queryName)) {
            processApplyMetaData(callback, params, queryKey);
        }
        else if ("bluetooth.status".equals(queryName)) {
            queryBluetooth(callback);
        }
        else if (queryName.equals("config.setting")) {
            processConfigSettings(queryKey, params, callback);
        }else if (queryName.equals("brightness.status")) {
            queryBrightnessStatus(queryKey, params, callback);
        }else{
            // Names not matched above fall through to the base DataSource.
            super.doQuery(query, callback);
        }
    }

    /**
     * Publishes the current venue's name, privacy policy and rules under fixed keys, and its map
     * data as a nested map under the query key. Terms of service JSON is added only when the terms
     * string is non-empty. With no current venue, the callback still completes, with an empty map.
     */
    protected void queryVenue(JSONObject params, String queryKey,  QueryCallback callback) {
                    Venue venue = Venues.getInstance().getCurrentVenue();
        Map<String, Object> values = new HashMap<>();
        if (venue != null) {
            values.put("venue.name", venue.getName());
            values.put("venue.privacy_policy", venue.getPrivacyPolicy());
            values.put("venue.current.venue_rules", venue.getVenueRules());
            String termsOfService = venue.getTermsOfService();
            if (!Utils.Str.isEmpty(termsOfService)) {
                JSONObject jsonTos = venue.getTermsOfServiceAsJson();
                values.put(queryKey + ".default.terms_of_service_list", jsonTos);
            }
            Map<String, Object> venuesValues = new HashMap<>();
            venuesValues.put("default", venue.getMapData());//exposed under <queryKey>.default
            venuesValues.put("current", venue.getMapData());//exposed under <queryKey>.current
            values.put(queryKey, venuesValues);
        }
        callback.onQueryComplete(values);
    }

    /**
     * All three seat keys are always present. With no seat stored, each one is an empty string, so
     * bound widgets never see a missing key.
     */
    private void querySeat(QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();
        Seat currentSeat = Stadium.getInstance().getSeat();
        boolean hasSeat = currentSeat != null;
        values.put("seat_location.section", hasSeat ? currentSeat.getSection() : "");
        values.put("seat_location.row", hasSeat ? currentSeat.getRow() : "");
        values.put("seat_location.seat", hasSeat ? currentSeat.getSeat() : "");
        callback.onQueryComplete(values);
    }

    /**
     * The seat is set to null before widgets are notified, so a widget that re-queries on the
     * event reads empty seat values. The callback completes with an empty map.
     */
    private void processClearSeat(QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();
        Stadium.getInstance().setSeat(null);
        this.notifyDependentWidgets("venue", "seat_updated");
        callback.onQueryComplete(values);
    }

    /**
     * Takes the first venue whose getVenueName equals params.venue_name, ignoring case; for
     * example, "arena" matches a venue named "Arena". optString yields an empty string when the
     * key is absent, and that counts as no match.
     */
    private void processVenueChange(String queryKey, JSONObject params, QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();

        String venueName = null;

        if (params != null)
            venueName = params.optString("venue_name");
        Venue newCurrentVenue = null;
        if (Utils.Str.isNotEmpty(venueName)){
            for (Venue venue : Venues.getInstance().getAllVenues()) {
                if (venueName.equalsIgnoreCase(venue.getVenueName())) {
                    newCurrentVenue = venue;
                    break;
                }
            }
        }

        // The result is "fail" when there are no params, the name is empty or no venue matches. In
        // that case the current venue is left unchanged.
        if (newCurrentVenue == null){
            values.put(queryKey + ".result", "fail");
            callback.onQueryComplete(values);
        }else{
            //success
            Venues.getInstance().setCurrentVenue(newCurrentVenue);
            values.put(queryKey + ".result", "success");
            callback.onQueryComplete(values);
        }
    }

    private void queryVenueMaps(String queryKey, JSONObject params, QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();

        String venueName = null;
        if (params != null)
            venueName = params.optString("venue_name");
        // venueName stays null when there are no params and is passed to the environment lookups
        // as it is.
        Environments.Environment env = Environments.getInstance() != null ? Environments.getInstance().getEnvironment() : null;
        boolean envAvailable = env != null;
        String meridianMapKey = envAvailable ? env.getMeridianMapKey(venueName) : null;
        String meridianAppKey = envAvailable ? env.getMeridianAppKey(venueName) : null;

        // visible is "true" only when an environment exists and both keys for the venue are
        // non-empty. Otherwise it is "false", sent as a string, not a boolean.
        boolean isMapSuccessfullyLoaded = Utils.Str.isNotEmpty(meridianAppKey) && Utils.Str.isNotEmpty(meridianMapKey);
        values.put(queryKey + ".visible", String.valueOf(isMapSuccessfullyLoaded));
        callback.onQueryComplete(values);
    }

    /**
     * getPaymentMethods returns null, so the loop is skipped. The only values delivered are the
     * ones mocPaymentMethodToWorkWithCCOnly writes.
     */
    @Deprecated
    private void queryPaymentMethods(QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();
        if (getPaymentMethods() != null && getPaymentMethods().length > 0) {
            for (PaymentMethod pm : getPaymentMethods()) {
                if (pm.getName().equals("credit_card")) {
                    User.CreditCard creditCard = User.getInstance().getCreditCard();
                    boolean isCCSet = creditCard != null;
                    values.put("payment_methods.credit_card.is_set", isCCSet ? "1" : "0");
                    if (isCCSet) {
                        values.put("payment_methods.credit_card.display_name", creditCard.toString("-"));
                    }
                }
                values.put("payment_methods.options.can_" + pm.getName(), pm.isAvailable() ? "1" : "0");
            }
            PaymentMethod currentPaymentMethod = getSelectedMethod();
            if (currentPaymentMethod != null) {
                values.put("payment_methods.payment_method", currentPaymentMethod.getName());
            }
        }
        mocPaymentMethodToWorkWithCCOnly(values);
        callback.onQueryComplete(values);
    }

    /**
     * Runs after any other payment keys are set and overwrites payment_method and
     * credit_card.display_name. payment_method is credit_card only when the user has a card, and
     * action is always credit_card. The display name here comes from the card's no-argument
     * toString.
     */
    private void mocPaymentMethodToWorkWithCCOnly(Map<String, Object> values) {
        if (values != null) {
            String paymentMethod = "credit_card";
            User.CreditCard userCC = User.getInstance() != null ? User.getInstance().getCreditCard() : null;
            boolean hasCC = userCC != null;
            values.put("payment_methods.payment_method", hasCC ? paymentMethod : "");
            values.put("payment_methods.credit_card.display_name", hasCC ? userCC.toString() : "");
            values.put("payment_methods.action", paymentMethod);
        }
    }

    private PaymentMethod getSelectedMethod() {
        return null;
    }

    private PaymentMethod[] getPaymentMethods() {
        return null;
    }

    /**
     * queryKey.image is added only when the stored path decodes to a bitmap, and is_set reports
     * "1" or "0" to match. A path that fails to decode is cleared from Settings inside
     * getProfilePic, so the next query reports "0" without trying the file again.
     */
    private void processUserPicture(String queryKey, JSONObject params, QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();
        String picturePath = Settings.getInstance().getProfilePic();
        Bitmap profilePic = null;
        if (picturePath != null) {
            profilePic = getProfilePic(picturePath);
            if (profilePic != null) {
                values.put(queryKey + ".image", profilePic);
            }
        }
        String isSet = profilePic != null ? "1" : "0";
        values.put(queryKey + ".is_set", isSet);
        callback.onQueryComplete(values);
    }

    /**
     * Only the name is published, converted with an empty-string fallback. When the user has no
     * profile info, the method returns without calling the callback.
     */
    private void processUserInfo(String queryKey, JSONObject params, QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();
        User.ProfileInfo profileInfo = User.getInstance().getProfileInfo();
        if (profileInfo != null) {
            values.put("profile_info.name", Utils.JSON.toString(profileInfo.getName(), ""));
            callback.onQueryComplete(values);
        }
    }

    /**
     * The image is decoded scaled toward 800x800. A null result clears the saved path and shows an
     * alert stating a 5 MB limit, whose Continue button only sends analytics. The decoded bitmap
     * is then cropped with a black border whose width is Screen.ddpX(10).
     */
    private Bitmap getProfilePic(String picturePath) {
        Bitmap pic = getScaledBitmap(picturePath, 800, 800);
        if (pic == null) {
            Settings.getInstance().setProfilePic(null);
            int maxImageSizeInMB = 5;
            final String message = "Max upload image size is " + maxImageSizeInMB + " MB";
            AlertDialog messageAlert = new AlertDialog.Builder(this.context).create();
            messageAlert.setTitle(this.context.getResources().getString(R.string.app_name));
            messageAlert.setMessage(message);
            messageAlert.setButton(AlertDialog.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    com.cynetor.vncoreui.utils.Utils.Alert.sendAnalytics(dialog, id, message);
                }
            });
            messageAlert.show();

        }
        return com.cynetor.vncoreui.utils.Utils.Image.getCroppedBitmap(pic, Color.BLACK, Screen.ddpX(10));
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, reads only the
     * dimensions into options. The size estimate assumes 4 bytes per pixel and is truncated to
     * whole megabytes. Example: 4000x3000 gets a sample size of 4, giving 1000x750, which is
     * 3,000,000 bytes and counts as 2 MB.
     */
    private Bitmap getScaledBitmap(String picturePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);

        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        int width = options.outWidth/inSampleSize;
        int height = options.outHeight/inSampleSize;
        long expectedImageSize = width*height*4/(1024*1024);

        Bitmap roughImage = null;
        // Returns null only when the estimate is over 5 MB and the image is already being
        // downsampled. At sample size 1 the image is decoded whatever its size. Example:
        // 20000x1600 gets a sample size of 2, giving 10000x800, about 30 MB, so it is rejected.
        if (expectedImageSize > 5 && inSampleSize > 1) {
            return null;
        } else {

            // When the estimate does not fit the heap headroom, the request image cache is emptied
            // and a collection is requested first. Decoding goes ahead either way.
            if (!isSizeFitsInMemory(expectedImageSize)) {
                Requests.getInstance().getImageCache().evictAll();
                System.gc();
            }

            // inJustDecodeBounds must be turned off, or the second pass would again read only the
            // bounds and return no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            roughImage = BitmapFactory.decodeFile(picturePath, options);
        }

        return roughImage;

    }

    /**
     * Heap headroom in whole MB is (max heap minus used) times 3/4, where used is total minus
     * free. Example: a max of 256 MB with 100 MB used gives (156*3)/4 = 117, so any estimate below
     * 117 fits.
     */
    private boolean isSizeFitsInMemory(long imageSize) {
        Runtime info = Runtime.getRuntime();
        long freeSize = info.freeMemory();
        long totalSize = info.totalMemory();
        long usedSize = (totalSize - freeSize) / (1024 * 1024);
        long maxSize = info.maxMemory() / (1024 * 1024);
        long availSize = ((maxSize - usedSize) * 3) / 4;
        return availSize > imageSize;
    }

    /**
     * Returns 1 unless either side exceeds the request. Otherwise it returns the smaller of the
     * two rounded ratios, which need not be a power of two. Example: 2400x1800 against 800x800
     * gives a height ratio of round(2.25)=2 and a width ratio of 3, so 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private void processLoyaltyInfo(String queryKey, JSONObject params, QueryCallback callback) {
    }

    /**
     * The message comes from params.message when that is non-empty, otherwise from data.message.
     * The callback runs only from a button click and reports the clicked button's result under
     * queryKey.result. Without params.buttons, a single OK button reports "1".
     */
    private void processAlert(String queryKey, JSONObject data, JSONObject params, QueryCallback callback) {
        String message = null;
        if (params != null && Utils.Str.isNotEmpty(params.optString("message"))) {
            message = params.optString("message");
        } else {
            message = data.optString("message");
        }
        String appName = this.context.getResources().getString(com.cynetor.vncoreui.R.string.app_name);
        AlertDialog messageAlert = new AlertDialog.Builder(this.context).create();
        messageAlert.setTitle(appName);
        messageAlert.setMessage(message);
        // This checks only that the buttons key exists. Each entry supplies a title and a result
        // string, each empty when missing.
        boolean hasDefinedButtons = params != null && params.has("buttons");
        if (hasDefinedButtons) {
            JSONArray buttons = params.optJSONArray("buttons");
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject buttonData = buttons.optJSONObject(i);
                String title = buttonData.optString("title");
                final String result = buttonData.optString("result");
                // Any result containing "yes" goes to the positive slot and every other result to
                // the negative slot. For example, "yes_confirm" and "no" fill one slot each.
                // AlertDialog keeps one button per slot, so a later entry for the same slot
                // replaces the earlier one.
                int buttonType = result.contains("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
                final String alertMessage = message;
                messageAlert.setButton(buttonType, title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.cynetor.vncoreui.utils.Utils.Alert.sendAnalytics(dialog, which, alertMessage);
                        Map<String, Object> values = new HashMap<>();
                        values.put(queryKey + ".result", result);
                        callback.onQueryComplete(values);
                    }
                });
            }
        } else {
            final String alertMessage = message;
            messageAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    com.cynetor.vncoreui.utils.Utils.Alert.sendAnalytics(dialog, which, alertMessage);
                    Map<String, Object> values = new HashMap<>();
                    values.put(queryKey + ".result", "1");
                    callback.onQueryComplete(values);
                }
            });
        }
        messageAlert.show();
    }

    /**
     * params is converted with Utils.JSON.convertToMap under the query key, and the resulting map
     * is delivered as it is.
     */
    private void processApplyMetaData(QueryCallback callback, JSONObject params, String key) {
        Map<String, Object> values = Utils.JSON.convertToMap(true, key, params);
        callback.onQueryComplete(values);
    }

    private void processQrCode(String queryKey, JSONObject params, QueryCallback callback) {
        // The size defaults to 168 when there are no params or no size key. The code is null
        // without params and is passed to createQRBitmap as it is.
        String code = params != null ? params.optString("code") : null;
        int size = params != null ? params.optInt("size", 168) : 168;
        Bitmap qrBitmap = com.cynetor.vncoreui.utils.Utils.Image.createQRBitmap(code, size);
        Map<String, Object> values = new HashMap<>();
        values.put(queryKey + ".image", qrBitmap);
        callback.onQueryComplete(values);
    }

    private void processTimer(final String queryKey, JSONObject params, final QueryCallback callback) {
        // The interval is in seconds. It is 60 only when params are null. With params but no
        // interval key, optInt gives 0 and the timer fires at once.
        int interval = params != null ? params.optInt("interval") : 60;
        final Timer myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs once, and cancelling it inside its own task ends the timer
                // thread. The callback is then posted to the UI thread because it may touch
                // widgets.
                myTimer.cancel();
                Utils.Thread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> values = new HashMap<>();
                        values.put(queryKey + ".succeeded", Utils.Str.getQueryStringValueFrom(true));
                        callback.onQueryComplete(values);
                    }
                });
            }
        }, interval * 1000);
    }

    /**
     * Returns the integer value minus one, stored as an Integer, not a string. Example: value 5
     * gives 4, and a missing value gives -1.
     */
    private void processEval(final String queryKey, JSONObject params, final QueryCallback callback) {
        int value = params != null ? params.optInt("value") : 0;
        value -=  1;
        Map<String, Object> values = new HashMap<>();
        values.put(queryKey + ".value", value);
        callback.onQueryComplete(values);
    }

    private void queryBluetooth(QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();
        // Sends "1" or "0", read from Device.Bluetooth when the query runs.
        values.put("bluetooth_status.on", Device.Bluetooth.isBluetoothOn() ? "1" : "0");
        callback.onQueryComplete(values);
    }

    /**
     * Dispatches on params.method. A null method, from missing params, takes the get path.
     */
    private void queryBrightnessStatus(String queryKey, JSONObject params, QueryCallback callback) {
        String method = null;
        if (params != null)
            method = params.optString("method");

        if("put".equals(method)){
            queryBrightnessPutStatus(queryKey, params, callback);
        }else{
            //anything other than "put" is treated as a get
            queryBrightnessGetStatus(queryKey, callback);
        }
    }

    /**
     * A truthy on value sets the main activity window to full brightness (255). Any other value,
     * including a missing one, sets the window back to the current system brightness. The reply is
     * the same status a get query would return.
     */
    private void queryBrightnessPutStatus(String queryKey, JSONObject params, QueryCallback callback) {
        String brightnessValue = null;
        if (params != null)
            brightnessValue = params.optString("on");
        //accepts both the query string "true" value and the literal "true"
        boolean doSetMaxBrightness = Utils.Str.getQueryStringValueFrom(true).equals(brightnessValue) || "true".equals(brightnessValue);

        if (doSetMaxBrightness) {
            Device.SystemSettings.setWindowBrightness(MainActivity.getInstance(), 255);
        } else {
            int systemBrightness = Device.SystemSettings.getSystemBrightness();
            Device.SystemSettings.setWindowBrightness(MainActivity.getInstance(), systemBrightness);
        }

        queryBrightnessGetStatus(queryKey, callback);

    }

    /**
     * The value is sent as a string, and on and off are always opposite. Example: a system
     * brightness of 120 with the window at 255 gives on true and off false, each encoded with
     * getQueryStringValueFrom.
     */
    private void queryBrightnessGetStatus(String queryKey, QueryCallback callback) {
        int currentBrightness = Device.SystemSettings.getCurrentBrightness(MainActivity.getInstance());
        int systemBrightness = Device.SystemSettings.getSystemBrightness();
        boolean isBrightOn = systemBrightness < currentBrightness;// brightness counts as on when the window is brighter than the system setting
        Map<String, Object> values = new HashMap<>();
        values.put(queryKey + ".value", String.valueOf(currentBrightness));
        values.put(queryKey + ".on", Utils.Str.getQueryStringValueFrom(isBrightOn));
        values.put(queryKey + ".off", Utils.Str.getQueryStringValueFrom(!isBrightOn));
        callback.onQueryComplete(values);
    }

    /**
     * optString with a null fallback keeps missing keys null. Both category and name are required,
     * otherwise an empty map is returned. Example: category settings, name theme answers under
     * queryKey.theme.
     */
    private void processConfigSettings(String queryKey, JSONObject params, QueryCallback callback) {
        Map<String, Object> values = new HashMap<>();
        String category = null;
        String name = null;
        String defaultValue = null;

        if(params != null){
            category = params.optString("category", null);
            name = params.optString("name", null);
            defaultValue = params.optString("default", null);
        }

        if(category != null && name != null){
            Object setSettings = getConfigSettingValue(category, name, defaultValue);
            values.put(queryKey + "." + name, setSettings);
        }
        callback.onQueryComplete(values);
    }

    /**
     * Starts from the default and changes it only for the stand_settings and settings categories.
     * An unknown category or a missing UIConfig returns the default string, which may be null.
     */
    private Object getConfigSettingValue(String category, String name, String defaultValue) {
        Object value = defaultValue;
        UIConfig config = UIConfigs.getInstance().getConfig();
        if (config != null) {
            switch (category) {
                case "stand_settings":
                    value = getStandSettingValue(name, defaultValue, config);
                    break;
                case "settings":
                    value = config.getSettingValue(name, defaultValue);
                    break;
            }
        }
        return value;
    }

    /**
     * The four known names return a Boolean object, not the "1"/"0" strings other handlers use.
     * Any other name, or a config without stand settings, returns the default.
     */
    private Object getStandSettingValue(String name, Object defaultValue, UIConfig config) {
        Object value = defaultValue;
        UIConfig.StandSettings standSettings = config.getStandSettings();
        if (standSettings != null) {
            switch (name) {
                case "uses_meridian_location":
                    value = standSettings.isUsesMeridianLocation();
                    break;
                case "uses_seat_location":
                    value = standSettings.isUsesSeatLocation();
                    break;
                case "uses_fm_home_tabbar":
                    value = standSettings.isUsesFmHomeTabbar();
                    break;
                case "has_short_long_lines":
                    value = standSettings.isHasShortLongLines();
                    break;
            }
        }
        return value;
    }
}
