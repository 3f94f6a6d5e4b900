/*
 * Entry screen of the feedback flow. It resets the shared SnitchForm, takes the entity id from the
 * intent or the last persisted one, and on resume fetches that entity's data on the injected
 * executor. On success the store gets the fetched FAQs and social messages. The user then goes to
 * TaxonomyActivity for an entity with children, or to TwoByTwoActivity for a leaf. On failure an
 * error dialog is shown, and the abortTask flag set in onPause keeps either outcome from acting
 * once the screen is no longer in front.
 */
package com.dallemex.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.dallemex.lib.R;
import com.dallemex.lib.api.ApplicationData;
import com.dallemex.lib.api.EmbeddedApplicationData;
import com.dallemex.lib.api.EmbeddedApplicationDataApi;
import com.dallemex.lib.api.ServerExceptionAlertDialog;
import com.dallemex.lib.api.Snitchable;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import roboguice.util.RoboAsyncTask;

/** Initial Administrative Work and handling of deeplinked entityIds */
public class SnitchStartActivity extends SnitchFlowActivity {

    private FetchApplicationDataTask embeddedApplicationTask;
    private boolean abortTask;
    @Inject SnitchForm snitchForm;
    @Inject Executor executor;
    @Inject Clock clock;
    private String entityID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dallemex_snitch_start);
        // With animation off, screens opened from here appear without the incoming slide.
        super.setUseAnimation(false);
        snitchForm.clear();

        entityID = getIntent().getStringExtra(EXTRA_ENTITY_ID);

        // An id from the intent is persisted for later launches; without one, the last persisted
        // id is used, or an empty string if none was saved. Example: a launch with id "42" stores
        // it, and a later launch without the extra reuses "42".
        if (entityID == null || entityID.isEmpty()) {
            SharedPreferences settings = getSharedPreferences("com.dallemex.lib", 0);
            entityID = settings.getString(EXTRA_ENTITY_ID, "");
        } else {
            SharedPreferences settings = getSharedPreferences("com.dallemex.lib", 0);
            // commit() writes synchronously, so the id is saved before onResume starts the fetch.
            settings.edit().putString(EXTRA_ENTITY_ID, entityID).commit();
        }

        // The earned-star flag is the one forwarded by ThankYouActivity.navigateHome.
        if(getResources().getBoolean(R.bool.dallemex_earned_rewards_enabled) && getIntent().getBooleanExtra(SnitchFlowActivity.USER_STAT_EARNED_STAR, false)) {
            Intent intent = new Intent(getApplicationContext(), EarnedStarActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen after it was stopped closes it; onResume then sees
        // isFinishing() and starts no fetch.
        finish();
    }

    @Override
    protected void onResume() {
        // Cleared before the task starts. onPause sets it so that a result arriving after pause
        // does not open the next screen or show the error dialog.
        abortTask = false;
        if(getIntent().getBooleanExtra(EXTRA_START_SNITCH, false) && !isFinishing()) {
            // Start time is stored in whole seconds: 1,500 ms becomes 1.
            snitchForm.storeStartTime(clock.getCurrentTimeMillis() / 1000);
            embeddedApplicationTask = new FetchApplicationDataTask(this, executor);
            embeddedApplicationTask.execute();
        }
        else {
            // A launch without EXTRA_START_SNITCH, such as the one from
            // ThankYouActivity.navigateHome when the configured start class is this one, only
            // closes the screen.
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        abortTask = true;

        if(embeddedApplicationTask != null) {
            // cancel(true) may interrupt call(); if a result or exception still arrives, the
            // abortTask check keeps it from acting.
            embeddedApplicationTask.cancel(true);
        }
        super.onPause();
    }

    private String getEmbeddedId() {
        String embeddedId;

        if(entityID == null || entityID.equals("")) {
            // An empty entityID falls back to the id held in the string resources.
            embeddedId = getString(R.string.dallemex_embedded_entity_id);
        } else {
            embeddedId = entityID;
        }

        Log.d(TAG, String.format("Using embeddedId: %s", embeddedId));

        return embeddedId;
    }

    private class FetchApplicationDataTask extends RoboAsyncTask<Snitchable> {

        @Inject EmbeddedApplicationDataApi api;

        public FetchApplicationDataTask(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public Snitchable call() throws Exception {
            // Runs off the UI thread. The store is replaced with data holding the FAQs and the
            // social messages from the embedded response.
            EmbeddedApplicationData data = api.fetch(getEmbeddedId());

            ApplicationData.Builder builder = new ApplicationData.Builder().withSocialMessages(data.getSocialMessages());
            for(ApplicationData.Faq faq : data.getFaqs()) {
                builder.withFAQ(faq);
            }
            store.setData(builder.build());

            return data.getEntity();
        }

        @Override
        protected void onSuccess(Snitchable result) throws Exception {
            Intent intent;

            // Leaf entities go straight to the two-by-two screen; entities with children go to the
            // category list first.
            if(!result.hasChildren()) {
                intent = new Intent(getContext(), TwoByTwoActivity.class);
                intent.putExtra(EXTRA_SNITCHABLE, result);
            }
            else {
                intent = new Intent(getContext(), TaxonomyActivity.class);
                intent.putExtra(EXTRA_SNITCHABLE, result);
            }

            // The intent is always built, but it is launched only while the screen is still in
            // front.
            if(!abortTask) {
                startActivity(intent);
            }
        }

        @Override
        protected void onException(Exception e) {
            Log.e(TAG, String.format("Exception thrown: %s Message: %s", e.toString(), e.getMessage()));
            if(!abortTask) {
                DialogFragment dialog = new ServerExceptionAlertDialog();
                dialog.show(getSupportFragmentManager(), "server_exception");
            }
        }
    }
}
