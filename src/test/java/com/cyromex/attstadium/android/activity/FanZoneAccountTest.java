/*
 * Drives the fan-zone screen through Robolectric: it opens the screen from the main drawer through
 * TestHost, then logs in and out, creates a profile, resets a password, edits a profile and
 * arrives at the stadium against the user-management service that setUp prepares. Robolectric only
 * records the activities an app starts, so each test takes the recorded intent, builds the child
 * screen itself and hands its result back to the parent with receiveResult. Asynchronous work is
 * awaited with TestHost.runFor or runUntil. mFanZone is shared between each test and the helpers
 * userFragment and chooseFromProfileMenu, so a test must assign it before calling them.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.fragment.FanZoneFeaturesFragment;
import com.cyromex.attstadium.android.fragment.FanZoneLoggedOutFragment;
import com.cyromex.attstadium.android.fragment.FanZoneUserProfileFragment;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;


/** The fan zone account from the main screen's drawer, against the stand-in's user management. */
@RunWith(RobolectricTestRunner.class)
public class FanZoneAccountTest {

    /**
     * Assigned by each test before userFragment or chooseFromProfileMenu runs. Both helpers
     * dereference it, so calling them first throws NullPointerException.
     */
    private FanZoneActivity mFanZone;

    /**
     * Runs before every test, so each test finds the fan-zone service set up through TestHost
     * before it opens a screen that calls it.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.fanZoneService();
    }

    /**
     * The cast throws ClassCastException if the drawer item opens a screen other than
     * FanZoneActivity.
     */
    private FanZoneActivity openFanZone() throws Exception {
        return (FanZoneActivity) TestHost.drawer(R.string.item_fanzone_account);
    }

    /**
     * The fragment in the fragment_user slot is how these tests tell the two states apart:
     * FanZoneLoggedOutFragment before login, FanZoneUserProfileFragment after. Callers must
     * execute pending transactions first, or the lookup still returns the previous fragment.
     */
    private Object userFragment() {
        return mFanZone.getFragmentManager().findFragmentById(R.id.fragment_user);
    }

    @Test
    public void drawerOpensTheFanZoneLoggedOutAndLoginShowsTheProfile() throws Exception {
        mFanZone = openFanZone();
        assertTrue(mFanZone.getFragmentManager().findFragmentById(R.id.fragment_features) instanceof FanZoneFeaturesFragment);
        assertTrue(userFragment() instanceof FanZoneLoggedOutFragment);

        // Logging in swaps the user fragment through a fragment transaction.
        // executePendingTransactions commits that transaction synchronously, so the next assertion
        // sees the profile fragment rather than the logged-out one.
        TestHost.logIn(mFanZone, "fan@example.com", "touchdown1");
        mFanZone.getFragmentManager().executePendingTransactions();
        assertTrue(userFragment() instanceof FanZoneUserProfileFragment);
        // The profile header shows the account's user name as the service stores it, not the email
        // used to log in.
        assertEquals("fan1", ((TextView) mFanZone.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void facebookLoginThatCannotReachFacebookEndsAsAFailedLogin() throws Exception {
        mFanZone = openFanZone();
        // as a device grants the manifest's INTERNET permission on install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The click starts LoginActivity. started() walks the recorded intents and skips any other
        // screens the click may also have started.
        mFanZone.findViewById(R.id.btn_fb_login).performClick();
        Intent next = started(mFanZone, LoginActivity.class);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, next);
        // as the platform tells a screen started for a result
        shadowOf(controller.get()).setCallingPackage(mFanZone.getPackageName());
        // setup() runs create, start and resume. In that sequence the SDK opens its login web
        // dialog, which ShadowDialog then holds as the latest dialog.
        LoginActivity login = controller.setup().get();

        // With no Facebook app installed the SDK logs in on its web page, whose load fails here.
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        // TestHost.find looks for a WebView inside the dialog's view tree.
        WebView web = TestHost.find(dialog.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is passed as the failure message, so a failed assertion shows what the
        // dialog actually loaded.
        assertTrue(url, url.contains("/dialog/oauth"));
        // A host-lookup error is reported to the dialog's own WebViewClient, just as a real
        // network failure would be. The assertion below shows that this ends in LoginActivity
        // finishing.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        assertTrue(login.isFinishing());

        // Returns LoginActivity's result code and intent to the fan zone as the platform would on
        // return. runFor(100) then gives the session callbacks time to run before the state is
        // checked.
        shadowOf(mFanZone).receiveResult(next, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TestHost.runFor(100);
        // The failed login leaves the Facebook session in CLOSED_LOGIN_FAILED. The fan zone stays
        // logged out and does not close itself.
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertTrue(userFragment() instanceof FanZoneLoggedOutFragment);
        assertTrue(!mFanZone.isFinishing());
    }

    @Test
    public void logOutFromTheProfileMenu() throws Exception {
        mFanZone = openFanZone();
        TestHost.logIn(mFanZone, "fan@example.com", "touchdown1");
        mFanZone.getFragmentManager().executePendingTransactions();

        // Row index 3 is the fourth entry of the profile menu; this test relies on that row being
        // log-out.
        chooseFromProfileMenu(3);
        // Logging out is asynchronous, so the test polls until the user slot has switched back to
        // the logged-out fragment instead of checking once.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return userFragment() instanceof FanZoneLoggedOutFragment;
            }
        }));
        // Besides the UI change, the user-management API must have dropped its current session.
        assertEquals(null, AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession());
    }

    /**
     * Tapping the profile image opens an AlertDialog whose list holds the menu rows. The row at
     * position item is clicked with the position also passed as its id. getChildAt only returns
     * rows that have been laid out.
     */
    private void chooseFromProfileMenu(int item) {
        mFanZone.findViewById(R.id.iv_profile).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(item), item, item);
    }

    /** The next screen of that class the app started (for a result or not), skipping others. */
    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Each getNextStartedActivity call removes one intent from the recorded queue.
        // Non-matching intents are therefore consumed and lost to later calls. Implicit intents
        // without a component are skipped, and the method returns null once the queue is empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The recovery code the stand-in mailed, read from its outbox (null before the mail). */
    private static String mailedCode(Activity activity, String email) {
        try {
            // The email is appended without URL encoding. The configured API URL must already end
            // in a path separator for "outbox" to form a valid path.
            URL outbox = new URL(activity.getString(R.string.user_management_api_url) + "outbox?email=" + email);
            com.google.gson.JsonArray messages = JsonParser.parseReader(new InputStreamReader(outbox.openStream()))
                    .getAsJsonObject().getAsJsonArray("messages");
            // Only the first message's recoveryToken is read. An empty messages array yields null,
            // which tells the caller that no mail has been sent yet.
            return messages.size() == 0 ? null : messages.get(0).getAsJsonObject().get("recoveryToken").getAsString();
        } catch (java.io.IOException e) {
            // Wrapping the IOException in AssertionError fails the calling test without that test
            // having to declare the checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * The view with this id must be an EditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitUntilFinishing(final Activity activity) throws Exception {
        // The message argument is built before runUntil starts polling. It therefore reports the
        // toast shown when the wait began, which is usually the validation toast that explains why
        // the screen did not finish.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        }));
    }

    @Test
    public void createProfileRefusesABadEmailThenCreatesAndLogsIn() throws Exception {
        mFanZone = openFanZone();
        mFanZone.findViewById(R.id.btn_create_profile).performClick();
        Intent next = started(mFanZone, FanZoneCreateProfileActivity.class);
        FanZoneCreateProfileActivity create = Robolectric.buildActivity(FanZoneCreateProfileActivity.class, next).setup().get();
        // Derives a user name from the clock's last five digits; for example, 1234567 % 100000 =
        // 34567 gives "fan34567". A rerun against the same service then rarely collides with an
        // account made earlier.
        String name = "fan" + (System.currentTimeMillis() % 100000);
        type(create, R.id.et_username, name);
        type(create, R.id.et_firstname, "Sam");
        type(create, R.id.et_lastname, "Rivers");
        type(create, R.id.et_dob, "04/1990");
        create.findViewById(R.id.btn_next).performClick();
        // A valid first page moves the pager from page 0 to page 1, where the email and password
        // fields are.
        assertEquals(1, ((ViewPager) create.findViewById(R.id.pager)).getCurrentItem());

        // The password and its confirmation match here, so the only thing that can refuse this
        // page is the malformed email.
        type(create, R.id.et_email, "not-an-email");
        type(create, R.id.et_password, "kickoff22");
        type(create, R.id.et_password_confirm, "kickoff22");
        create.findViewById(R.id.btn_next).performClick();
        // The refusal appears as a toast with the validation_email_invalid text, and the screen
        // stays open.
        assertEquals(create.getString(R.string.validation_email_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());

        // Only the email is replaced; the password fields still hold their earlier values, so this
        // submit creates the account.
        type(create, R.id.et_email, name + "@example.com");
        create.findViewById(R.id.btn_next).performClick();
        waitUntilFinishing(create);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // The fan zone gets RESULT_OK with no data. From that alone it must show the profile of
        // the account just created and logged in.
        shadowOf(mFanZone).receiveResult(next, Activity.RESULT_OK, null);
        mFanZone.getFragmentManager().executePendingTransactions();
        assertTrue(userFragment() instanceof FanZoneUserProfileFragment);
        assertEquals(name, ((TextView) mFanZone.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void forgotPasswordThenResetWithTheMailedCodeThenLogInWithTheNewOne() throws Exception {
        mFanZone = openFanZone();
        mFanZone.findViewById(R.id.btn_login).performClick();
        Intent loginIntent = started(mFanZone, FanZoneLoginActivity.class);
        ActivityController<FanZoneLoginActivity> loginController = Robolectric.buildActivity(FanZoneLoginActivity.class, loginIntent).setup();
        FanZoneLoginActivity login = loginController.get();
        // The forgot-password screen is later submitted without typing anything, so the test
        // relies on this email being carried over from the login screen.
        type(login, R.id.et_email, "keeper@example.com");
        login.findViewById(R.id.tv_forgot_password).performClick();

        Intent forgotIntent = started(login, FanZoneForgotPasswordActivity.class);
        final FanZoneForgotPasswordActivity forgot = Robolectric.buildActivity(FanZoneForgotPasswordActivity.class, forgotIntent).setup().get();
        forgot.findViewById(R.id.btn_submit).performClick();
        // A one-element array lets the anonymous Condition store the intent it finds, because the
        // local variables it captures must be final.
        final Intent[] resetIntent = new Intent[1];
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // started() consumes recorded intents. Once the reset intent is found, it is kept
                // instead of being searched for again, where it would no longer be in the queue.
                if (resetIntent[0] == null) {
                    resetIntent[0] = started(forgot, FanZoneResetPasswordActivity.class);
                }
                return resetIntent[0] != null;
            }
        }));
        // The code is read only after the reset screen has started, which is after the service has
        // handled the forgot-password request and sent the mail.
        String code = mailedCode(forgot, "keeper@example.com");

        FanZoneResetPasswordActivity reset = Robolectric.buildActivity(FanZoneResetPasswordActivity.class, resetIntent[0]).setup().get();
        type(reset, R.id.et_verification_code, code);
        type(reset, R.id.et_password, "penalty33");
        type(reset, R.id.et_password_confirm, "penalty33");
        reset.findViewById(R.id.btn_submit).performClick();
        waitUntilFinishing(reset);

        // Results are handed back in the platform's order: reset to forgot, and forgot then
        // finishes itself.
        shadowOf(forgot).receiveResult(resetIntent[0], shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(forgot.isFinishing());
        // The login screen is paused before it receives its result and resumed afterwards. This
        // matches the platform, where onActivityResult comes before onResume.
        loginController.pause();
        shadowOf(login).receiveResult(forgotIntent, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        loginController.resume();
        // The new password travels back through both results into the login screen's password
        // field, so the login below uses it without typing.
        assertEquals("penalty33", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        waitUntilFinishing(login);
        // The test expects the service to report user id "3" for this account after the login.
        assertEquals("3", AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession().getUserId());
    }

    @Test
    public void editTheFirstName() throws Exception {
        mFanZone = openFanZone();
        TestHost.logIn(mFanZone, "coach@example.com", "sideline4");
        mFanZone.getFragmentManager().executePendingTransactions();
        // Row index 2 of the profile menu is expected to start EditProfileActivity. Here the next
        // recorded intent is used directly, without filtering.
        chooseFromProfileMenu(2);

        Intent next = shadowOf(mFanZone).getNextStartedActivity();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
        // The edit screen opens with the account's stored first name already filled in.
        assertEquals("Lee", ((EditText) edit.findViewById(R.id.et_firstname)).getText().toString());
        type(edit, R.id.et_firstname, "Jordan");
        edit.findViewById(R.id.btn_submit).performClick();
        waitUntilFinishing(edit);
        // After the screen finishes, the user-management API's cached user carries the submitted
        // first name.
        assertEquals("Jordan", AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getFirstName());
    }

    @Test
    public void loggedInFanArrivingAtTheStadiumIsWelcomedAndSentToTheLocker() throws Exception {
        // Location permission and an enabled GPS provider are set up before the fan zone opens, so
        // it can receive fixes as soon as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mFanZone = openFanZone();
        TestHost.logIn(mFanZone, "fan@example.com", "touchdown1");

        // A fresh GPS fix at the configured geofence centre, so it lies inside any positive fence
        // radius.
        Location stadium = new Location(LocationManager.GPS_PROVIDER);
        stadium.setLatitude(AttStadiumApplication.getInstance().getAppConfig().getGeoFenceLocation().getLatitude());
        stadium.setLongitude(AttStadiumApplication.getInstance().getAppConfig().getGeoFenceLocation().getLongitude());
        stadium.setTime(System.currentTimeMillis());
        // The simulated fix goes to the registered listeners; runFor(100) gives the welcome dialog
        // time to appear.
        shadowOf(locationManager).simulateLocation(stadium);
        TestHost.runFor(100);

        android.app.AlertDialog welcome = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        // The dialog shows the app configuration's non-gameday welcome text.
        assertEquals(AttStadiumApplication.getInstance().getAppConfig().getWelcomeMessageNonGameday(), shadowOf(welcome).getMessage().toString());
        // a day without a game (on a gameday the welcome unlocks the day's locker item: LockerDownloadTest)
        AttStadiumApplication.setDayFlag(0);
        // The day flag was set after the dialog appeared but before this click. The handling of
        // the positive button therefore sees a day without a game and opens the locker gallery.
        welcome.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.runFor(100);
        assertEquals(MyContentGalleryActivity.class.getName(), shadowOf(mFanZone).getNextStartedActivity().getComponent().getClassName());
    }
}
