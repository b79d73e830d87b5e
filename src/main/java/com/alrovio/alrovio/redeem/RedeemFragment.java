/*
 * Shows the redeem_fragment layout with no logic of its own. TAG is the name under which it can be
 * found in the fragment manager.
 */
package com.alrovio.alrovio.redeem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrovio.alrovio.R;

public class RedeemFragment extends Fragment {

    public static final String TAG = "Redeem";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.redeem_fragment, container, false);
    }
}
