package com.dallemex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dallemex.lib.R;
import com.dallemex.lib.api.DallemexApiResponse;
import com.dallemex.lib.api.EmbeddedApplicationDataApi;
import com.dallemex.lib.api.SnitchableMetadataApi;
import com.dallemex.lib.api.SnitchesApi;
import com.dallemex.lib.binding.DallemexLibModule;
import com.google.inject.AbstractModule;
import com.google.inject.util.Modules;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

/**
 * The feedback flow from its start screen on. The three API classes answer with canned bodies,
 * which go through their own parsing (no feedback backend is needed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackFlowTest {

    static final String METADATA = "{\"mood_types\": ["
            + "{\"descriptive_labels\": [\"Taste\", \"Price\", \"Choice\", \"Speed\", \"Size\", \"Heat\", \"Look\", \"Value\", \"Smell\"]},"
            + "{\"descriptive_labels\": [\"Staff\", \"Wait\", \"Help\", \"Clean\", \"Smile\", \"Order\", \"Pay\", \"Seats\", \"Signs\"]}],"
            + " \"mood_category_titles\": [{\"positive\": \"Loved the food\", \"negative\": \"Food let me down\"},"
            + " {\"positive\": \"Great service\", \"negative\": \"Poor service\"}],"
            + " \"mood_categories\": [\"Food\", \"Service\"],"
            + " \"comments\": [{\"id\": \"0\", \"message\": \"Nothing to add\"}, {\"id\": \"5\", \"message\": \"Lines were long\"}],"
            + " \"nps_mood_1\": \"No\", \"nps_mood_2\": \"Maybe not\", \"nps_mood_3\": \"Maybe\", \"nps_mood_4\": \"Yes\","
            + " \"nps_prompt\": \"Recommend us?\"}";

    static Map<String, String> bodies = new HashMap<String, String>();
    static String requestedPath;
    static List<NameValuePair> posted;

    static DallemexApiResponse answer(String path) throws IOException {
        requestedPath = path;
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(bodies.get(path.replaceAll("\\?.*", "")), "UTF-8"));
        return new DallemexApiResponse(response);
    }

    public static class CannedEmbeddedApi extends EmbeddedApplicationDataApi {
        @Inject
        public CannedEmbeddedApi(Context context) {
            super(context);
        }

        @Override
        public DallemexApiResponse get(String path) throws IOException {
            return answer(path);
        }
    }

    public static class CannedMetadataApi extends SnitchableMetadataApi {
        @Inject
        public CannedMetadataApi(Context context) {
            super(context);
        }

        @Override
        public DallemexApiResponse get(String path) throws IOException {
            return answer(path);
        }
    }

    public static class CannedSnitchesApi extends SnitchesApi {
        @Inject
        public CannedSnitchesApi(Context context) {
            super(context);
        }

        @Override
        public DallemexApiResponse post(String path, List<NameValuePair> params) throws IOException {
            posted = params;
            return answer(path);
        }
    }

    @Before
    public void cannedApis() {
        Application app = RuntimeEnvironment.getApplication();
        RoboGuice.setBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE,
                Modules.override(RoboGuice.newDefaultRoboModule(app), new DallemexLibModule()).with(new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(EmbeddedApplicationDataApi.class).to(CannedEmbeddedApi.class);
                        bind(SnitchableMetadataApi.class).to(CannedMetadataApi.class);
                        bind(SnitchesApi.class).to(CannedSnitchesApi.class);
                    }
                }));
        bodies.clear();
        bodies.put("snitchable_metadata", METADATA);
        bodies.put("snitches", "{\"message\": \"<b>Thanks</b> for your feedback\","
                + " \"user_stats\": {\"stars\": 1, \"snitch_points\": 10, \"total_snitches\": 1}}");
    }

    @After
    public void resetInjector() {
        RoboGuice.util.reset();
    }

    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    private static Intent startFlow(String entityId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnitchStartActivity.class);
        intent.putExtra(SnitchFlowActivity.EXTRA_START_SNITCH, true);
        intent.putExtra(SnitchFlowActivity.EXTRA_ENTITY_ID, entityId);
        return waitForNextActivity(Robolectric.buildActivity(SnitchStartActivity.class, intent).setup().get());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void toggle(Activity activity, int titledCheckBoxId) {
        ((ViewGroup) activity.findViewById(titledCheckBoxId)).findViewById(R.id.dallemex_toggle).performClick();
    }

    private static String param(String name) {
        for (NameValuePair pair : posted) {
            if (pair.getName().equals(name)) {
                return pair.getValue();
            }
        }
        return null;
    }

    @Test
    public void entityWithChildrenOpensTaxonomyAndALeafOpensTwoByTwo() throws Exception {
        bodies.put("embedded_application_data", "{\"entity\": {\"name\": \"Stadium\", \"external_id\": \"gameday\","
                + " \"children\": [{\"name\": \"Concessions\", \"external_id\": \"food\"},"
                + " {\"name\": \"Restrooms\", \"external_id\": \"restrooms\"}]}, \"faq_dictionary\": []}");

        TaxonomyActivity taxonomy = open(TaxonomyActivity.class, startFlow("gameday"));

        assertEquals("embedded_application_data?id=gameday", requestedPath);
        ListView list = (ListView) taxonomy.findViewById(R.id.dallemex_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Restrooms", row.getText().toString());
        // A child without a "children" key is a leaf.
        list.performItemClick(row, 1, 1);
        assertEquals(TwoByTwoActivity.class.getName(), shadowOf(taxonomy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportGoesFromCategoriesThroughLabelsAndCommentsToThankYou() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dallemex.lib", 0).edit()
                .putBoolean(SnitchFlowActivity.HAS_SEEN_APPTOUR, true).commit();
        bodies.put("embedded_application_data", "{\"entity\": {\"name\": \"Tours\", \"external_id\": \"tours\","
                + " \"external_source\": \"venue\"}, \"faq_dictionary\": []}");

        TwoByTwoActivity twoByTwo = open(TwoByTwoActivity.class, startFlow("tours"));
        ViewSwitcher switcher = (ViewSwitcher) twoByTwo.findViewById(R.id.dallemex_switcher);
        for (int i = 0; i < 100 && switcher.getDisplayedChild() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("snitchable_metadata?snitchable[external_id]=tours&snitchable[external_source]=venue", requestedPath);
        assertEquals("Food", ((TextView) twoByTwo.findViewById(R.id.dallemex_product_text)).getText().toString());
        View next = twoByTwo.findViewById(R.id.dallemex_next);
        assertFalse(next.isEnabled());
        twoByTwo.findViewById(R.id.dallemex_product_bad).performClick();
        assertTrue(next.isEnabled());
        next.performClick();

        ThreeByThreeActivity labels = open(ThreeByThreeActivity.class, shadowOf(twoByTwo).getNextStartedActivity());
        assertEquals("Food let me down", ((TextView) labels.findViewById(R.id.dallemex_title)).getText().toString());
        toggle(labels, R.id.dallemex_button_2);
        toggle(labels, R.id.dallemex_button_4);
        labels.findViewById(R.id.dallemex_next).performClick();

        CommentsActivity comments = open(CommentsActivity.class, shadowOf(labels).getNextStartedActivity());
        ((EditText) comments.findViewById(R.id.dallemex_comments)).setText("Cold fries");
        toggle(comments, R.id.dallemex_nps_button_3);
        comments.findViewById(R.id.dallemex_next).performClick();

        ThankYouActivity thankYou = open(ThankYouActivity.class, waitForNextActivity(comments));
        assertEquals("Thanks for your feedback", ((TextView) thankYou.findViewById(R.id.dallemex_message)).getText().toString());
        assertEquals("tours", param("entity[external_id]"));
        assertEquals("-1", param("snitch[product_good]"));
        assertEquals("10", param("snitch[product_bad]"));
        assertEquals("-1", param("snitch[service_good]"));
        assertEquals("Cold fries", param("snitch[comment]"));
        assertEquals("1", param("snitch[net_promoter_score]"));
    }
}
