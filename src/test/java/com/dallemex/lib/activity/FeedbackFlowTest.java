/*
 * Drives the feedback flow screen by screen under Robolectric. Helpers open a settings entry,
 * follow each started activity with next, pick a place, category and label, and send the report;
 * stored then queries the server for what arrived. Each test uses a fresh ANDROID_ID, so stored
 * sees only that test's reports. setUp marks the app tour as seen so it does not interrupt the
 * flow, and appTourOpensUntilItIsDismissed clears that flag again. Results are checked in screen
 * text, in the server's stored JSON and in the library's shared preferences.
 */
package com.dallemex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyromex.attstadium.android.TestHost;
import com.dallemex.lib.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The feedback flow from the settings' feedback entries on, against the stand-in's feedback backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {

    /**
     * Unique per test, and also sent to the server as the device id with "android" appended.
     */
    private String device;

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        // Each test reports from its own device, so the stand-in's stats start at zero.
        device = "device" + System.nanoTime();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // Without this flag the app tour would open ahead of the flow's screens. commit writes
        // synchronously, so the flag is in place before any activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dallemex.lib", 0).edit()
                .putBoolean(SnitchFlowActivity.HAS_SEEN_APPTOUR, true).commit();
    }

    /** Lets the background requests answer until the activity starts another, then opens that one. */
    private static Activity next(final Activity from) throws Exception {
        // A one-element array lets the anonymous Condition keep the intent across polls. Once
        // found it is held, because getNextStartedActivity removes it from the queue.
        final Intent[] next = new Intent[1];
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                if (next[0] == null) {
                    next[0] = shadowOf(from).getNextStartedActivity();
                }
                return next[0] != null;
            }
        }));
        // The class is resolved from the intent's component, so callers cast to the screen they
        // expect; a wrong screen fails on the cast.
        return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
                next[0]).setup().get();
    }

    /** The feedback entry with the key of the settings that the main screen's drawer opens. */
    private static SnitchStartActivity feedback(String key) throws Exception {
        // Settings comes from the main screen's drawer. Tapping the preference with this key
        // starts SnitchStartActivity, which TestHost.next opens.
        Activity settings = TestHost.drawer(com.cyromex.attstadium.android.R.string.item_settigs);
        TestHost.tapSetting(settings, key);
        return (SnitchStartActivity) TestHost.next(settings);
    }

    /** No entry of the app names an entity the backend lacks: that test starts the flow from the intent an entry sends. */
    private static SnitchStartActivity start(String entityId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnitchStartActivity.class);
        // The start flag plus an entity id is all this intent carries, so any id can be tried.
        intent.putExtra(SnitchFlowActivity.EXTRA_START_SNITCH, true);
        intent.putExtra(SnitchFlowActivity.EXTRA_ENTITY_ID, entityId);
        return Robolectric.buildActivity(SnitchStartActivity.class, intent).setup().get();
    }

    /** From game day's list to the place at the position, once the categories have loaded. */
    private static TwoByTwoActivity place(int position) throws Exception {
        // The gameday entry's start screen leads on to the taxonomy list of places.
        TaxonomyActivity taxonomy = (TaxonomyActivity) next(feedback("pref_feedback_gameday"));
        ListView list = (ListView) taxonomy.findViewById(R.id.dallemex_list);
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return categories(taxonomy);
    }

    private static TwoByTwoActivity categories(Activity from) throws Exception {
        // The categories screen counts as loaded once its switcher shows child 1 rather than child
        // 0.
        final ViewSwitcher switcher = (ViewSwitcher) next(from).findViewById(R.id.dallemex_switcher);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return switcher.getDisplayedChild() == 1;
            }
        }));
        // The switcher's context is the activity holding it, so this returns the categories screen
        // without another lookup.
        return (TwoByTwoActivity) switcher.getContext();
    }

    /** Chooses the category, then the first label on its page; returns the comments screen. */
    private static CommentsActivity comments(TwoByTwoActivity twoByTwo, int category) throws Exception {
        // Clicks the given category button, for example dallemex_product_good, then next. On the
        // labels screen the first label's toggle is set before moving on to comments.
        twoByTwo.findViewById(category).performClick();
        twoByTwo.findViewById(R.id.dallemex_next).performClick();
        Activity labels = next(twoByTwo);
        ((ViewGroup) labels.findViewById(R.id.dallemex_button_1)).findViewById(R.id.dallemex_toggle).performClick();
        labels.findViewById(R.id.dallemex_next).performClick();
        return (CommentsActivity) next(labels);
    }

    private static ThankYouActivity send(CommentsActivity comments) throws Exception {
        comments.findViewById(R.id.dallemex_next).performClick();
        return (ThankYouActivity) next(comments);
    }

    private JsonArray stored() throws Exception {
        // Asks the server's snitches endpoint for this test's device, using the ANDROID_ID set in
        // setUp with "android" appended.
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.dallemex_server_url)
                + "snitches?device_id=" + device + "android");
        // The reply must be a JSON object with a snitches array. Each element is one stored
        // report, keyed by the form fields that were sent.
        return JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonArray("snitches");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportGoesThroughEachStepAndIsStored() throws Exception {
        TwoByTwoActivity twoByTwo = place(0);
        assertEquals("Food", text(twoByTwo, R.id.dallemex_product_text));
        // Choosing product_bad makes the labels screen take its title from the category.
        twoByTwo.findViewById(R.id.dallemex_product_bad).performClick();
        twoByTwo.findViewById(R.id.dallemex_next).performClick();
        Activity labels = next(twoByTwo);
        assertEquals("Food let me down", text(labels, R.id.dallemex_title));
        ((ViewGroup) labels.findViewById(R.id.dallemex_button_2)).findViewById(R.id.dallemex_toggle).performClick();
        ((ViewGroup) labels.findViewById(R.id.dallemex_button_4)).findViewById(R.id.dallemex_toggle).performClick();
        // Labels 2 and 4 are toggled before moving on.
        labels.findViewById(R.id.dallemex_next).performClick();
        CommentsActivity comments = (CommentsActivity) next(labels);
        ((EditText) comments.findViewById(R.id.dallemex_comments)).setText("Cold fries");
        ((ViewGroup) comments.findViewById(R.id.dallemex_nps_button_3)).findViewById(R.id.dallemex_toggle).performClick();

        ThankYouActivity thankYou = send(comments);

        assertEquals("Thank you! Your feedback on Concessions has been sent.", text(thankYou, R.id.dallemex_message));
        JsonArray stored = stored();
        assertEquals(1, stored.size());
        JsonObject report = stored.get(0).getAsJsonObject();
        // Keys are the form field names as sent, brackets included, and every value is compared as
        // a string.
        assertEquals("concessions", report.get("entity[external_id]").getAsString());
        assertEquals("7", report.get("entity[external_category_id]").getAsString());
        assertEquals("-1", report.get("snitch[product_good]").getAsString());
        assertEquals("10", report.get("snitch[product_bad]").getAsString());
        assertEquals("Cold fries", report.get("snitch[comment]").getAsString());
        assertEquals("1", report.get("snitch[net_promoter_score]").getAsString());
        // A single send leaves the library's numSnitches preference at 1.
        assertEquals(1, thankYou.getSharedPreferences("com.dallemex.lib", 0).getInt("numSnitches", 0));
    }

    @Test
    public void placeWithoutChildrenOpensItsCategoriesDirectly() throws Exception {
        // The tour entry skips the place list and lands on the categories screen directly.
        TwoByTwoActivity twoByTwo = categories(feedback("pref_feedback_tour"));

        assertEquals("Place", text(twoByTwo, R.id.dallemex_product_text));
        assertEquals("Stadium tours", twoByTwo.getSnitchable().getName());
    }

    @Test
    public void unknownEntityShowsTheServerError() throws Exception {
        final FragmentActivity start = start("nowhere");

        // The error shows up as a fragment tagged server_exception once the backend's reply has
        // been handled.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return start.getSupportFragmentManager().findFragmentByTag("server_exception") != null;
            }
        }));
    }

    @Test
    public void chosenFavoritesAreAddedToTheReport() throws Exception {
        CommentsActivity comments = comments(place(0), R.id.dallemex_product_good);
        // quick_favs opens the list of suggested comments.
        comments.findViewById(R.id.dallemex_quick_favs).performClick();
        FavoritesSelectionActivity favorites = (FavoritesSelectionActivity) next(comments);
        ListView list = (ListView) favorites.findViewById(R.id.dallemex_list);
        // Row 1 is the suggestion checked below, and its text must become the report's comment.
        assertEquals("Lines were long", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.dallemex_message)).getText().toString());

        list.setItemChecked(1, true);
        favorites.findViewById(R.id.dallemex_add_choices).performClick();
        assertTrue(favorites.isFinishing());
        // The comments screen is rebuilt from its own intent after the favourites screen finishes.
        // The chosen suggestion must still reach the sent report.
        comments = Robolectric.buildActivity(CommentsActivity.class, comments.getIntent()).setup().get();
        send(comments);

        JsonObject report = stored().get(0).getAsJsonObject();
        assertEquals("Lines were long", report.get("snitch[comment]").getAsString());
        // The suggestion is also sent by id, as the first element of the array field
        // snitch[selected_suggested_comment_ids][].
        assertEquals("21", report.getAsJsonArray("snitch[selected_suggested_comment_ids][]").get(0).getAsString());
    }

    @Test
    public void infoShowsTheSharingFaq() throws Exception {
        CommentsActivity comments = comments(place(1), R.id.dallemex_product_good);
        // Place 1's comments screen must show the info button, which opens the FAQ.
        View info = comments.findViewById(R.id.dallemex_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();

        InfoActivity faq = (InfoActivity) next(comments);

        assertEquals("Sharing publicly", text(faq, R.id.dallemex_title));
        assertEquals("Feedback you share publicly is shown on the venue's page, without your name.",
                text(faq, R.id.dallemex_message));
        // got_it only has to finish the FAQ screen.
        faq.findViewById(R.id.dallemex_got_it).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void thankYouSharesTheSocialMessage() throws Exception {
        ThankYouActivity thankYou = send(comments(place(1), R.id.dallemex_product_good));

        thankYou.findViewById(R.id.dallemex_share).performClick();

        // The share button starts a chooser, and the send intent it wraps sits in EXTRA_INTENT.
        Intent send = shadowOf(thankYou).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I just gave feedback on Restrooms. Have your say too!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportNamingAHeroEarnsAStar() throws Exception {
        // With place 2 and service_good, the comments screen shows the hero name field; filling it
        // in earns the star checked below.
        CommentsActivity comments = comments(place(2), R.id.dallemex_service_good);
        EditText hero = (EditText) comments.findViewById(R.id.dallemex_hero_name);
        assertEquals(View.VISIBLE, hero.getVisibility());
        hero.setText("Sam at gate 4");
        ThankYouActivity thankYou = send(comments);

        thankYou.findViewById(R.id.dallemex_home).performClick();
        // Thank-you starts home, and home in turn starts the earned-star screen.
        Activity home = next(thankYou);
        EarnedStarActivity star = (EarnedStarActivity) next(home);

        assertEquals(1, star.getSharedPreferences("com.dallemex.lib", 0).getInt("numStars", 0));
        ImageView image = (ImageView) star.findViewById(R.id.earned_star_image);
        // With numStars at 1, the image must come from dallemex_earned_star1.
        assertEquals(R.drawable.dallemex_earned_star1, shadowOf(image.getDrawable()).getCreatedFromResId());

        star.findViewById(R.id.dallemex_share).performClick();
        Intent send = shadowOf(star).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }

    @Test
    public void appTourOpensUntilItIsDismissed() throws Exception {
        // Clears the flag that setUp set, so the tour opens after the categories screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dallemex.lib", 0).edit()
                .putBoolean(SnitchFlowActivity.HAS_SEEN_APPTOUR, false).commit();
        Activity twoByTwo = next(feedback("pref_feedback_tour"));
        AppTourActivity tour = (AppTourActivity) next(twoByTwo);

        tour.findViewById(R.id.apptour_dissmiss).performClick();

        assertTrue(tour.isFinishing());
        // Dismissing must both finish the tour and set the flag to true, so the tour does not open
        // again.
        assertTrue(tour.getSharedPreferences("com.dallemex.lib", 0).getBoolean(SnitchFlowActivity.HAS_SEEN_APPTOUR, false));
    }
}
