// Stand-in for the ticket account SDK's TmAccountService (not served by any registry). Plain sign-in stand-in: there is no
// account service, so every sign-in fails (the user stays signed out) and every call that needs a
// session is refused; signing out always succeeds.
package com.dranotix.amgr.sdk.sal;

import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordResult;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmLogoutResult;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountInfo;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountResult;
import com.dranotix.amgr.sdk.objects.TmTempPasswordInfo;
import com.dranotix.amgr.sdk.objects.TmTempPasswordResult;

public class TmAccountService {

    public TmAuthResult loginUser(TmLoginInfo info) {
        TmAuthResult result = new TmAuthResult();
        result.success = false;
        result.message = "Not signed in";
        return result;
    }

    public TmLogoutResult logoutUser(String sessionId) {
        TmLogoutResult result = new TmLogoutResult();
        result.success = true;
        return result;
    }

    public TmTempPasswordResult getTempPassword(TmTempPasswordInfo info) {
        return new TmTempPasswordResult();
    }

    public TmCreatePasswordResult createPassword(TmCreatePasswordInfo info, String sessionId) {
        return new TmCreatePasswordResult();
    }

    public TmSwitchAccountResult switchAccount(TmSwitchAccountInfo info, String sessionId) {
        return new TmSwitchAccountResult();
    }
}
