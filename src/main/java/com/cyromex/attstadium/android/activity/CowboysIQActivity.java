/*
 * Runs a multi-step quiz inside one fragment container, swapping start, phone, question, results
 * and answers fragments as each fragment reports back through the listener interfaces this
 * activity implements. The current event in mEvents is the shared state. onStartIQ, onResumeIQ or
 * the restore path in onCreate set it. onQuestionAnswered writes answers and scores onto its
 * payload and caches it in the application after every answer. onSubmit totals the score, marks
 * the event complete and posts it to the server. isQuizSubmmited decides whether back and up
 * navigation first ask for confirmation through showExitDialog.
 */
package com.cyromex.attstadium.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.CowboysIQAnswersFragment;
import com.cyromex.attstadium.android.fragment.CowboysIQFragment;
import com.cyromex.attstadium.android.fragment.CowboysIQPhoneFragment;
import com.cyromex.attstadium.android.fragment.CowboysIQResultsFragment;
import com.cyromex.attstadium.android.fragment.CowboysIQStartFragment;
import com.cyromex.attstadium.android.io.ATTImageUploader;
import com.cyromex.attstadium.android.io.api.models.EventResponse;
import com.cyromex.attstadium.android.io.api.models.Question;
import com.cyromex.attstadium.android.io.api.models.SubmitIQResponse;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.models.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CowboysIQActivity extends BaseActivity implements CowboysIQFragment.CowboysIQListener,
        CowboysIQStartFragment.CowboysIQStartListenener,
        CowboysIQResultsFragment.ResultsListener,
        CowboysIQPhoneFragment.IQPhoneListener {


    /**
     * Renders the submission day with zero-padded month and day, so the third month's seventh day
     * becomes "03-07" followed by the four-digit year.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd-yyyy");
    private CowboysIQFragment mFragment;
    /**
     * Taken at creation. onQuestionAnswered copies it into the payload only when the payload has
     * no start time yet, so the quiz clock starts when the activity was created, not when the
     * first answer was given.
     */
    private long mStartTime;
    private EventResponse mEvents;
    /**
     * Kept in a field because Picasso holds targets only weakly; a target held nowhere else could
     * be collected before the bitmap arrives, and then the photo would never upload.
     */
    private Target mProfileTarget;
    /**
     * True once a submission is in flight or results are showing. While it is false, back and up
     * open the exit dialog. The failure callback in onSubmit sets it back to false.
     */
    private boolean isQuizSubmmited = false;
    /**
     * Set only by the exit dialog's Yes button, so that the following onBackPressed call leaves
     * instead of showing the dialog again.
     */
    public boolean mForceDismiss = false;
    UserManagementApi mUserManagementApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        setTitle("Cowboys IQ");

        // Only a fresh launch picks the first fragment. On recreation the fragment manager
        // restores the previous fragment itself, and replacing it here would throw away the user's
        // place.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Only the presence of a "results" key matters; its value is never read. Opening
            // straight to results counts as submitted, so leaving needs no confirmation.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("results")) {
                isQuizSubmmited = true;
                ft.replace(R.id.fragment_container, CowboysIQResultsFragment.newInstance());
            } else {
                ft.replace(R.id.fragment_container, CowboysIQStartFragment.newInstance(CowboysIQStartFragment.TYPE_START));
            }
            ft.commit();
        } else {
            // After recreation the quiz goes on from the cached event and the restored fragment.
            mEvents = AttStadiumApplication.getInstance().getIQEvent();
            // mFragment is re-acquired only when the restored fragment is the question fragment.
            // onQuestionAnswered calls mFragment.showNextQuestion, so it must point at the live
            // instance rather than one from before recreation.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CowboysIQFragment) {
                mFragment = (CowboysIQFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            }
        }

        mUserManagementApi = AttStadiumApplication.getInstance().getUserManagementApi();
        mStartTime = System.currentTimeMillis();

    }

    @Override
    public void onSubmit() {
        // The flag is set before the network call, so a second submit while the request is in
        // flight does nothing.
        if (!isQuizSubmmited) {
            isQuizSubmmited = true;
            // Elapsed milliseconds from the start time stamped at the first answer until now. A
            // quiz resumed later keeps that stamp, so the time spans every session.
            long time = System.currentTimeMillis() - mEvents.getPayLoad().getIQPayload().getStartTime();
            int score = 0;
            // onQuestionAnswered calls setScore only for correct answers, so correct answers worth
            // 10 and 20 add 30 to the total.
            for (Question q : mEvents.getPayLoad().getIQPayload().getQuestions()) {
                score += q.getScore();
            }
            User user = mUserManagementApi.getUser();
            String currentDay = mFormat.format(new Date(System.currentTimeMillis()));

            // The event is marked complete and cached before the request goes out. The failure
            // callback reverts both the flag and the cache, so a retry is possible.
            mEvents.getPayLoad().getIQPayload().setIsCompleted(true);
            mEvents.getPayLoad().getIQPayload().setTotalScore(score);
            AttStadiumApplication.getInstance().cacheIQEvent(mEvents);

            // This is what onSubmitPhone stored, or an empty string after onSkip.
            String phone = AttStadiumApplication.getInstance().getPhoneNumber();

            // The arguments are the user id, content id, question count, summed score, elapsed
            // milliseconds, day string and phone. Retrofit delivers the callback later on the main
            // thread, so fragment transactions in it run against whatever state the activity then
            // has.
            AttStadiumApplication.getInstance().getCowboysIQApi().submitIQ(user.getUserId(),
                    mEvents.getPayLoad().getIQPayload().getContentId(),
                    mEvents.getPayLoad().getIQPayload().getQuestions().size(),
                    score,
                    time,
                    currentDay,
                    phone,
                    new retrofit.Callback<SubmitIQResponse>() {
                        @Override
                        public void success(SubmitIQResponse submitIQResponse, Response response) {
                            // Both outcomes show results. Only a response with the success flag
                            // set also shows the thank-you toast and may upload a profile photo.
                            if (submitIQResponse.success()) {
                                //Push to results
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fragment_container, CowboysIQResultsFragment.newInstance()).commit();
                                Toast.makeText(getApplicationContext(), "Thanks for playing! Check back at the end of each quarter to see how you rank.", Toast.LENGTH_LONG).show();
                                // A photo is uploaded only when the server reports no profile
                                // photo on its side and the stored phone is not the literal text
                                // "null" in any letter case. The empty string stored by onSkip
                                // passes this check.
                                if (!submitIQResponse.getPayload().isProfilePhotoInCme()
                                        && !AttStadiumApplication.getInstance().getPhoneNumber().equalsIgnoreCase("null")) {
                                    // When the profile has an image URL, Picasso downloads it and
                                    // the bitmap is uploaded; a failed download uploads nothing.
                                    // Without a URL, the bundled large placeholder image is
                                    // decoded and uploaded instead.
                                    if (user.getPublicData().getProfileImageUrl() != null) {
                                        Picasso.with(getApplicationContext())
                                                .load(user.getPublicData().getProfileImageUrl())
                                                .into(mProfileTarget = new Target() {
                                                    @Override
                                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                                        uploadPhotoToCME(bitmap);
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(Drawable errorDrawable) {

                                                    }

                                                    @Override
                                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                    }
                                                });
                                    } else {
                                        uploadPhotoToCME(BitmapFactory.decodeResource(getResources(), R.drawable.profile_placeholder_large));
                                    }
                                }
                            } else {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fragment_container, CowboysIQResultsFragment.newInstance()).commit();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            error.printStackTrace();
                            // Reopening the quiz lets the user submit again, and back and up will
                            // again ask for confirmation.
                            isQuizSubmmited = false;
                            mEvents.getPayLoad().getIQPayload().setIsCompleted(false);
                            AttStadiumApplication.getInstance().cacheIQEvent(mEvents);
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();

                        }
                    });
        }
    }

    /**
     * Hands the bitmap to ATTImageUploader as a profile picture with the "square" argument.
     * Success only logs the returned text. Failure shows a toast and logs the message. deserialize
     * returns the raw JSON unchanged, so success receives the response body as a string.
     */
    private void uploadPhotoToCME(Bitmap bitmap) {
        ATTImageUploader.getInstance().uploadImageToAmazonS3AndCMS(bitmap,
                ATTImageUploader.PictureType.ProfilePicture,
                new com.cyromex.attstadium.android.io.cme.Callback<String>() {
                    @Override
                    public void success(String content) {
                        Log.d("AWS", content);
                    }

                    @Override
                    public void failure(String errorMessage) {
                        Toast.makeText(getApplicationContext(),
                                "ERROR: " + errorMessage,
                                Toast.LENGTH_SHORT).show();
                        Log.d("AWS", errorMessage);
                    }

                    @Override
                    public String deserialize(String jsonString) {
                        return jsonString;
                    }

                }, this, "square");
    }

    @Override
    public void onQuestionAnswered(String questionBody, String answer, String correctAnswer, int score) {
        List<Question> questions = mEvents.getPayLoad().getIQPayload().getQuestions();
        boolean foundAnswer = false;
        // foundAnswer stops the loop at the first match, so when two questions share a body only
        // the earlier one is updated.
        for (int i = 0; i < questions.size() && !foundAnswer; i++) {
            if (questions.get(i).getBody().equalsIgnoreCase(questionBody)) {
                mEvents.getPayLoad().getIQPayload().getQuestions().get(i).setUserAnswer(answer);
                if (answer.equals(correctAnswer)) {
                    mEvents.getPayLoad().getIQPayload().getQuestions().get(i).setScore(score);
                    mEvents.getPayLoad().getIQPayload().addPartialScore(score);
                }
                foundAnswer = true;
            }
        }

        mEvents.getPayLoad().getIQPayload().setIsStarted(true);
        // Zero means not yet stamped. Only the first answer of the quiz sets the start time, which
        // the elapsed time in onSubmit depends on.
        if (mEvents.getPayLoad().getIQPayload().getStartTime() == 0) {
            mEvents.getPayLoad().getIQPayload().setStartTime(mStartTime);
        }
        // Progress is cached after every single answer, so a quiz can continue from the cache
        // after the activity is recreated.
        AttStadiumApplication.getInstance().cacheIQEvent(mEvents);
        mFragment.showNextQuestion();
    }

    @Override
    public void onStartIQ(EventResponse events) {
        mEvents = events;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, CowboysIQPhoneFragment.getInstance())
                .commit();
    }

    @Override
    public void onResumeIQ(EventResponse events) {
        mEvents = events;
        // This filtered list is used only to count unanswered questions. The question fragment
        // still receives the whole payload. With every question answered, the user goes straight
        // to results.
        List<Question> questions = new ArrayList<>();
        for (Question q : mEvents.getPayLoad().getIQPayload().getQuestions()) {
            if (!q.isAnswered()) {
                questions.add(q);
            }
        }
        if (questions.size() > 0) {
            mFragment = CowboysIQFragment.newInstance(mEvents.getPayLoad().getIQPayload());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, mFragment)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CowboysIQResultsFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onShowResults() {
        // Reaching results counts as submitted, so back and up leave without the exit dialog.
        isQuizSubmmited = true;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, CowboysIQResultsFragment.newInstance())
                .commit();
    }

    @Override
    public void onSeeResults() {
        isQuizSubmmited = true;
        // This is on the back stack, so back pops it and returns to the results fragment instead
        // of leaving the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, CowboysIQAnswersFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Before submission, up shows the exit dialog and consumes the event. After
                // submission, the base class handles it.
                if (!isQuizSubmmited) {
                    showExitDialog();
                    handled = true;
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onSubmitPhone(String phone) {
        AttStadiumApplication.getInstance().setPhoneNumber(phone);
        mFragment = CowboysIQFragment.newInstance(mEvents.getPayLoad().getIQPayload());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mFragment)
                .commit();
    }

    @Override
    public void onSkip() {
        // Skipping stores an empty phone, which still passes the "null"-text check used at
        // submission.
        AttStadiumApplication.getInstance().setPhoneNumber("");
        mFragment = CowboysIQFragment.newInstance(mEvents.getPayLoad().getIQPayload());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back leaves directly only after submission or after the user confirmed exit in the
        // dialog.
        if (!isQuizSubmmited && !mForceDismiss) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit Cowboys IQ?");
        builder.setMessage("You have not submitted this quiz yet. Do you want to exit?");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Set before calling onBackPressed, so the re-entered check takes the super branch
                // instead of reopening the dialog.
                mForceDismiss = true;
                onBackPressed();
            }
        });
        // No only closes the dialog and leaves all quiz state untouched.
        builder.setNegativeButton("No, Don't Exit.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
