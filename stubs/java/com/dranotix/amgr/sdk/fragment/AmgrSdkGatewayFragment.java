// Stand-in for the ticket account SDK's gateway fragment (not served by any registry). Plain sign-in stand-in: it shows that
// nobody is signed in and reports no events.
package com.dranotix.amgr.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;

public class AmgrSdkGatewayFragment extends Fragment {

    public interface OnAmgrSdkEventListener {
        void onAmgrSdkEvent(AmgrSdkEvent event);
    }

    public static AmgrSdkGatewayFragment getInstance() {
        return new AmgrSdkGatewayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText("Not signed in");
        return text;
    }
}
