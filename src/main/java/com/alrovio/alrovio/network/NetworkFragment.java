/*
 * Shows the network_fragment layout and nothing else. TAG is the name it can be found by in the
 * fragment manager, as MainActivity does with HomeFragment.TAG.
 */
package com.alrovio.alrovio.network;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrovio.alrovio.R;

public class NetworkFragment extends Fragment {

    public static final String TAG = "Network";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.network_fragment, container, false);
    }
}
