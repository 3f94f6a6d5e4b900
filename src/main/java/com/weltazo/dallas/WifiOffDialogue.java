/*
 * Dialog about WiFi being off that reports the user's choice to the host activity. OK asks
 * WifiManager to turn WiFi on, dismisses and reports true; cancel only dismisses and reports
 * false.
 */
package com.weltazo.dallas;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class WifiOffDialogue extends DialogFragment {

    /**
     * The host activity must implement this, since both buttons cast getActivity() to it.
     */
    public interface WFOnButtonClick {
        public void onClick(boolean ok);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.wifi_off_dialog, null);

        // Touches outside the dialog do not close it, so the user has to choose one of the
        // buttons.
        getDialog().setCanceledOnTouchOutside(false);

        final Button ok = (Button)v.findViewById(R.id.ok_button);
        getDialog().setTitle("WiFi Problem");

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Turning WiFi on through WifiManager requires the app to hold the
                // CHANGE_WIFI_STATE permission.
                WifiManager manager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
                manager.setWifiEnabled(true);

                dismiss();
                ((WFOnButtonClick)getActivity()).onClick(true);
            }
        });

        final Button cancel = (Button)v.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                ((WFOnButtonClick)getActivity()).onClick(false);
            }
        });

        return v;
    }
}
