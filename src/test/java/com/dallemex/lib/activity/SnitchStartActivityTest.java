package com.dallemex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dallemex.lib.api.DallemexApiResponse;
import com.dallemex.lib.api.EmbeddedApplicationDataApi;
import com.dallemex.lib.api.Snitchable;
import com.dallemex.lib.binding.DallemexLibModule;
import com.google.inject.AbstractModule;
import com.google.inject.util.Modules;

import javax.inject.Inject;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

/**
 * The start of the feedback flow. The embedded application data comes from a canned body handed
 * to the API's own parsing (no feedback backend is needed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnitchStartActivityTest {

    static String body;
    static String requestedPath;

    public static class CannedEmbeddedApplicationDataApi extends EmbeddedApplicationDataApi {
        @Inject
        public CannedEmbeddedApplicationDataApi(Context context) {
            super(context);
        }

        @Override
        public DallemexApiResponse get(String path) {
            requestedPath = path;
            try {
                BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                response.setEntity(new StringEntity(body, "UTF-8"));
                return new DallemexApiResponse(response);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @After
    public void resetInjector() {
        RoboGuice.util.reset();
    }

    private Intent start(String json) throws InterruptedException {
        body = json;
        Application app = RuntimeEnvironment.getApplication();
        RoboGuice.setBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE,
                Modules.override(RoboGuice.newDefaultRoboModule(app), new DallemexLibModule()).with(new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(EmbeddedApplicationDataApi.class).to(CannedEmbeddedApplicationDataApi.class);
                    }
                }));
        Intent intent = new Intent(app, SnitchStartActivity.class);
        intent.putExtra(SnitchFlowActivity.EXTRA_START_SNITCH, true);
        intent.putExtra(SnitchFlowActivity.EXTRA_ENTITY_ID, "gameday");
        Activity activity = Robolectric.buildActivity(SnitchStartActivity.class, intent).setup().get();
        return waitForNextActivity(activity);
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

    @Test
    public void entityWithChildrenOpensTaxonomyAndLeafOpensTwoByTwo() throws Exception {
        Intent next = start("{\"entity\": {\"name\": \"Stadium\", \"external_id\": \"gameday\", \"children\": ["
                + "{\"name\": \"Concessions\", \"external_id\": \"food\"},"
                + "{\"name\": \"Restrooms\", \"external_id\": \"restrooms\"}]},"
                + " \"faq_dictionary\": []}");

        assertEquals("embedded_application_data?id=gameday", requestedPath);
        assertEquals(TaxonomyActivity.class.getName(), next.getComponent().getClassName());

        TaxonomyActivity taxonomy = Robolectric.buildActivity(TaxonomyActivity.class, next).setup().get();
        ListView list = (ListView) taxonomy.findViewById(com.dallemex.lib.R.id.dallemex_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Restrooms", row.getText().toString());

        // A child without a "children" key is a leaf.
        list.performItemClick(row, 1, 1);
        Intent leaf = shadowOf(taxonomy).getNextStartedActivity();
        assertEquals(TwoByTwoActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals("restrooms", ((Snitchable) leaf.getSerializableExtra(SnitchFlowActivity.EXTRA_SNITCHABLE)).getExternalId());
    }

    @Test
    public void entityWithoutChildrenKeyOpensTwoByTwoAndStoresSocialMessages() throws Exception {
        Intent next = start("{\"entity\": {\"name\": \"Tours\", \"external_id\": \"tours\"},"
                + " \"faq_dictionary\": [{\"id\": \"share_publicly\", \"title\": \"Sharing\", \"text\": \"Shown to all\"}],"
                + " \"social_messages\": [{\"platform\": \"twitter\", \"default_message_opening\": \"I rated \","
                + " \"default_message_closing\": \"!\"}]}");

        assertEquals(TwoByTwoActivity.class.getName(), next.getComponent().getClassName());
        ApplicationDataStore store = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ApplicationDataStore.class);
        assertEquals("Sharing", store.getFAQ("share_publicly").getTitle());
        assertNotNull(store.getSocialMessage("twitter"));
        assertEquals("I rated Tours!", store.getSocialMessage("twitter").getDefaultMessage("Tours"));
    }
}
