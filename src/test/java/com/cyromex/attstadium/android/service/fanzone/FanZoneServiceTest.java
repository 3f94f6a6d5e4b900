/*
 * Runs a live poll end to end. It logs a user in, marks them inside the stadium geofence, creates
 * FanZoneService and makes binding to it return that instance. It waits until something has
 * subscribed to master_channel, publishes a poll trigger there through the HTTP interface at
 * R.string.pubnub_host, and waits for one notification. It then opens the notification's content
 * intent as FanZonePollsQuizzesActivity, picks the second answer, and waits for the answer in the
 * response channel's history and for the finish fragment. get fetches a URL and parses its body as
 * JSON.
 */
package com.cyromex.attstadium.android.service.fanzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.FanZonePollsQuizzesActivity;
import com.cyromex.attstadium.android.fragment.FanZonePollFinishFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

/** A live poll: published on the stand-in's publish/subscribe service, shown as a notification, answered back. */
@RunWith(RobolectricTestRunner.class)
public class FanZoneServiceTest {

    /**
     * Poll 2002, with answers keyed "1" and "2", asks for answers on response_channel_2002, the
     * channel read back at the end.
     */
    private static final String TRIGGER = "{\"type\":\"poll_trigger\",\"payload\":{\"response_channel\":\"response_channel_2002\","
            + "\"poll\":{\"id\":\"2002\",\"type\":\"0\",\"content_id\":\"2002\",\"duration\":\"60\",\"is_active\":true,"
            + "\"question_body\":\"Who scores next?\",\"answers\":{\"1\":\"Home\",\"2\":\"Visitors\"},\"answer_count\":\"2\","
            + "\"correct_answer\":\"\"}}}";

    @Test
    public void aPublishedPollIsNotifiedInsideTheStadiumAndTheAnswerIsPublishedBack() throws Exception {
        StandInServer.startInProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Logs in first so the published answer can carry user id 1.
        AttStadiumApplication.getInstance().getUserManagementApi().login("fan@example.com", "touchdown1");
        // The flag is set directly, not derived from a location fix.
        AttStadiumApplication.getInstance().setInsideAttStadiumGeofence(true);
        FanZoneService service = Robolectric.buildService(FanZoneService.class).create().get();
        // After this, Robolectric's bindService returns this service's binder for the
        // FanZoneService component, so the app talks to the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FanZoneService.class), service.onBind(null));

        final String pubnub = "http://" + app.getString(R.string.pubnub_host) + "/";
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // Occupancy above zero shows that a client has subscribed. A trigger published
                // before that would not be delivered to it.
                return get(pubnub + "v2/presence/sub_key/any/channel/master_channel").getAsJsonObject().get("occupancy").getAsInt() > 0;
            }
        }));
        get(pubnub + "publish/any/any/0/master_channel/0/" + URLEncoder.encode(TRIGGER, "UTF-8"));

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // Exactly one notification is expected for the single trigger.
                return shadowOf(notifications).size() == 1;
            }
        }));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent quiz = shadowOf(notification.contentIntent).getSavedIntent();
        final FanZonePollsQuizzesActivity activity = Robolectric.buildActivity(FanZonePollsQuizzesActivity.class, quiz).setup().get();
        TestHost.runFor(100);
        // Opening the poll screen is expected to clear its notification.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("Who scores next?", ((TextView) activity.findViewById(R.id.tv_question)).getText().toString());

        RadioGroup answers = (RadioGroup) activity.findViewById(R.id.container_answers);
        // Answer buttons carry their answer key as a tag, so tag "2" selects the second answer.
        answers.check(answers.findViewWithTag("2").getId());
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // History answers with an array whose first element is the message list. The test
                // waits until that list is non-empty.
                return get(pubnub + "v2/history/sub-key/any/channel/response_channel_2002").getAsJsonArray().get(0).getAsJsonArray().size() > 0;
            }
        }));
        JsonArray answered = get(pubnub + "v2/history/sub-key/any/channel/response_channel_2002").getAsJsonArray().get(0).getAsJsonArray();
        // Compared as parsed JSON, so the key order and spacing of the published message do not
        // matter.
        assertEquals(JsonParser.parseString("{\"user\":{\"user_id\":\"1\"},\"answer\":{\"user_answer\":\"2\"}}"), answered.get(0));
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // After the answer is sent, the screen is expected to swap in the finish fragment.
                return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FanZonePollFinishFragment;
            }
        }));
    }

    /**
     * Turns IOException into AssertionError, so the Condition bodies above can call it without
     * handling checked exceptions.
     */
    private static com.google.gson.JsonElement get(String url) {
        try {
            return JsonParser.parseReader(new InputStreamReader(new URL(url).openStream()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
