/*
 * Exercises the user-management API held by the application against StandInServer. A correct login
 * returns a session with user id "1", marks the API as logged in and makes the user's public data
 * readable. A different password and an unknown session id each raise UserManagementApiError
 * carrying the server's message. setUp starts the server and takes the API before each test.
 */
package com.cyromex.attstadium.android.io.usermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.models.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Signed, encrypted calls of the user-management API against the stand-in's stored users. */
@RunWith(RobolectricTestRunner.class)
public class UserManagementApiTest {

    private UserManagementApi mApi;

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        mApi = AttStadiumApplication.getInstance().getUserManagementApi();
    }

    @Test
    public void storedUserLogsInWithTheirPassword() {
        Session session = mApi.login("fan@example.com", "touchdown1");
        assertEquals("1", session.getUserId());
        // isLoggedIn and getUser take no arguments, so login must keep the session inside the API
        // for these to pass.
        assertTrue(mApi.isLoggedIn());
        assertEquals("Pat", mApi.getUser().getPublicData().getFirstName());
    }

    @Test
    public void anotherPasswordIsRefused() {
        try {
            mApi.login("fan@example.com", "touchdown2");
            // Reached only if login returned instead of throwing.
            fail();
        } catch (UserManagementApiError e) {
            assertEquals("Invalid email or password", e.getMessage());
        }
    }

    @Test
    public void aWrongSessionIsRefused() {
        try {
            // A session id that the server never issued.
            mApi.getCurrentUser("no-such-session");
            fail();
        } catch (UserManagementApiError e) {
            assertEquals("Invalid session", e.getMessage());
        }
    }
}
