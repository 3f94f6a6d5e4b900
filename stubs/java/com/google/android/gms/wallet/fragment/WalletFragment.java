// Stand-in for Google Play services' WalletFragment (not served by any registry). Plain payment stand-in:
// an empty fragment.
package com.google.android.gms.wallet.fragment;

import android.app.Fragment;

public class WalletFragment extends Fragment {
}
