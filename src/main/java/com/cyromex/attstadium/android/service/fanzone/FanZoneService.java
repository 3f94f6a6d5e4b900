/*
 * Keeps a PubNub connection open for the fan zone's live polls and turns channel messages into
 * poll state, notifications and in-app broadcasts. On creation it builds the client and requests
 * the master channel's recent history. It subscribes only from the history callback, after
 * rebuilding the PollStateManager from the messages of the current poll. Each live message is
 * decoded by Gson with PollMessageAdapter and routed by type: a trigger starts a poll and may
 * notify the user, a result updates the poll, and an end stops it and clears the notification.
 * Bound clients reach the instance through FanzoneServiceBinder to read poll state or publish
 * answers with sendMessage.
 */
package com.cyromex.attstadium.android.service.fanzone;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.FanZoneActivity;
import com.cyromex.attstadium.android.activity.FanZonePollsQuizzesActivity;
import com.cyromex.attstadium.android.activity.FanZonePostAPictureActivity;
import com.cyromex.attstadium.android.activity.UniteThisHouseTutorialActivity;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.service.fanzone.models.Poll;
import com.cyromex.attstadium.android.service.fanzone.models.PollMessage;
import com.cyromex.attstadium.android.service.fanzone.models.PollResult;
import com.cyromex.attstadium.android.service.fanzone.models.PollTrigger;
import com.cyromex.attstadium.android.service.fanzone.models.adapter.PollMessageAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanZoneService extends Service {

    /**
     * getName gives the fully qualified class name, not the simple name.
     */
    private String TAG = getClass().getName();

    /**
     * A single fixed ID means each new poll notification replaces the previous one, and
     * removeNotification cancels it no matter which poll it showed.
     */
    private static final int NOTIFICATION_IDENTIFIER = -3561;

    public static final String NOTIFICATION = "com.cyromex.attstadium.android.obscura.fanzoneservice";

    // Broadcast message type
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_POLL = "poll";

    // Extras for types of messages
    public static final String EXTRA_POLL = "poll";
    public static final String EXTRA_MESSAGE = "msg";

    private final IBinder mBinder = new FanzoneServiceBinder();
    private Pubnub mPubnub;
    private Gson mGson = null;

    /**
     * Replaced wholesale by initializeStateManager once history arrives, so callers should fetch
     * it through getPollStateManager rather than keep an old reference.
     */
    private PollStateManager mStateManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Gives handleMessage and getPollStateManager a non-null manager before the asynchronous
        // history request completes.
        mStateManager = new PollStateManager(getApplicationContext());

        mPubnub = new Pubnub(Config.PUB_KEY, Config.SUB_KEY);
        // The client reaches origin + "." + domain: the setting's host up to its first dot, then the rest.
        String host = getString(R.string.pubnub_host);
        // The host resource must contain a dot: for "pubsub.example.com", origin is "pubsub" and
        // domain is "example.com", and with no dot, indexOf returns -1 and substring throws here.
        mPubnub.setOrigin(host.substring(0, host.indexOf('.')));
        mPubnub.setDomain(host.substring(host.indexOf('.') + 1));
        mPubnub.setResumeOnReconnect(true);
        initializePubnub();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying FanZone Service");
        // After unsubscribing and shutting down, the field is nulled, so a history callback that
        // arrives late returns early in subscribeToMasterChannelIfNeeded and does not subscribe
        // again.
        mPubnub.unsubscribe(Config.MASTER_CHANNEL);
        mPubnub.shutdown();
        mPubnub = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Built once and reused, and the PollMessageAdapter is what makes getPayload return the
     * concrete type that handleMessage casts to.
     */
    private Gson getGson() {
        if (mGson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PollMessage.class, new PollMessageAdapter());
            mGson = gsonBuilder.create();
        }
        return mGson;
    }

    private void initializePubnub() {
        refreshState();
    }

    private void refreshState() {
        // Asks for the last 100 messages. Subscribing happens from mHistoryChannelCallback, on
        // success with the restored history and on error with an empty history.
        mPubnub.history(Config.MASTER_CHANNEL, 100, false, mHistoryChannelCallback);
    }

    private void initializeStateManager(List<PollMessage> history) {
        // Seeds a fresh manager with the current poll's messages in channel order, and only then
        // subscribes, so live messages are applied on top of the restored state.
        mStateManager = new PollStateManager(getApplicationContext(), history);
        subscribeToMasterChannelIfNeeded();
    }

    private void subscribeToMasterChannelIfNeeded() {
        if (mPubnub == null) {
            return;
        }
        // The check avoids a second subscription with the same callback if the history path runs
        // again.
        if (!isSubscribedToMasterChannel()) {
            try {
                mPubnub.subscribe(Config.MASTER_CHANNEL, mMasterChannelCallback);
            } catch (PubnubException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isSubscribedToMasterChannel() {
        // A linear scan over the client's current subscriptions; an empty array yields false.
        String[] subscribedChannelsArray = mPubnub.getSubscribedChannelsArray();
        for (int i = 0; i < subscribedChannelsArray.length; i++) {
            if (subscribedChannelsArray[i].equals(Config.MASTER_CHANNEL)) {
                return true;
            }
        }
        return false;
    }

    /******************************
     * Publish/Subscribe callbacks
     ******************************/
    
    private Callback mMasterChannelCallback = new Callback() {
        @Override
        public void connectCallback(String channel, Object message) {
            Log.d(TAG, "SUBSCRIBE : CONNECT on channel:" + channel
                    + " : " + message.getClass()
                    + " : " + message.toString());
        }

        @Override
        public void disconnectCallback(String channel, Object message) {
            Log.d(TAG, "SUBSCRIBE : DISCONNECT on channel:" + channel
                    + " : " + message.getClass()
                    + " : " + message.toString());
        }

        @Override
        public void reconnectCallback(String channel, Object message) {
            Log.d(TAG, "SUBSCRIBE : RECONNECT on channel:" + channel
                    + " : " + message.getClass()
                    + " : " + message.toString());
        }

        @Override
        public void successCallback(String channel, Object message) {
            Log.d(TAG, "SUBSCRIBE : Success on channel:" + channel
                    + " : " + message.getClass()
                    + " : " + message.toString());

            // Of the subscribe events, only successCallback forwards payloads for handling;
            // connect, disconnect, reconnect and error events are just logged.
            onMessageReceived(message);
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            Log.d(TAG, "SUBSCRIBE : ERROR on channel " + channel
                    + " : " + error.toString());
        }
    };
    
    private Callback mHistoryChannelCallback = new Callback() {
        @Override
        public void successCallback(String channel, Object message) {
            Log.d(TAG, "History : Success " + channel + " : " + message);

            // The history response is an array whose element 0 holds the message array; if that
            // element cannot be read, the callback returns without rebuilding the manager or
            // subscribing.
            JSONArray json = (JSONArray) message;
            JSONArray msgs = null;
            try {
                msgs = (JSONArray) json.get(0);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return;
            }

            Gson gson = getGson();

            List<PollMessage> messageHistory = new ArrayList<PollMessage>();
            JSONObject jsonObject = null;
            boolean triggerFound = false;
            int i = 0;
            try {
                // Walks from the newest message back to the poll that is still open. For example,
                // [TRIGGER A, END, TRIGGER B, RESULT r1, RESULT r2] visits r2, r1, then TRIGGER B
                // and stops with [TRIGGER B, r1, r2]. If END is the newest message, the list is
                // cleared at once.
                for (i = msgs.length() - 1; i >= 0; i--) {
                     jsonObject = msgs.getJSONObject(i);

                     Log.d(TAG, "message (" + i + ") " + jsonObject.toString());
                     PollMessage pollMessage = gson.fromJson(jsonObject.toString(), PollMessage.class);

                     // Inserting at index 0 while walking backwards keeps the collected messages
                     // in their array order.
                     messageHistory.add(0, pollMessage);

                     // An END before any TRIGGER means no poll is open, so nothing collected so
                     // far applies.
                     if (pollMessage.getMessageType() == PollMessage.MessageType.POLL_END) { 
                         messageHistory.clear();
                          break;
                      }
                      else if (pollMessage.getMessageType() == PollMessage.MessageType.POLL_TRIGGER){
                          triggerFound = true;
                          break;
                      }
                }
            } catch (Exception e) {
                Log.d(TAG, "History : Failed to parse history", e);
                try {
                    // i still holds the index of the message that failed to parse, so that message
                    // can be logged.
                    Log.d(TAG, "Offending message: " + msgs.getJSONObject(i));
                } catch (JSONException e1) {}
                messageHistory.clear();
            }

            // Also covers a window of 100 messages with no trigger: the results collected from an
            // older poll are dropped.
            if (!triggerFound) {
                messageHistory.clear();
            }

            initializeStateManager(messageHistory);
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            Log.d(TAG, "History : ERROR on channel " + channel + " : " + error.toString());
            // A failed history request still rebuilds the manager, empty, and subscribes, so live
            // polls keep arriving.
            initializeStateManager(new ArrayList<PollMessage>());
        }
    };
    
    private void onMessageReceived(Object message) {
        try {
            // Non-object messages, such as plain strings, fail this cast and are logged and
            // ignored.
            JSONObject msg = (JSONObject) message;
            Gson gson = getGson();
            Log.d(TAG, "json message : " + msg.toString());
            PollMessage pollMessage = gson.fromJson(msg.toString(), PollMessage.class);
            handleMessage(pollMessage);
        } catch (ClassCastException e) {
            Log.e(TAG, "Message received is not a JSON Object", e);
        }
    }

    private Callback mResponseChannelCallback = new Callback() {
        @Override
        public void successCallback(String channel, Object message) {
            Log.d(TAG, "Response : Success " + channel + " : " + message);
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            Log.d(TAG, "Response : ERROR on channel " + channel + " : " + error.toString());
        }
    };
    
    /******************************
     * Message handling
     ******************************/
    
    private void handleMessage(PollMessage message) {

        Log.d(TAG, "Message Received: " + message);

        // Drops the message when no state manager exists.
        if (mStateManager == null) {
            return;
        }

        switch (message.getMessageType()) {
            case POLL_TRIGGER:
                // Each payload cast relies on the adapter having decoded the payload type that
                // matches the message type.
                PollTrigger trigger = (PollTrigger) message.getPayload();
                mStateManager.startPoll(trigger);
                // Passes the Poll that the manager built from the trigger, not the raw trigger, to
                // the notification.
                createNotification(mStateManager.getPoll(), trigger.getGameday());
                break;
            case POLL_RESULT:
                mStateManager.updatePollResults((PollResult) message.getPayload());
                break;
            case POLL_END:
                mStateManager.endPoll();
                removeNotification(mStateManager.getPoll());
                break;
            default:
                break;
        }
    }

    public void sendMessage(Object object) {

        // With no response channel known, answers are dropped silently.
        if (mStateManager == null || mStateManager.getResponseChannel() == null) {
            return;
        }

        String message;
        try {
            message = getGson().toJson(object);

            Log.d(TAG, "Sending message on (" + mStateManager.getResponseChannel() + "): " + message);

            // The Gson output is parsed back into a JSONObject because publish takes a JSONObject;
            // an object that serialises to a non-object JSON value makes this line throw
            // JSONException, which is only printed.
            JSONObject json = new JSONObject(message);
            mPubnub.publish(mStateManager.getResponseChannel(), json, mResponseChannelCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /******************************
     * Poll state APIs and helpers
     ******************************/

    public PollStateManager getPollStateManager() {
        return mStateManager;
    }

    @SuppressLint("NewApi")
    public void createNotification(Poll poll, PollTrigger.GameDayFlag gameDayFlag) {
        Log.d(TAG, "createNotification :: pollType = " + poll.getType() + " :: gameDayFlag = " + gameDayFlag);
      //only show the notification if we are in the stadium
        if (AttStadiumApplication.getInstance().isInsideAttStadiumGeofence()) {
          
            UserManagementApi userApi = AttStadiumApplication.getInstance().getUserManagementApi();
            // Counts the user as logged in only when a session exists and that session has a user
            // ID.
            boolean isUserLoggedIn = !(userApi.getCurrentSession() == null || userApi.getCurrentSession().getUserId() == null);
    
            // Notification sound from the app's raw resources
            Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.stadium_ring_tone);

            // Built up front as the fallback target for logged-out users and for unknown poll
            // types.
            Intent fzIntent = FanZoneActivity.getStartIntent(this, false, false, false);
            String message = "";
            Intent intent = null;
            AppConfig appConfig = AttStadiumApplication.getInstance().getAppConfig();
            switch (poll.getPollType()) {
                case Quiz:
                    message = getQuizTitle(appConfig, gameDayFlag);
                    if (isUserLoggedIn) { // If user has not logged in, direct to fan zone page
                        Intent quizIntent = FanZonePollsQuizzesActivity.getStartIntent(
                                this,
                                poll,
                                userApi.getCurrentSession().getUserId(),
                                null
                        );
                        intent = quizIntent;
                    } else {
                        intent = fzIntent;
                    }
                    break;
                case PostAPic: {
                    message = getPostAPicTitle(appConfig, gameDayFlag);
                    if (isUserLoggedIn) { // If user has not logged in, direct to fan zone page
                        intent = new Intent(this, FanZonePostAPictureActivity.class);
                    } else {
                        intent = fzIntent;
                    }
                    break;
                }
                case UniteThisHouse: {
                    message = getCheerMessage(appConfig, gameDayFlag);
                    // UniteThisHouse opens its tutorial whether or not the user is logged in.
                    intent = new Intent(this, UniteThisHouseTutorialActivity.class);
                    break;
                }
                default:
                    intent = fzIntent;
                    break;
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its extras with this intent's.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    
            // Build notification
            Notification noti = null;
            Notification.Builder notiBuilder = new Notification.Builder(this)
                                                               .setContentTitle(message)
                                                               .setSound(sound)
                                                               .setSmallIcon(R.drawable.ic_launcher)
                                                               .setContentIntent(pIntent);
            // Notification.Builder.build exists from API 16; older releases use getNotification.
            if (Build.VERSION.SDK_INT >= 16) {
                noti = notiBuilder.build();
            } else {
                noti = notiBuilder.getNotification();
            }
                 
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(NOTIFICATION_IDENTIFIER, noti);
            
            broadcastPoll(message, poll);
        }
    }

    public static String getQuizTitle(AppConfig appConfig, PollTrigger.GameDayFlag gameDayFlag) {
        // CollegeGameday selects the college text from the app config; every other flag falls back
        // to the default text, and the two methods below follow the same rule.
        switch (gameDayFlag) {
            case CollegeGameday:
                return appConfig.getCollegePollMessage();
            default:
                return appConfig.getPollMessage();
        }
    }

    public static String getPostAPicTitle(AppConfig appConfig, PollTrigger.GameDayFlag gameDayFlag) {
        switch (gameDayFlag) {
            case CollegeGameday:
                return appConfig.getCollegePostAPicMessage();
            default:
                return appConfig.getPostAPicMessage();
        }
    }

    public static String getCheerMessage(AppConfig appConfig, PollTrigger.GameDayFlag gameDayFlag) {
        switch (gameDayFlag) {
            case CollegeGameday:
                return appConfig.getCollegeCheerMessage();
            default:
                return appConfig.getCheerMessage();
        }
    }

    public void removeNotification(Poll poll) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_IDENTIFIER);
    }

    private void broadcastPoll(String message, Poll poll) {
      //only broadcast the poll if we are in the stadium
        if (AttStadiumApplication.getInstance().isInsideAttStadiumGeofence()) {
            // Receivers filter on NOTIFICATION, check EXTRA_TYPE for TYPE_POLL, and then read the
            // Poll and the same title that the notification shows.
            Intent intent = new Intent(NOTIFICATION);
            intent.putExtra(EXTRA_TYPE, TYPE_POLL);
            intent.putExtra(EXTRA_POLL, poll);
            intent.putExtra(EXTRA_MESSAGE, message);
            sendBroadcast(intent);
        }
    }

    public class FanzoneServiceBinder extends Binder {
        public FanZoneService getService() {
            // Returns the running service instance itself, so bound clients call its public
            // methods directly on the same object.
            return FanZoneService.this;
        }
    }


}
