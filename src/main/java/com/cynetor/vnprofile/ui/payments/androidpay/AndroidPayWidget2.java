/*
 * Hosts a Google Wallet fragment inside a widget by giving the widget one vertical container view
 * with a fixed resource id that fragment transactions can target. setMetaData copies the
 * "meta-fragment" entry from the JSON into metaData. applyMetaData later builds a value from that
 * entry and, when it is non-null, casts it to a WalletFragment and places it in the container
 * through setWalletFragment. deactivate removes the fragment again. All fragment work goes through
 * the activity's FragmentManager, so it depends on the widget's context being an Activity.
 */
package com.cynetor.vnprofile.ui.payments.androidpay;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.wallet.fragment.WalletFragment;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetHelper2;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vnprofile.R;

import java.util.Map;

import org.json.JSONObject;

public class AndroidPayWidget2 extends Widget2 {
    /**
     * The fragment last passed to setWalletFragment; it is null until then, and deactivate skips
     * removal while it is null.
     */
    private WalletFragment walletFragment;
    private LinearLayout walletFragmentContainer;

    public AndroidPayWidget2(Context context, JSONObject jsonData, OnWidgetClickListener onWidgetClickListener,
                             Widget2Container container) {
        super(context, jsonData, onWidgetClickListener, container);

        walletFragmentContainer = new LinearLayout(context);
        walletFragmentContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        walletFragmentContainer.setOrientation(LinearLayout.VERTICAL);
        // setWalletFragment's replace transaction looks this id up, so it must stay
        // R.id.wallet_fragment_container in both places.
        walletFragmentContainer.setId(R.id.wallet_fragment_container);

        addView(walletFragmentContainer);
    }

    public void activate() {
        super.activate();
    }

    public void deactivate() {
        super.deactivate();


        if (walletFragment != null) {
            try {
                // The cast throws when the context is not an Activity; the catch below then only
                // prints the stack trace and the fragment stays attached.
                Activity activity = (Activity)getContext();
                activity.getFragmentManager().beginTransaction().remove(walletFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doLayout(int width, int height) {
        // Both dimensions are EXACTLY, so the container and its fragment always fill the widget's
        // full width and height.
        walletFragmentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        walletFragmentContainer.layout(0, 0, width, height);
    }

    public void applyMetaData(Map<String, Object> item) {
        super.applyMetaData(item);
        applyFragmentMetaData(item);
    }

    private void applyFragmentMetaData(Map<String, Object> item) {
        Object value = WidgetHelper2.constructValueFromMetaData(metaData, item, "meta-fragment");

        if (value != null) {
            // The cast throws ClassCastException if the metadata builds something other than a
            // WalletFragment, and nothing here catches it.
            WalletFragment walletFragment = (WalletFragment)value;
            setWalletFragment(walletFragment);
        }
    }

    public void setMetaData(JSONObject contentData) {
        super.setMetaData(contentData);

        Object metaFragment = contentData.opt("meta-fragment");

        if (metaFragment != null) {
            metaData.put("meta-fragment", metaFragment);
        }
    }

    public void setWalletFragment(WalletFragment walletFragment) {
        this.walletFragment = walletFragment;

        Context context = getContext();

        if (context instanceof Activity) {
            try {
                Activity activity = (Activity) context;

                // Place the wallet fragment into the container
                FragmentManager fm = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction().replace(R.id.wallet_fragment_container, this.walletFragment);
                // Adding to the back stack lets a back press undo this replacement.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
