/*
 * Lets the user choose which of four categories (product or service, good or bad) to rate, and
 * turns those choices into the form's list of pages. onCreate restores checked states from the
 * form and starts a metadata fetch in the background. When the fetch succeeds, the switcher shows
 * its second child and labels and button visibility are set from the metadata. Each toggle updates
 * pagination, enables either next or the other link, and empties that category's earlier
 * selections. Next and other both rebuild the form's pages and then open the grid screen or the
 * comments screen, and back clears the form.
 */
package com.dallemex.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dallemex.lib.R;
import com.dallemex.lib.api.ServerExceptionAlertDialog;
import com.dallemex.lib.api.Snitchable;
import com.dallemex.lib.api.SnitchableMetadata;
import com.dallemex.lib.api.SnitchableMetadataApi;
import com.dallemex.lib.views.ImageCheckBox;
import com.dallemex.lib.views.PagerIndicator;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;

import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

/**
 * Handles clicks on next and the other link, while toggles of the four category buttons go to the
 * separate listener field.
 */
public class TwoByTwoActivity extends SnitchFlowActivity implements View.OnClickListener {

    @Inject private SnitchForm form;
    @Inject private Executor executor;

    /**
     * Stays null until the metadata task succeeds; it is then read by metaDataRecieved and passed
     * on as an extra.
     */
    private SnitchableMetadata metadata;

    private ViewSwitcher viewSwitcher;
    private Button nextButton;
    private TextView otherLink;

    private ImageCheckBox productGood;
    private ImageCheckBox productBad;
    private ImageCheckBox serviceGood;
    private ImageCheckBox serviceBad;
    private TextView productText;
    private TextView serviceText;
    private PagerIndicator pagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView triggers onContentChanged, which binds the view fields that the rest of
        // onCreate uses.
        setContentView(R.layout.dallemex_twobytwo);

        if (actionBarAvailable() && shouldShowSnitchFlowTitle()) {
            getActionBar().setTitle(getSnitchable().getName());
        }

        // The fetch does not block, so text and visibility that depend on metadata are set later
        // in metaDataRecieved.
        fetchSnitchableMetadata(getSnitchable());

        if (shouldUseGoogleAnalytics()) {
            EasyTracker
                    .getInstance(this)
                    .send(MapBuilder.createEvent("2x2", "entity",
                            getSnitchable().getExternalSource() + "_" +
                                    getSnitchable().getExternalId(), null).build());
        }
        nextButton.setOnClickListener(this);
        otherLink.setOnClickListener(this);
        productBad.setOnToggleListener(listener);
        serviceBad.setOnToggleListener(listener);
        productGood.setOnToggleListener(listener);
        serviceGood.setOnToggleListener(listener);

        // Page types: 1 good product, 2 bad product, 4 good service, 8 bad service
        pagerIndicator.setPagination(form);
        // Checked states come from the pages the form already holds.
        productGood.setChecked(form.containsPage(SnitchForm.PAGE_PRODUCT_GOOD));
        productBad.setChecked(form.containsPage(SnitchForm.PAGE_PRODUCT_BAD));
        serviceGood.setChecked(form.containsPage(SnitchForm.PAGE_SERVICE_GOOD));
        serviceBad.setChecked(form.containsPage(SnitchForm.PAGE_SERVICE_BAD));

        // Exactly one of the two is enabled: next when at least one category is checked, the other
        // link when none is.
        nextButton.setEnabled(anyButtonsChecked());
        otherLink.setEnabled(anyButtonsChecked() ? false : true);
    }

    @Override
    protected void onResume() {
        // The tour starts before super.onResume and opens only when the resource flag is on and
        // hasSeenAppTour() returns false.
        if (shouldUseAppTour() && !hasSeenAppTour()) {
            Intent intent = new Intent(this, AppTourActivity.class);
            startActivity(intent);
        }

        super.onResume();
    }

    private boolean shouldUseAppTour() {
        return getResources().getBoolean(R.bool.dallemex_enable_apptour);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // The product and service text views are not bound here but later, in metaDataRecieved.
        viewSwitcher = (ViewSwitcher) findViewById(R.id.dallemex_switcher);
        productBad = (ImageCheckBox) findViewById(R.id.dallemex_product_bad);
        serviceBad = (ImageCheckBox) findViewById(R.id.dallemex_service_bad);
        productGood = (ImageCheckBox) findViewById(R.id.dallemex_product_good);
        serviceGood = (ImageCheckBox) findViewById(R.id.dallemex_service_good);
        nextButton = (Button) findViewById(R.id.dallemex_next);
        otherLink = (TextView) findViewById(R.id.dallemex_other);
        pagerIndicator = (PagerIndicator) findViewById(R.id.dallemex_pager_indicator);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.dallemex_other) {
            onOtherClicked();
        } else if (id == R.id.dallemex_next) {
            onNextClicked();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The grid screen steps back with previous() when back is pressed, but this first screen
        // clears the whole form.
        form.clear();
    }

    public void metaDataRecieved()
    {
        productText = (TextView) findViewById(R.id.dallemex_product_text);
        serviceText = (TextView) findViewById(R.id.dallemex_service_text);
        // The mood category list needs at least two entries: index 0 labels product and index 1
        // labels service.
        productText.setText(metadata.getMoodCategories().get(0));
        serviceText.setText(metadata.getMoodCategories().get(1));

        if(metadata.isRecognitionMode())
        {
            // INVISIBLE keeps the bad buttons' space in the layout, so the good buttons do not
            // shift.
            productBad.setVisibility(View.INVISIBLE);
            serviceBad.setVisibility(View.INVISIBLE);
        }
        else
        {
            productBad.setVisibility(View.VISIBLE);
            serviceBad.setVisibility(View.VISIBLE);
        }

        // Only switches to the plain image; when the flag is false, the image from the layout
        // stays.
        if(metadata.isDoNotDisplayHeroMaker()) {
            serviceGood.setImageResource(R.drawable.dallemex_btn_2x2_good);
        }
    }

    private void constructFlowState() {
        // Pages are rebuilt from scratch in a fixed order (product good, product bad, service
        // good, service bad), whatever order the buttons were tapped in. next() is then called,
        // matching the previous() call the grid screen makes on back.
        form.clearPages();
        if (productGood.isChecked()) {
            form.addPage(SnitchForm.PAGE_PRODUCT_GOOD);
        }

        if (productBad.isChecked()) {
            form.addPage(SnitchForm.PAGE_PRODUCT_BAD);
        }

        if (serviceGood.isChecked()) {
            form.addPage(SnitchForm.PAGE_SERVICE_GOOD);
        }

        if (serviceBad.isChecked()) {
            form.addPage(SnitchForm.PAGE_SERVICE_BAD);
        }
        form.next();
    }

    /**
     * Here the id belongs to the toggled ImageCheckBox itself, while the grid screen reads its
     * parent's id.
     */
    private void trackButtonClick(int id) {
        if (shouldUseGoogleAnalytics()) {
            if (id == R.id.dallemex_product_good) {
                EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent("2x2", "ProductGood", "tapped", 1l).build());
            } else if (id == R.id.dallemex_product_bad) {
                EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent("2x2", "ProductBad", "tapped", 1l).build());
            } else if (id == R.id.dallemex_service_good) {
                EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent("2x2", "ServiceGood", "tapped", 1l).build());
            } else if (id == R.id.dallemex_service_bad) {
                EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent("2x2", "ServiceBad", "tapped", 1l).build());
            }
        }
    }

    public void onNextClicked() {
        constructFlowState();
        Intent intent = new Intent(this, ThreeByThreeActivity.class);
        intent.putExtra("metadata", metadata);
        intent.putExtra("snitchable", getSnitchable());
        startActivity(intent);
    }

    public void onOtherClicked() {
        constructFlowState();
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("metadata", metadata);
        intent.putExtra("snitchable", getSnitchable());
        startActivity(intent);
    }

    public boolean anyButtonsChecked() {
        return (numberOfToggledButtons() > 0);
    }

    /**
     * Counts checked boxes among the four, giving 0 to 4, and reads the views each time instead of
     * caching.
     */
    private int numberOfToggledButtons() {
        int buttons = 0;
        buttons += productBad.isChecked() ? 1 : 0;
        buttons += productGood.isChecked() ? 1 : 0;
        buttons += serviceBad.isChecked() ? 1 : 0;
        buttons += serviceGood.isChecked() ? 1 : 0;
        return buttons;
    }

    /**
     * Empties the stored selection for the toggled category whether it was just checked or
     * unchecked; ids other than the four do nothing.
     */
    private void clearSelectionForPage(int id) {

        if (id == R.id.dallemex_product_good) {
            form.empty(SnitchForm.PAGE_PRODUCT_GOOD);
        } else if (id == R.id.dallemex_product_bad) {
            form.empty(SnitchForm.PAGE_PRODUCT_BAD);
        } else if (id == R.id.dallemex_service_good) {
            form.empty(SnitchForm.PAGE_SERVICE_GOOD);
        } else if (id == R.id.dallemex_service_bad) {
            form.empty(SnitchForm.PAGE_SERVICE_BAD);
        }
    }

    private void fetchSnitchableMetadata(Snitchable snitchable) {
        // A new task, and so a new fetch, is created on each call.
        new SnitchableMetadataApiTask(this, executor, snitchable).execute();
    }

    /**
     * RoboAsyncTask injects the api field, runs call() on the given executor, and delivers
     * onSuccess or onException on the UI thread.
     */
    private class SnitchableMetadataApiTask extends RoboAsyncTask<SnitchableMetadata> {

        @Inject SnitchableMetadataApi api;
        private final Snitchable snitchable;

        public SnitchableMetadataApiTask(Context context, Executor executor, Snitchable snitchable) {
            super(context, executor);
            this.snitchable = snitchable;
        }

        @Override
        public SnitchableMetadata call() throws Exception {
            // The request uses the snitchable's external id, external category id and external
            // source.
            return api.fetch(snitchable.getExternalId(), snitchable.getExternalCategoryId(),
                    snitchable.getExternalSource());
        }

        @Override
        protected void onSuccess(SnitchableMetadata metadata) throws Exception {
            // The result must be stored before metaDataRecieved runs, since that method reads the
            // field.
            TwoByTwoActivity.this.metadata = metadata;
            viewSwitcher.setDisplayedChild(1);
            metaDataRecieved();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Logs the error and adds the alert dialog; commitAllowingStateLoss avoids an
            // IllegalStateException if the activity state has already been saved.
            Log.e("Dallemex", String.format("Exception thrown: %s Message: %s", e.toString(), e.getMessage()));
            DialogFragment ne = new ServerExceptionAlertDialog();
            getSupportFragmentManager().beginTransaction().add(ne, "server_exception").commitAllowingStateLoss();
        }
    }

    private ImageCheckBox.OnToggleListener listener = new ImageCheckBox.OnToggleListener() {

        @Override
        public void onToggle(View button) {
            // Both enabled states are recomputed on every toggle from the current checked boxes.
            nextButton.setEnabled(anyButtonsChecked());
            otherLink.setEnabled(anyButtonsChecked() ? false : true);
            // Two fixed pages plus one per toggled category
            pagerIndicator.setPagination(numberOfToggledButtons() + 2, 0);
            // This runs on every toggle, so unchecking and rechecking a category drops its earlier
            // grid picks.
            clearSelectionForPage(button.getId());
            trackButtonClick(button.getId());
        }
    };
}
