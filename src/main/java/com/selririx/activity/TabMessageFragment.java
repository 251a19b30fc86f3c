/*
 * Shows the message tab by inflating its layout without attaching it to the container. It does
 * nothing else.
 */
package com.selririx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selririx.R;

public class TabMessageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_message, container, false);
    }
}
