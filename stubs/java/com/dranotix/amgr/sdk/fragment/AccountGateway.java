// Stand-in for the ticket account SDK's AccountGateway (not served by any registry): the signed-in account's data, kept in
// memory; signed in means a session id is held.
package com.dranotix.amgr.sdk.fragment;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;

import java.util.HashMap;
import java.util.Map;

class AccountGateway {
    private String email;
    private String password;
    private boolean rememberMe;
    private String sessionId;
    private String memberId;
    private String accountNumber;
    private String usernameForTempPassword;
    private TmMember member;
    private boolean isFirstLogin = true;
    private boolean wizardFinished;
    private final Map<String, TmPostingPreferences> postingPreferences = new HashMap<String, TmPostingPreferences>();

    String getEmail() { return email; }
    void setEmail(String v) { email = v; }
    String getPassword() { return password; }
    void setPassword(String v) { password = v; }
    boolean getRememberMe() { return rememberMe; }
    void setRememberMe(boolean v) { rememberMe = v; }
    String getSessionId() { return sessionId; }
    void setSessionId(String v) { sessionId = v; }
    String getMemberId() { return memberId; }
    void setMemberId(String v) { memberId = v; }
    String getAccountNumber() { return accountNumber; }
    void setAccountNumber(String v) { accountNumber = v; }
    String getUsernameForTempPassword() { return usernameForTempPassword; }
    void setUsernameForTempPassword(String v) { usernameForTempPassword = v; }
    TmMember getMember() { return member; }
    void setMember(TmMember v) { member = v; }
    boolean isIsFirstLogin() { return isFirstLogin; }
    void setIsFirstLogin(boolean v) { isFirstLogin = v; }
    boolean isWizardFinished() { return wizardFinished; }
    void setWizardFinished(boolean v) { wizardFinished = v; }

    boolean isLoggedIn() {
        return sessionId != null;
    }

    TmPostingPreferences getPostingPreferences(TmBaseContext context, String memberId) {
        return postingPreferences.get(memberId);
    }

    void savePostingPreferences(TmBaseContext context, String preferenceCode) {
        TmPostingPreferences p = new TmPostingPreferences();
        p.preference_code = preferenceCode;
        postingPreferences.put(memberId, p);
    }

    void clear() {
        email = null;
        password = null;
        rememberMe = false;
        sessionId = null;
        memberId = null;
        accountNumber = null;
        usernameForTempPassword = null;
        member = null;
        isFirstLogin = true;
        wizardFinished = false;
        postingPreferences.clear();
    }
}
