/*
 * Static account facade that keeps session, member, credential and wizard state in one shared
 * AccountGateway and drives login, logout, password and account-switch calls through
 * TmAccountService. Login results are written into the gateway and then fanned out to every
 * listener in a static list, which logout empties. Session-dependent calls such as createPassword
 * and switchAccount send whatever session id an earlier login stored. The transfer email and the
 * wizard-required flag live in static fields outside the gateway, so a gateway clear leaves them
 * alone.
 */
package com.dranotix.amgr.sdk.fragment;

import android.util.Log;

import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordResult;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmEditProfileResult;
import com.dranotix.amgr.sdk.objects.TmGetMemberInfo;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmLogoutResult;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmMemberRelatedAccount;
import com.dranotix.amgr.sdk.objects.TmPerson;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountInfo;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountResult;
import com.dranotix.amgr.sdk.objects.TmTempPasswordInfo;
import com.dranotix.amgr.sdk.objects.TmTempPasswordResult;
import com.dranotix.amgr.sdk.objects.TmUser;
import com.dranotix.amgr.sdk.sal.ExperienceService;
import com.dranotix.amgr.sdk.sal.TmAccountService;
import com.dranotix.amgr.sdk.sal.TmEventServiceEx;

import java.util.ArrayList;

public class TmAccountManager {

    static final String TAG = MiscUtils.makeLogTag(TmAccountManager.class);

    /**
     * Listeners are kept until logout clears the list; they are called in registration order on
     * every login attempt, including silent ones.
     */
    private static ArrayList<OnLoginListener> sLoginListeners = new ArrayList<OnLoginListener>();

    private static AccountGateway accountGateway = new AccountGateway();

    public static interface OnLoginListener {
        public void onLoginSuccess();

        public void onLoginFailure(TmAuthResult result);
    }

    /**
     * Held only in this static field, so logout's gateway clear does not reset it.
     */
    static String _loginTransferEmail = "";
    /**
     * When false, isWizardFinished reports true whatever the gateway holds.
     */
    static boolean wizardFinishRequired = true;

    public static boolean getRememberMe() {
        return accountGateway.getRememberMe();
    }

    public static void setEmail(String val) {
        accountGateway.setEmail(val);
    }

    public static void setPassword(String val) {
        accountGateway.setPassword(val);
    }

    public static void setUserRememberMe(boolean val) {
        accountGateway.setRememberMe(val);
    }

    public static String getForgotPasswordInputEmail() {
        return accountGateway.getEmail();
    }

    public static void setIsFirstLogin(boolean isFirstLogin) {
        accountGateway.setIsFirstLogin(isFirstLogin);
    }

    public static boolean isFirstLogin() {
        return accountGateway.isIsFirstLogin();
    }

    public static void setPostingPreferences(TmPostingPreferences postingPreferences) {
    }

    public static TmPostingPreferences getPostingPreferences(TmBaseContext tmContext) {
        return accountGateway.getPostingPreferences(tmContext, getMemberId());
    }

    public static void savePostingPreferences(TmBaseContext tmContext,
                                              String preferenceCode) {
        accountGateway.savePostingPreferences(tmContext, preferenceCode);
    }

    public static void initializeNewPostingPreferences() {
    }

    public static void setWizardFinished(boolean wizardFinished) {
        accountGateway.setWizardFinished(wizardFinished);
    }

    public static boolean isWizardFinished() {
        if (!wizardFinishRequired) {
            return true;
        }
        return accountGateway.isWizardFinished();
    }

    /**
     * Appends without a duplicate check, so a listener added twice is notified twice per login.
     */
    public static boolean setOnLoginListener(OnLoginListener listener) {
        return sLoginListeners.add(listener);
    }


    static String getSessionId() {

        return accountGateway.getSessionId();
    }

    /**
     * Returns the name of the first related account flagged current; yields "" when no member is
     * cached or no account is current.
     */
    public static String getMemberAccountId() {

        if (getMember() != null) {
            TmMemberRelatedAccount[] allAccounts = getMember().member_related_accounts;
            for (TmMemberRelatedAccount account : allAccounts) {
                if (account.is_current) {
                    return account.name;
                }
            }
        }

        return "";

    }

    static TmPerson getTmPerson() {
        // Uses the member's email and names when a member is cached; otherwise only the stored
        // email is filled in and the names stay unset.
        TmPerson retValue = new TmPerson();

        TmMember member = getMember();
        if (member != null) {
            retValue.email = member.email;
            retValue.first_name = member.first_name;
            retValue.last_name = member.last_name;
        } else {
            retValue.email = accountGateway.getEmail();
        }

        return retValue;
    }

    static String getEmail() {
        return accountGateway.getEmail();
    }

    static String getMemberId() {
        return accountGateway.getMemberId();
    }

    static TmMember getMember() {
        return accountGateway.getMember();
    }

    static String getAccountNumber() {
        return accountGateway.getAccountNumber();
    }

    /**
     * Bundles the stored session id and member id for service calls such as getInventory.
     */
    static TmUser getTmUser() {
        TmUser retVal = new TmUser();

        retVal.mSessionId = getSessionId();
        retVal.mMemberId = getMemberId();

        return retVal;
    }

    /**
     * Reports false when no member is cached, so callers never see a transfer permission before
     * member data exists.
     */
    public static boolean getMemberCanTransfer() {
        boolean retBool = false;
        TmMember member = accountGateway.getMember();
        if (member != null) {
            retBool = member.can_transfer;
        }
        return retBool;
    }

    public static boolean getMemberCanResale() {
        boolean retBool = false;
        TmMember member = accountGateway.getMember();
        if (member != null) {
            retBool = member.can_resale;
        }
        return retBool;
    }

    public static void getInventory(TmEventServiceEx inService) {
        inService.getUpcomingEvents(getTmUser());
    }

    static void setMember(TmMember member) {
        accountGateway.setMember(member);
    }

    static String getUsernameForTempPassword() {
        return accountGateway.getUsernameForTempPassword();

    }

    static void setUsernameForTempPassword(String value) {
        accountGateway.setUsernameForTempPassword(value);
    }

    static boolean isLoggedIn() {
        return accountGateway.isLoggedIn();
    }

    /**
     * If not currently logged in, registers the listener and tries a silent login
     * with the stored credentials.
     *
     * @param loginListener listener notified of the login outcome, may be null
     * @return whether the user is logged in afterwards
     */
    static boolean ensureLoggedIn(OnLoginListener loginListener) {
        // An already logged-in state skips both listener registration and the silent login.
        if (!accountGateway.isLoggedIn()) {
            // Short-circuiting means the listener is added only when it is non-null and not
            // already present, and added records that this call did the adding.
            boolean added = loginListener != null && !sLoginListeners.contains(loginListener)
                    && sLoginListeners.add(loginListener);
            doSilentLogin();
            // After a successful silent login the listener, which login has already notified, is
            // removed; on failure it stays registered, so the next login attempt also reaches it.
            if (added && accountGateway.isLoggedIn()) {
                sLoginListeners.remove(loginListener);
            }
        }

        return accountGateway.isLoggedIn();
    }

    /**
     * Replays the stored email and password; login itself stores no password, so this depends on
     * updateLoginResult or updateUserPassword having saved one.
     */
    private static void doSilentLogin() {
        TmLoginInfo lInfo = new TmLoginInfo();
        lInfo.username = accountGateway.getEmail();
        lInfo.password = accountGateway.getPassword();

        login (lInfo);
    }

    /**
     * Unlike login, this also saves the password and derives the account number from the returned
     * member id.
     */
    static void updateLoginResult(TmLoginInfo lInfo, TmAuthResultEx result) {
        accountGateway.setSessionId(result.session_id);
        accountGateway.setMemberId(result.member_id);
        accountGateway.setEmail(lInfo.username);
        accountGateway.setPassword(lInfo.password);

        updateAccountNumber(result.member_id);
    }

    private static void updateAccountNumber (String memberId) {
        try {
            // The id is split on literal dots, and the second segment becomes the account number
            // only when there are at least three segments: "x.123.y" yields "123", while "x.123"
            // leaves the previous account number in place.
            String [] vals = memberId.split("\\.");
            if (vals.length > 2) {
                accountGateway.setAccountNumber(vals[1]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void updateUserPassword(String password) {
        accountGateway.setPassword(password);
    }

    static String getPassword() {
        return accountGateway.getPassword();
    }

    public static TmAuthResult login(TmLoginInfo lInfo) {
        TmAccountService service = new TmAccountService();

        TmAuthResult result = service.loginUser(lInfo);

        // On success the session, member id and email are stored before listeners run, so a
        // listener can already read the new session.
        if (result.success) {
            accountGateway.setSessionId(result.session_id);
            accountGateway.setMemberId(result.member_id);
            accountGateway.setEmail(lInfo.username);

            Log.d("AccountManager", String.format("memberId = %s", accountGateway.getMemberId()));

            for (OnLoginListener listener : sLoginListeners) {
                listener.onLoginSuccess();
            }
        } else {
            for (OnLoginListener listener : sLoginListeners) {
                listener.onLoginFailure(result);
            }
        }

        return result;
    }

    static TmLogoutResult logout(boolean doSolutionLogout) {
        TmLogoutResult result;
        // The remote logout runs only when local data is off and the caller asks for it; it clears
        // remember-me, session and password but keeps the email, member id and cached member.
        if (!AmgrGlobal.getInstance().getConfig().getUseLocalData() && doSolutionLogout) {
            TmAccountService service = new TmAccountService();
            result = service.logoutUser(accountGateway.getSessionId());

            accountGateway.setRememberMe(false);
            accountGateway.setSessionId(null);
            accountGateway.setPassword(null);
        } else {
            // The local branch reports success without a service call and clears the whole
            // gateway.
            result = new TmLogoutResult();
            result.success = true;

            accountGateway.clear();
        }

        ExperienceService.logout();
        // Runs on both branches, so every listener, including ones left behind by a failed
        // ensureLoggedIn, must register again.
        sLoginListeners.clear();

        return result;
    }

    /**
     * Returns the cached member only; gmInfo is not read and no service is contacted.
     */
    static TmGetMemberResult ensureGetMember(TmGetMemberInfo gmInfo) {
        TmGetMemberResult result = new TmGetMemberResult();
        result.member = accountGateway.getMember();
        return result;
    }

    static TmTempPasswordResult getTempPassword(TmTempPasswordInfo tpInfo) {

        TmAccountService service = new TmAccountService();
        // The username is stored as the email before the request, whatever the request's outcome.
        accountGateway.setEmail(tpInfo.username);
        TmTempPasswordResult result = service.getTempPassword(tpInfo);

        return result;
    }

    static TmCreatePasswordResult createPassword(TmCreatePasswordInfo cpInfo) {

        TmAccountService service = new TmAccountService();
        TmCreatePasswordResult result = service.createPassword(cpInfo, accountGateway.getSessionId());

        return result;
    }

    static TmSwitchAccountResult switchAccount(TmSwitchAccountInfo saInfo) {
        TmAccountService service = new TmAccountService();

        TmSwitchAccountResult result = service.switchAccount(saInfo, accountGateway.getSessionId());

        // Only a successful switch replaces the stored member id and re-derives the account number
        // from the requested id, following the same dot-splitting rule as login.
        if (result.success) {
            accountGateway.setMemberId(saInfo.member_id);
            updateAccountNumber(saInfo.member_id);
        }

        return result;
    }

    static TmEditProfileResult editProfile(TmEditProfileInfo epInfo) {
        TmEditProfileResult result = new TmEditProfileResult();
        result.success = true;

        return result;
    }

    static String getLoginTransferEmail() {
        return _loginTransferEmail;
    }

    static void setLoginTransferEmail(String email) {
        _loginTransferEmail = email;

    }

    static String getEditProfileInputEmail() {
        return accountGateway.getEmail();
    }

    static void setWizardFinishRequired(boolean required) {
        wizardFinishRequired = required;
        // Turning the requirement on resets the stored flag, so the wizard must be finished again;
        // turning it off leaves the stored flag untouched.
        if (required) {
            accountGateway.setWizardFinished(false);
        }
    }

}
