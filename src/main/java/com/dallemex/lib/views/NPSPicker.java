/*
 * Acts as a single-choice group over four TitledImageCheckBox children inflated from a layout
 * resource. The constructor looks up each box by view id, gives it a default title and image, and
 * registers the picker as its toggle listener, so a toggle on any box reaches onToggle, which
 * unchecks the other three. The choice is read and written by view id, and updateNPSLabels swaps
 * the default titles for mood text taken from metadata.
 */
package com.dallemex.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dallemex.lib.R;
import com.dallemex.lib.api.SnitchableMetadata;

/**
 * Mimic a radio group of {@link com.dallemex.lib.views.TitledImageCheckBox}.
 */
public class NPSPicker extends FrameLayout implements ImageCheckBox.OnToggleListener {

    /**
     * Kept in display order: button1 gets the forsure image and mood 4, and button4 gets the noway
     * image and mood 1.
     */
    private TitledImageCheckBox button1;
    private TitledImageCheckBox button2;
    private TitledImageCheckBox button3;
    private TitledImageCheckBox button4;

    public NPSPicker(Context context) {
        this(context, null);
    }

    public NPSPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inflated views must be attached to this FrameLayout first, since setupNPSButton
        // finds the boxes by id among them.
        LayoutInflater.from(context)
                .inflate(R.layout.dallemex_nps_picker, this, true);

        button1 = setupNPSButton(R.id.dallemex_nps_button_1,
                getString(R.string.dallemex_nps_button_1),
                R.drawable.dallemex_btn_nps_forsure);


        button2 = setupNPSButton(R.id.dallemex_nps_button_2,
                getString(R.string.dallemex_nps_button_2),
                R.drawable.dallemex_btn_nps_likely);


        button3 = setupNPSButton(R.id.dallemex_nps_button_3,
                getString(R.string.dallemex_nps_button_3),
                R.drawable.dallemex_btn_nps_unlikely);


        button4 = setupNPSButton(R.id.dallemex_nps_button_4,
                getString(R.string.dallemex_nps_button_4),
                R.drawable.dallemex_btn_nps_noway);

    }

    /**
     * Update the labels in the widget based on the loaded metadata for the snitchable.
     */
    public void updateNPSLabels(SnitchableMetadata metadata) {
        // Moods are requested from score 4 down to 1, so the first box always shows the highest
        // score's text.
        button1.setTitle(metadata.npsMood(4));
        button2.setTitle(metadata.npsMood(3));
        button3.setTitle(metadata.npsMood(2));
        button4.setTitle(metadata.npsMood(1));
    }

    @Override
    public void onToggle(View view) {
        // The toggle comes from the checkbox inside a box, so its parent's id is matched against
        // the four button ids; an id that matches none of them changes nothing.
        int viewId = ((View) view.getParent()).getId();

        if (viewId == R.id.dallemex_nps_button_1) {
            button2.setChecked(false);
            button3.setChecked(false);
            button4.setChecked(false);
        } else if (viewId == R.id.dallemex_nps_button_2) {
            button1.setChecked(false);
            button3.setChecked(false);
            button4.setChecked(false);
        } else if (viewId == R.id.dallemex_nps_button_3) {
            button1.setChecked(false);
            button2.setChecked(false);
            button4.setChecked(false);
        } else if (viewId == R.id.dallemex_nps_button_4) {
            button1.setChecked(false);
            button2.setChecked(false);
            button3.setChecked(false);
        }
    }

    /**
     * Returns the view id of the selected NPS button.
     *
     * @return -1 if none is selected, or the view id of the selected button.
     */
    public int getSelectedButtonId() {
        // Boxes are tested in order and the first checked one wins; with none checked the result
        // is -1.
        return button1.isChecked() ? R.id.dallemex_nps_button_1 :
                button2.isChecked() ? R.id.dallemex_nps_button_2 :
                        button3.isChecked() ? R.id.dallemex_nps_button_3 :
                                button4.isChecked() ? R.id.dallemex_nps_button_4 : -1;
    }

    /**
     * Select a certain NPS button passing in its view id; all others are cleared.
     *
     * @param npsId View id of an NPS button.
     */
    public void setSelectedButton(int npsId) {
        // All boxes are cleared first, so an id that findViewById does not resolve leaves the
        // picker with no selection.
        button1.setChecked(false);
        button2.setChecked(false);
        button3.setChecked(false);
        button4.setChecked(false);

        TitledImageCheckBox selectedView = (TitledImageCheckBox) findViewById(npsId);
        if (selectedView != null) {
            selectedView.setChecked(true);
        }
    }

    private String getString(int id) {
        return getContext().getResources().getString(id);
    }

    /**
     * The id must name a TitledImageCheckBox in the inflated layout; the caller keeps the returned
     * reference in a field for later use.
     */
    private TitledImageCheckBox setupNPSButton(
            int buttonId, String title, int imageId) {
        TitledImageCheckBox button = (TitledImageCheckBox) findViewById(buttonId);

        button.setTitle(title);
        button.setImage(imageId);
        button.setOnToggleListener(this);

        return button;
    }


}
