/*
 * Runs a two-page sign-up form in a ViewPager and collects the field values in one shared Bundle,
 * which page fragments reach through getFormData. The next button checks the current FormPage and
 * advances only to pages below the adapter's cut-off, which onDataChanged moves as pages complete.
 * On the last page the button starts a CreateUserLoader built from that Bundle and swaps the form
 * for a progress view. The loader's result either finishes with RESULT_OK or restores the form and
 * reports the error; a taken username sends the user back to page 0 and makes the button resubmit
 * directly. Cropped images coming back from the camera flow are pushed into the page fragments.
 */
package com.cyromex.attstadium.android.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.fragment.FanZoneCreateProfilePage1Fragment;
import com.cyromex.attstadium.android.fragment.FanZoneCreateProfilePage2Fragment;
import com.cyromex.attstadium.android.io.usermanagement.loaders.CreateUserLoader;
import com.cyromex.attstadium.android.io.usermanagement.loaders.Response;
import com.cyromex.attstadium.android.io.usermanagement.models.Session;
import com.cyromex.attstadium.android.io.usermanagement.models.User;
import com.cyromex.attstadium.android.utils.forms.FormCallback;
import com.cyromex.attstadium.android.utils.forms.FormPage;
import com.cyromex.attstadium.android.utils.forms.FormPageAdapter;

public class FanZoneCreateProfileActivity extends CameraActivity implements View.OnClickListener, FormCallback,
        LoaderManager.LoaderCallbacks<Response<Session>> {
    public static final String TAG = FanZoneCreateProfileActivity.class.getSimpleName();

    /**
     * Keys for values stored in mData; onCreateLoader reads these names back to build the User, so
     * pages must store their fields under them.
     */
    public static final String DATA_KEY_EMAIL = "email";
    public static final String DATA_KEY_PASSWORD = "password";
    public static final String DATA_KEY_FIRSTNAME = "firstname";
    public static final String DATA_KEY_LASTNAME = "lastname";
    public static final String DATA_KEY_GENDER = "gender";
    public static final String DATA_KEY_DOB = "dob";
    public static final String DATA_KEY_PHONE_NUMBER = "phonenumber";
    public static final String DATA_KEY_USERNAME = "username";
    public static final String DATA_KEY_TERMS = "terms";
    public static final String DATA_KEY_IMAGE_URL = "imageurl";
    public static final String DATA_KEY_USE_MY_PHOTO = "usemyphoto";

    private ViewPager mViewPager;
    private FormPageAdapter mProfileAdapter;
    private Button mNextButton;
    private View mProgressContainer;
    private View mContent;
    /**
     * Records whether the form rather than the progress view is showing, so setContentShown can
     * ignore calls that would not change anything.
     */
    private boolean mContentIsShow;

    /**
     * Id of the create-user loader; restartLoader with this id drops any earlier result and runs a
     * fresh request.
     */
    private static final int CREATE_USER_LOADER = 100;

    private static final String KEY_NEW_USER = "newuser";

    /**
     * Shared form data, handed to page fragments through getFormData and read by onCreateLoader to
     * build the new User.
     */
    private Bundle mData = new Bundle();

    /**
     * Set after the server rejects the username; while true the next button skips page validation
     * and resubmits mData, and page 0 shows the create label.
     */
    private boolean isUsernameTaken = false;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, FanZoneCreateProfileActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanzone_create_profile);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mProfileAdapter = new FormPageAdapter(this, getSupportFragmentManager());
        mProfileAdapter.addPage(0, getString(R.string.terms_and_conditions), FanZoneCreateProfilePage1Fragment.class,
                null);
        mProfileAdapter.addPage(1, getString(R.string.create_an_account), FanZoneCreateProfilePage2Fragment.class,
                null);
        // Starting the cut-off at 0 keeps the user on the first page, since onNextClick only
        // advances below the cut-off; onDataChanged adjusts it through updateCutoffPage.
        mProfileAdapter.setCutOffPage(0);

        mViewPager.setAdapter(mProfileAdapter);

        mProgressContainer = findViewById(R.id.progressContainer);
        mContent = findViewById(R.id.content);

        // Seeds the flag from the layout so the first setContentShown call compares against the
        // real visibility.
        mContentIsShow = mContent.getVisibility() == View.VISIBLE;

        mNextButton = (Button) findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(this);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageId) {
                // A click on the last page, or on page 0 after a username clash, submits, so those
                // pages get the create label; if getMaxCount returns 2, page 1 is the last.
                if (pageId == (mProfileAdapter.getMaxCount() - 1)) {
                    mNextButton.setText(R.string.fanzone_create);
                } else if (pageId == 0 && isUsernameTaken) {
                    mNextButton.setText(R.string.fanzone_create);
                } else {
                    mNextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results are left to CameraActivity; only the crop result is handled
        // here, with the image location in the imageURL extra.
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
            case REQUEST_CODE_CAMERA:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case REQUEST_CODE_CROP:
                if (resultCode == RESULT_OK) {
                    String imageUrl = data.getStringExtra("imageURL");
                    FanZoneCreateProfilePage1Fragment fragment1;
                    // The cropped image is shown on both page fragments; page 1's is updated only
                    // if the adapter has registered it.
                    fragment1 = (FanZoneCreateProfilePage1Fragment) mProfileAdapter.getRegisteredFragments().get(0);
                    fragment1.setImageViewWithURL(imageUrl);
                    FanZoneCreateProfilePage2Fragment fragment2;
                    fragment2 = (FanZoneCreateProfilePage2Fragment) mProfileAdapter.getRegisteredFragments().get(1);
                    if (fragment2 != null) {
                        fragment2.setImageViewWithURL(imageUrl);
                    }
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                onNextClick();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page while one exists and leaves the activity only from page
        // 0.
        int position = mViewPager.getCurrentItem();
        if (position > 0) {
            onPrevClick();
        } else {
            super.onBackPressed();
        }
    }

    private void onPrevClick() {
        int position = mViewPager.getCurrentItem();
        if (position > 0) {
            mViewPager.setCurrentItem(position - 1, true);
        }
    }

    private void onNextClick() {
        // After a username clash the other fields are already in mData, so the request is resent
        // without validating the current page.
        if (isUsernameTaken) {
            getLoaderManager().restartLoader(CREATE_USER_LOADER, mData, this);
            setContentShown(false, true);
        } else {
            int position = mViewPager.getCurrentItem();
            // onDataChanged runs first so the cut-off reflects this page's completion before the
            // checks below use it.
            FormPage page = (FormPage) mProfileAdapter.getRegisteredFragments().get(position);
            onDataChanged(page);
            // A completed last page submits, a completed page below the cut-off advances one page,
            // anything else shows the page's message. Example: on page 0 with cut-off 1 and a
            // completed page, 0 < 1, so the pager moves to page 1.
            if (position == mProfileAdapter.getMaxCount() - 1 && page.isCompleted()) {
                getLoaderManager().restartLoader(CREATE_USER_LOADER, mData, this);
                setContentShown(false, true);
            } else if (page.isCompleted() && mViewPager.getCurrentItem() < mProfileAdapter.getCutOffPage()) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            } else {
                Toast.makeText(FanZoneCreateProfileActivity.this, page.getMessage(), Toast.LENGTH_SHORT).show();
                // An over-eighteen failure closes the whole activity instead of leaving the user
                // on the page.
                if (page.getMessage().equals(getString(R.string.validation_over_eighteen))) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onDataChanged(FormPage page) {
        int currentPosition = mViewPager.getCurrentItem();
        FormPage currentPage = (FormPage) mProfileAdapter.getRegisteredFragments().get(currentPosition);
        // Only reports from the page currently shown move the cut-off, so another registered
        // fragment cannot unlock pages.
        if (currentPage == page) {
            mProfileAdapter.updateCutoffPage(currentPosition, page.isCompleted());
        }
    }

    @Override
    public Bundle getFormData() {
        return mData;
    }

    @Override
    public Loader<Response<Session>> onCreateLoader(int id, Bundle args) {
        // The User is built from mData, not the args bundle; when started from onNextClick both
        // are the same object.
        User createUser = new User(mData.getString(DATA_KEY_USERNAME), mData.getString(DATA_KEY_EMAIL),
                mData.getString(DATA_KEY_PASSWORD));

        createUser.setPublicData(mData.getString(DATA_KEY_IMAGE_URL), mData.getString(DATA_KEY_LASTNAME),
                mData.getString(DATA_KEY_FIRSTNAME), mData.getString(DATA_KEY_EMAIL), mData.getBoolean(DATA_KEY_USE_MY_PHOTO));
        createUser.setPrivateData(mData.getString(DATA_KEY_DOB), mData.getString(DATA_KEY_GENDER),
                mData.getString(DATA_KEY_PHONE_NUMBER));

        CreateUserLoader loader = new CreateUserLoader(this, createUser, "dorvofen");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Response<Session>> loader, Response<Session> response) {
        // On any error the form is shown again; a network error gets the generic no-network toast,
        // others show the server message.
        if (response.hasError()) {
            setContentShown(true, true);
            if (response.getError().isNetworkError()) {
                Util.showNoNetworkToast(this);
            } else {
                // The username clash is recognised by exact match on the server's message text, so
                // any other wording leaves isUsernameTaken false.
                if (response.getError().getMessage().equals("User account already created with requested username.")) {
                    isUsernameTaken = true;
                    mViewPager.setCurrentItem(0);
                } else {
                    isUsernameTaken = false;
                }
                Util.showToast(this, response.getError().getMessage());
            }
        } else {
            // Success hands RESULT_OK back to the caller and closes the form.
            Toast.makeText(this, "Profile created", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Response<Session>> loader) {
    }

    /**
     * Swaps between the progress view and the form, fading each when animate is true; it returns
     * early if the views are missing or already in the requested state, which also avoids
     * replaying the animation.
     */
    private void setContentShown(boolean show, boolean animate) {
        if (mProgressContainer == null || mContentIsShow == show) {
            return;
        }
        mContentIsShow = show;
        if (show) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                mContent.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mContent.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                mContent.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mContent.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void clickNext() {
        onNextClick();
    }
}
