/*
 * Shows a grid of nine titled toggle buttons for the form's current page type and records each tap
 * as a selection on the injected form. onCreate relies on onContentChanged having bound the view
 * fields during setContentView; it then fills the title and buttons from the metadata for that
 * page type, sends an analytics event and wires the next button. Next advances the form and opens
 * either another grid screen or the comments screen with the same extras, while back finishes this
 * screen and steps the form back.
 */
package com.dallemex.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallemex.lib.R;
import com.dallemex.lib.views.ImageCheckBox;
import com.dallemex.lib.views.PagerIndicator;
import com.dallemex.lib.views.TitledImageCheckBox;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

import javax.inject.Inject;

/**
 * Registered as the toggle listener of all nine buttons, so onToggle tells them apart by view id.
 */
public class ThreeByThreeActivity extends SnitchFlowActivity implements ImageCheckBox.OnToggleListener {

    /**
     * The current page type decides labels, image and title here, and the form keeps a separate
     * selection for each page type.
     */
    @Inject SnitchForm form;

    private Button nextButton;
    private TextView title;
    private PagerIndicator pagerIndicator;

    private TitledImageCheckBox button1;
    private TitledImageCheckBox button2;
    private TitledImageCheckBox button3;
    private TitledImageCheckBox button4;
    private TitledImageCheckBox button5;
    private TitledImageCheckBox button6;
    private TitledImageCheckBox button7;
    private TitledImageCheckBox button8;
    private TitledImageCheckBox button9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView triggers onContentChanged, which fills every view field, so the setup
        // calls below can use them.
        setContentView(R.layout.dallemex_threebythree);

        // Must run before the analytics event below, because the event category includes the title
        // text.
        setPageTitle();

        // Throws IllegalArgumentException for a page type outside the four known ones.
        setupButtons();

        if (actionBarAvailable() && shouldShowSnitchFlowTitle()) {
            getActionBar().setTitle(getSnitchable().getName());
        }

        if (shouldUseGoogleAnalytics()) {
            // The label joins external source and id with an underscore, so source "a" and id "7"
            // give "a_7".
            EasyTracker.getInstance(this).send(
                    MapBuilder.createEvent("3x3 - " + title.getText(), "entity",
                            getSnitchable().getExternalSource() + "_" +
                                    getSnitchable().getExternalId(), null)
                            .build());
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });

        pagerIndicator.setPagination(form);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        title = (TextView) findViewById(R.id.dallemex_title);
        button1 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_1);
        button2 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_2);
        button3 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_3);
        button4 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_4);
        button5 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_5);
        button6 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_6);
        button7 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_7);
        button8 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_8);
        button9 = (TitledImageCheckBox) findViewById(R.id.dallemex_button_9);
        pagerIndicator = (PagerIndicator) findViewById(R.id.dallemex_pager_indicator);
        nextButton = (Button) findViewById(R.id.dallemex_next);
    }

    @Override
    public void onToggle(View view) {

        int buttonNo = 0; // To make compiler happy. Should never happen.

        int pageType = form.getCurrentPageType();
        // The toggle callback passes a view inside the titled box, so the id is read from its
        // parent, and layout ids 1 to 9 map to the form's BUTTON constants.
        int viewId = ((TitledImageCheckBox) view.getParent()).getId();

        // Each button is stored in the selection as its own bit flag
        if (viewId == R.id.dallemex_button_1) {
            buttonNo = 1;
            form.toggleSelection(pageType, SnitchForm.BUTTON_1);
        } else if (viewId == R.id.dallemex_button_2) {
            buttonNo = 2;
            form.toggleSelection(pageType, SnitchForm.BUTTON_2);
        } else if (viewId == R.id.dallemex_button_3) {
            buttonNo = 3;
            form.toggleSelection(pageType, SnitchForm.BUTTON_3);
        } else if (viewId == R.id.dallemex_button_4) {
            buttonNo = 4;
            form.toggleSelection(pageType, SnitchForm.BUTTON_4);
        } else if (viewId == R.id.dallemex_button_5) {
            buttonNo = 5;
            form.toggleSelection(pageType, SnitchForm.BUTTON_5);
        } else if (viewId == R.id.dallemex_button_6) {
            buttonNo = 6;
            form.toggleSelection(pageType, SnitchForm.BUTTON_6);
        } else if (viewId == R.id.dallemex_button_7) {
            buttonNo = 7;
            form.toggleSelection(pageType, SnitchForm.BUTTON_7);
        } else if (viewId == R.id.dallemex_button_8) {
            buttonNo = 8;
            form.toggleSelection(pageType, SnitchForm.BUTTON_8);
        } else if (viewId == R.id.dallemex_button_9) {
            buttonNo = 9;
            form.toggleSelection(pageType, SnitchForm.BUTTON_9);
        }

        // If no id matched, buttonNo stays 0 and the event action reads "button 0"; the value 1
        // counts one tap.
        if (shouldUseGoogleAnalytics()) {
            EasyTracker.getInstance(this).send(
                    MapBuilder.createEvent("3x3 - " + title.getText(),
                            String.format("button %d", buttonNo), "tapped", 1l)
                        .build());
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, then previous() undoes the next() call that was made
        // before this screen opened.
        super.onBackPressed();

        form.previous();
    }

    private void setupButtons() {

        // labels.get(0) to get(8) map in order to buttons 1 to 9, so a list shorter than nine
        // throws IndexOutOfBoundsException.
        List<String> labels = getLabels();
        setupButton(button1, labels.get(0), SnitchForm.BUTTON_1);
        setupButton(button2, labels.get(1), SnitchForm.BUTTON_2);
        setupButton(button3, labels.get(2), SnitchForm.BUTTON_3);
        setupButton(button4, labels.get(3), SnitchForm.BUTTON_4);
        setupButton(button5, labels.get(4), SnitchForm.BUTTON_5);
        setupButton(button6, labels.get(5), SnitchForm.BUTTON_6);
        setupButton(button7, labels.get(6), SnitchForm.BUTTON_7);
        setupButton(button8, labels.get(7), SnitchForm.BUTTON_8);
        setupButton(button9, labels.get(8), SnitchForm.BUTTON_9);
    }

    private void setupButton(TitledImageCheckBox button, String title, int buttonId) {
        // The checked state comes from the form's stored selection for this page, so reopening a
        // page shows the earlier picks.
        int pageType = form.getCurrentPageType();

        button.setTitle(title);
        button.setImage(getImageId());
        button.setOnToggleListener(this);
        button.setChecked(form.getSelection(pageType).contains(buttonId));
    }

    // Page types: 1 good product, 2 bad product, 4 good service, 8 bad service
    private int getImageId() {
        // Product-bad and service-bad share one image, and service-good uses the halo image unless
        // isDoNotDisplayHeroMaker is set, in which case it matches product-good.
        int imageId;
        switch (form.getCurrentPageType()) {
            case SnitchForm.PAGE_PRODUCT_GOOD:
                imageId = R.drawable.dallemex_btn_3x3_good;
                break;
            case SnitchForm.PAGE_PRODUCT_BAD:
            case SnitchForm.PAGE_SERVICE_BAD:
                imageId = R.drawable.dallemex_btn_3x3_bad;
                break;
            case SnitchForm.PAGE_SERVICE_GOOD:
                if (getMetadata().isDoNotDisplayHeroMaker()) {
                    imageId = R.drawable.dallemex_btn_3x3_good;
                } else {
                    imageId = R.drawable.dallemex_btn_3x3_good_halo;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown page type");
        }
        return imageId;
    }

    private List<String> getLabels() {
        List<String> labels;
        // Good and bad product pages share the product labels, and both service pages share the
        // service labels.
        switch (form.getCurrentPageType()) {
            case SnitchForm.PAGE_PRODUCT_GOOD:
            case SnitchForm.PAGE_PRODUCT_BAD:
                labels = super.getMetadata().getProductLabels();
                break;
            case SnitchForm.PAGE_SERVICE_GOOD:
            case SnitchForm.PAGE_SERVICE_BAD:
                labels = super.getMetadata().getServiceLabels();
                break;
            default:
                throw new IllegalArgumentException("Unknown page type");
        }
        return labels;
    }

    private void setPageTitle() {
        // With no default branch, an unknown type leaves the title unchanged, though setupButtons
        // throws for that type right after.
        switch (form.getCurrentPageType()) {
            case SnitchForm.PAGE_PRODUCT_GOOD:
                title.setText(getMetadata().getProductMoodTitles().getPositive());
                break;
            case SnitchForm.PAGE_PRODUCT_BAD:
                title.setText(getMetadata().getProductMoodTitles().getNegative());
                break;
            case SnitchForm.PAGE_SERVICE_GOOD:
                title.setText(getMetadata().getServiceMoodTitles().getPositive());
                break;
            case SnitchForm.PAGE_SERVICE_BAD:
                title.setText(getMetadata().getServiceMoodTitles().getNegative());
                break;
        }
    }

    private void onNextClicked() {
        // next() must run first, because isThreeByThree() is read afterwards to choose between
        // another grid screen and the comments screen.
        form.next();
        Intent intent = new Intent(this,
                form.isThreeByThree() ? ThreeByThreeActivity.class : CommentsActivity.class);
        // These are the same two extra keys TwoByTwoActivity sets when it opens this screen.
        intent.putExtra("snitchable", getSnitchable());
        intent.putExtra("metadata", getMetadata());
        startActivity(intent);
    }
}
