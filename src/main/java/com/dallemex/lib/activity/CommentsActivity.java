/*
 * Last page of the snitch flow. On resume it loads the shared SnitchForm into the widgets, and on
 * pause, back and submit it writes the widgets back to the form. On submit it sends the form to
 * the server through a background task. The view fields are looked up in onContentChanged, which
 * setContentView triggers, so onCreate can use them right after that call. A successful submit
 * records the snitchable as recent, caches the returned user statistics in preferences, flags a
 * newly earned star and opens ThankYouActivity; a failure shows an error dialog. The snitchable
 * metadata decides which optional sections appear.
 */
package com.dallemex.lib.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallemex.lib.R;
import com.dallemex.lib.api.ServerExceptionAlertDialog;
import com.dallemex.lib.api.SnitchResponse;
import com.dallemex.lib.api.SnitchableList;
import com.dallemex.lib.api.SnitchesApi;
import com.dallemex.lib.views.NPSPicker;
import com.dallemex.lib.views.PagerIndicator;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import roboguice.util.RoboAsyncTask;

/**
 * Screen of the snitch flow where the user can choose an NPS value, enter a hero and
 * some comments, and submit it all.
 */
public class CommentsActivity extends SnitchFlowActivity implements View.OnClickListener {
    private EditText hero;
    private NPSPicker npsButtons;
    private ImageButton info;
    private CheckBox share;
    private LinearLayout shareContainer;
    private EditText comments;
    private ImageButton quickFavs;
    private LinearLayout quickFavsContainer;
    private PagerIndicator paginator;
    private Button next;

    /**
     * Injected form state; this screen reads and writes its hero, comments, NPS id and share flag,
     * and FavoritesSelectionActivity appends to the same comments.
     */
    @Inject
    SnitchForm form;
    /**
     * Executor handed to the SubmitSnitch task so the network call runs off the UI thread.
     */
    @Inject
    Executor executor;
    /**
     * Progress shown while a submit is in flight; it is dismissed in onPause and in onException.
     */
    private ProgressDialog submitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dallemex_comments);

        TextView tv = (TextView) findViewById(R.id.dallemex_comments);
        // When the comments view is found, its text wraps over 25 lines instead of scrolling
        // sideways.
        if (tv != null) {
            tv.setHorizontallyScrolling(false);
            tv.setLines(25);
        }

        if (actionBarAvailable())
            getActionBar().setTitle(getString(R.string.dallemex_title_comments));

        //heromaker
        if (isHeromakerEnabled() && form.containsPage(SnitchForm.PAGE_SERVICE_GOOD)) {
            // The hero field appears only when the metadata allows it and the form contains the
            // good-service page; otherwise the field keeps its layout visibility.
            hero.setVisibility(View.VISIBLE);

            comments.setHint("Comment on this \"hero\" or anything else.");

            // The logo replaces the title only when an action bar exists and the resource flag is
            // set; with an action bar the title is hidden either way.
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.dallemex_ic_heromaker);
            if (actionBarAvailable()) {
                if (isHeromakerLogoEnabled())
                    getActionBar().setCustomView(imageView);

                getActionBar().setDisplayShowTitleEnabled(false);
                getActionBar().setDisplayShowCustomEnabled(true);
            }
        }

        TextView npsHeader = (TextView) findViewById(R.id.dallemex_nps_buttons_header);
        if (npsHeader != null)
            npsHeader.setText(getMetadata().npsPrompt());

        npsButtons.updateNPSLabels(getMetadata());

        // The share checkbox and its info button appear only when the metadata permits public
        // sharing; the touch delegate extends the checkbox's tap area to its container.
        if (isSharePubliclyEnabled()) {
            shareContainer.setVisibility(View.VISIBLE);
            setupTouchDelegate(share, shareContainer);

            info.setVisibility(View.VISIBLE);
            info.setOnClickListener(this);
        }

        quickFavs.setOnClickListener(this);
        next.setOnClickListener(this);

        // Without quick-favorite comments the container is made INVISIBLE rather than GONE, so it
        // still takes up its space in the layout.
        if (getMetadata().getComments().isEmpty())
            quickFavsContainer.setVisibility(View.INVISIBLE);
        else
            quickFavsContainer.setVisibility(View.VISIBLE);

        // The event label joins the external source and id with an underscore, e.g. source "web"
        // and id "42" give "web_42".
        if (shouldUseGoogleAnalytics()) {
            // start google analytics
            EasyTracker.getInstance(this).send(MapBuilder
                    .createEvent("Comments", "entity", getSnitchable().getExternalSource() + "_" + getSnitchable().getExternalId(), null)
                .build()
            );
            // end google analytics
        }

        //Let touches anywhere in the quick favorites container reach the button.
        setupTouchDelegate(quickFavs, quickFavsContainer);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        hero = (EditText) findViewById(R.id.dallemex_hero_name);
        npsButtons = (NPSPicker) findViewById(R.id.dallemex_nps_buttons);
        info = (ImageButton) findViewById(R.id.dallemex_info);
        share = (CheckBox) findViewById(R.id.dallemex_share);
        shareContainer = (LinearLayout) findViewById(R.id.dallemex_share_container);
        comments = (EditText) findViewById(R.id.dallemex_comments);
        quickFavs = (ImageButton) findViewById(R.id.dallemex_quick_favs);
        quickFavsContainer = (LinearLayout) findViewById(R.id.dallemex_quick_favs_container);
        paginator = (PagerIndicator) findViewById(R.id.dallemex_pager_indicator);
        next = (Button) findViewById(R.id.dallemex_next);
    }

    /**
     * Saving here keeps what the user typed while the favorites or info screens are open. The
     * dialog is dismissed so that it does not outlive the window.
     */
    @Override
    protected void onPause() {
        super.onPause();

        storeValues();
        if (submitDialog != null)
            submitDialog.dismiss();
    }

    /**
     * The widgets are reloaded on every resume, so comments appended on the favorites screen show
     * up on return. When sharing is disabled the box is forced unchecked, so storeValues later
     * records false.
     */
    @Override
    protected void onResume() {
        super.onResume();

        comments.setText(form.getComments());
        paginator.setPagination(form);
        hero.setText(form.getHero());
        if (isSharePubliclyEnabled()) {
            share.setChecked(form.getSharePublicly());
        } else {
            share.setChecked(false);
        }
        npsButtons.setSelectedButton(form.getNPSId());
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three registered buttons by view id; clicks from other ids are ignored.
        int id = view.getId();
        if (id == R.id.dallemex_quick_favs) {
            quickFavsClicked();
        } else if (id == R.id.dallemex_info) {
            infoClicked();
        } else if (id == R.id.dallemex_next) {
            submitSnitch();
        }
    }

    private boolean isHeromakerEnabled() {
        return !getMetadata().isDoNotDisplayHeroMaker();
    }

    private boolean isHeromakerLogoEnabled() {
        return getResources().getBoolean(R.bool.dallemex_show_heromaker_logo);
    }

    private boolean isSharePubliclyEnabled() {
        return !getMetadata().isDoNotSharePublicly();
    }

    /**
     * The values are stored first so that the task submits what is on screen. The dialog is
     * assigned before the task starts so that onException and onPause can dismiss it.
     */
    private void submitSnitch() {
        storeValues();

        submitDialog = new ProgressDialog(this);
        submitDialog.setMessage(getString(R.string.dallemex_submitting));
        submitDialog.show();

        new SubmitSnitch(this, executor).execute();
    }


    /**
     * Steps the form back one page after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        form.previous();
    }

    private void storeValues() {
        form.storeHero(hero.getText().toString());
        form.storeComments(comments.getText().toString());
        form.storeNPSId(npsButtons.getSelectedButtonId());
        form.storeSharePublicly(share.isChecked());
    }

    /**
     * Posted so that it runs after layout, when the parent's right and bottom edges are known. The
     * bounds run from the origin to those edges, so taps across the parent are forwarded to the
     * child.
     */
    private void setupTouchDelegate(final View child, final View parent) {
        child.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect(0, 0, parent.getRight(), parent.getBottom());
                parent.setTouchDelegate(new TouchDelegate(bounds, child));
            }
        });
    }

    /**
     * Opens the FAQ entry about sharing publicly.
     */
    private void infoClicked() {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra(InfoActivity.DISPLAY_FAQ_KEY, ApplicationDataStore.FAQ_SHARE_PUBLICLY);
        startActivity(intent);
        InfoActivity.setStartAnimation(this);
    }

    /**
     * Sends the current metadata under the "metadata" extra.
     */
    private void quickFavsClicked() {
        Intent intent = new Intent(this, FavoritesSelectionActivity.class);
        intent.putExtra("metadata", getMetadata());
        startActivity(intent);
        FavoritesSelectionActivity.setStartAnimation(this);
    }

    /**
     * Adds the current snitchable to the stored list and writes the whole list back as JSON under
     * "recent_snitchables" in the default preferences.
     */
    private void saveRecentSnitchable() {
        SnitchableList previousRecents = getSnitchableList();
        previousRecents.addSnitchable(getSnitchable());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("recent_snitchables", parser.toJson(previousRecents));
        editor.commit();
    }

    /**
     * call runs on the injected executor; onSuccess and onException run back on the UI thread,
     * where they can touch views and start activities.
     */
    private class SubmitSnitch extends RoboAsyncTask<SnitchResponse> {
        @Inject
        SnitchesApi submitApi;

        protected SubmitSnitch(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public SnitchResponse call() throws Exception {
            SnitchResponse response = submitApi.submit(form, getMetadata(), getSnitchable());

            return response;
        }

        @Override
        protected void onSuccess(SnitchResponse result) throws Exception {
            Intent intent = new Intent(getContext(), ThankYouActivity.class);
            intent.putExtra("message", result.getMessage());
            intent.putExtra("snitchable", getSnitchable());

            saveRecentSnitchable();

            // Compares the cached star count with the server's count. For example, a cached 2 and
            // a returned 3 set earnedStar. On the first submit the default 0 makes any star count
            // as new.
            SharedPreferences prefs = getSharedPreferences("com.dallemex.lib", 0);
            int previousNumStars = prefs.getInt("numStars", 0);

            // Flag a newly earned star
            if (previousNumStars < result.getUserStats().getNumStars()) {
                intent.putExtra("earnedStar", true);
            }

            // Update shared prefs to reflect recently submitted snitch
            SharedPreferences.Editor editor = prefs.edit();
            // The cached statistics are overwritten with the server's values; numStars is read
            // above before it is replaced here.
            editor.putInt("numSnitchPoints", result.getUserStats().getNumSnitchPoints());
            editor.putInt("numStars", result.getUserStats().getNumStars());
            editor.putInt("numHeroesMade", result.getUserStats().getNumHeroesMade());
            editor.putInt("numSnitches", result.getUserStats().getNumSnitches());
            editor.putInt("pointsUntilNextLevel", result.getUserStats().getNumPointsUntilNextLevel());
            editor.commit();

            startActivity(intent);
            ThankYouActivity.setStartAnimation(CommentsActivity.this);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // commitAllowingStateLoss lets the dialog be added even after the activity state is
            // saved, where a plain commit would throw.
            Log.e("Dallemex", String.format("Exception thrown: %s Message: %s", e.toString(), e.getMessage()));
            if (submitDialog != null)
                submitDialog.dismiss();
            DialogFragment error_dialog = new ServerExceptionAlertDialog();
            getSupportFragmentManager().beginTransaction().add(error_dialog, "server_exception").commitAllowingStateLoss();
        }
    }
}
