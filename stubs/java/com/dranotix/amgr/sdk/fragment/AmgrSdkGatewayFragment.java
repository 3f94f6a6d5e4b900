// Stand-in for the ticket account SDK's gateway fragment (not served by any registry). Plain sign-in stand-in: it shows that
// nobody is signed in; its sign-in button reports a failed login event to the host activity's listener.
package com.dranotix.amgr.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;

public class AmgrSdkGatewayFragment extends Fragment {

    public interface OnAmgrSdkEventListener {
        void onAmgrSdkEvent(AmgrSdkEvent event);
    }

    public static AmgrSdkGatewayFragment getInstance() {
        return new AmgrSdkGatewayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(inflater.getContext());
        text.setText("Not signed in");
        layout.addView(text);
        Button signIn = new Button(inflater.getContext());
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof OnAmgrSdkEventListener) {
                    AmgrSdkLoginEvent event = new AmgrSdkLoginEvent();
                    event.isSuccess = false;
                    event.message = "Sign-in is not available";
                    ((OnAmgrSdkEventListener) getActivity()).onAmgrSdkEvent(event);
                }
            }
        });
        layout.addView(signIn);
        return layout;
    }
}
