package com.cynetor.vnprofile.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;

import org.json.JSONObject;

/**
 * Profile requests: profile info updates go to the user service; cards go to a billing service
 * that is not part of this app (see addCreditCard).
 */
public class RequestExecutor {

    private static RequestExecutor instance = null;

    public interface AddCreditCardCallback {
        void onSuccess(User.CreditCard creditCard);

        void onError(String errorMessage);
    }

    public interface ProfileInfoUpdateListener {
        void onSuccess();

        void onFail(String message);
    }

    public static RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    /**
     * Plain stand-in for the billing service: no card is tokenised or stored, the account stays
     * unpaid, so every call ends in onError.
     */
    public void addCreditCard(Context context, String number, String cvv, String postalCode, int expMonth,
                              int expYear, String holderName, AddCreditCardCallback callback) {
        callback.onError("The payment service is not available. No card was saved.");
    }

    /**
     * PUTs the profile to the user's update URL; a 200 caches the returned profile in User.
     */
    public void updateProfileInfo(JSONObject info, final ProfileInfoUpdateListener listener) {
        User user = User.getInstance();
        Requests.getInstance().getQueue().add(new Http.JsonRequest(Request.Method.PUT, user.getUpdateUrl(),
                info.toString(), user.getUserAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                if (response.getResponseCode() == 200) {
                    if (response.getObject() != null) {
                        User.getInstance().setProfileInfo(User.ProfileInfo.create(response.getObject()));
                    }
                    listener.onSuccess();
                } else {
                    listener.onFail(response.getObject() != null ? response.getObject().optString("error_message") : null);
                }
            }
        }));
    }
}
